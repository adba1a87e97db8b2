/*
 * Keeps a SQLite record of received push messages so repeats can be detected. hasReceived looks a
 * message up by its push id (key "PushId", then "pushId"), or by the MD5 of its JSON text when
 * there is no id. saveMessage first deletes rows older than three days and then inserts the new
 * message, so duplicates are caught only within that window. The single instance comes from
 * getInstance, and the constructor fills the static dbHelper and appContext.
 */
package com.fenvolin.lib.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.monitor.MonitorReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推送消息记录助手，用于判断推送消息是否已收到过
 */
class PushMessageHelper {
    private static SQLiteOpenHelper dbHelper;
    private static final Logger logger = LoggerFactory.create("kdpush");
    private static Context appContext;
    private static PushMessageHelper instance;

    private PushMessageHelper(Context ctx){
        // Assigns static fields, which getInstance's null check keeps to one assignment.
        dbHelper = new PushDatabaseOpenHelper(ctx);
        appContext = ctx.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The context passed on later
     * calls is ignored.
     */
    public synchronized static PushMessageHelper getInstance(Context context){
        if (instance == null){
            instance = new PushMessageHelper(context);
        }
        return instance;
    }

    /**
     * Returns false on any exception, so a database error makes the message count as new.
     */
    boolean hasReceived(Context context,JSONObject json){
        boolean isReceived = false;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // optString returns "" when the key is missing, so an empty result moves on to the
            // lowercase key.
            String pushId = json.optString("PushId");
            if (TextUtils.isEmpty(pushId)) {
                pushId = json.optString("pushId");
            }
            String selection;
            String[] selectionArgs;
            if (!TextUtils.isEmpty(pushId)){
                selection = "push_id=?";
                selectionArgs = new String[]{pushId};
            } else {
                // With no push id, the lookup matches the MD5 of json.toString(). saveMessage
                // stores the MD5 of the same text, so identical JSON text is found.
                selection = "md5=?";
                selectionArgs = new String[]{Md5Util.md5(json.toString())};
            }

            Cursor cursor = db.query("push",new String[]{"_id"},selection,selectionArgs,null,null,null,null);
            if (cursor != null){
                // Only the row count matters; any match means the message was received.
                isReceived = cursor.getCount() > 0;
                logger.debug("push[" + pushId + "] message count:" + cursor.getCount());
                cursor.close();
            }
        }catch(Exception e){
            logger.error("check has received error",e);
        }
        return isReceived;
    }

    void saveMessage(Context context,JSONObject json){
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String pushId = json.optString("PushId");
            if (TextUtils.isEmpty(pushId)) {
                pushId = json.optString("pushId");
            }
            long now = getTimestamp(pushId);
            // Three days is 3*24*3600*1000 = 259,200,000 ms, which fits in an int. Rows dated
            // earlier than now minus that are deleted before each insert.
            long lastThreeDay = now -  3 * 24 * 3600 * 1000;
            int count = db.delete("push","date<"+lastThreeDay,null);
            logger.debug("delete count:" + count);
            String push = json.toString();
            ContentValues values = new ContentValues();
            values.put("date",now);
            values.put("md5", Md5Util.md5(push));
            // A message without an id stores the current millisecond value as its push_id. Its
            // later lookups go through md5 instead.
            values.put("push_id",TextUtils.isEmpty(pushId) ? "" + System.currentTimeMillis() : pushId);
            long id = db.insert("push", null, values);
            // A missing id is also reported to MonitorReporter as "push_error" with type "pushID
            // is empty".
            if (TextUtils.isEmpty(pushId)){
                Map<String,String> params = new HashMap<String, String>();
                params.put("type","pushID is empty");
                MonitorReporter.report("push_error",params);
            }
            logger.debug("["+id+"]has insert one push message："+ "[" + push + "]-[" + pushId + "]");
        }catch(Exception e){
            logger.error("insert push message error",e);
        }

    }

    /**
     * 获取推送消息时间，直接取当前时间
     */
    private long getTimestamp(String pushId){
        // The pushId argument is not used; the time is always the time of the call.
        return System.currentTimeMillis();

    }

    private static class PushDatabaseOpenHelper extends SQLiteOpenHelper{


        public PushDatabaseOpenHelper(Context ctx) {
            // The database is "kdpush.db" at schema version 1, and onUpgrade changes nothing.
            super(ctx.getApplicationContext(),"kdpush.db",null,1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder builder= new StringBuilder();
            builder.append("create table push");
            builder.append("(_id integer primary key,");
            builder.append("push_id text,");
            builder.append("content text,");
            builder.append("md5 text,");
            builder.append("date integer)");
            db.execSQL(builder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}

/*
 * Opens ut.db at schema version 1 and defines its single t_log table: autoincrement _id, required
 * integer time and required text content. Any version change, upgrade or downgrade, drops and
 * recreates the table, so stored rows are lost.
 */
package com.jalnelix.android.lib.ut.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class UTDbHelper extends SQLiteOpenHelper {

    public UTDbHelper(Context context) {
        super(context, "ut.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS t_log");
        db.execSQL("CREATE TABLE  t_log( _id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "time INTEGER NOT NULL,"
                + "content TEXT NOT NULL"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}

/*
 * Builds one UTDbHelper lazily from the application context and hands out its writable database.
 * The synchronized getDatabase guards both the lazy creation and the open.
 */
package com.jalnelix.android.lib.ut.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

final class UTDbProvider {

    private static UTDbHelper helper;

    public synchronized static SQLiteDatabase getDatabase(Context context) {
        return getHelper(context).getWritableDatabase();
    }

    private static UTDbHelper getHelper(Context context) {
        if (helper == null) {
            helper = new UTDbHelper(context.getApplicationContext());
        }
        return helper;
    }
}

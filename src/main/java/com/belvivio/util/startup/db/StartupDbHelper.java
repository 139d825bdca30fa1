/*
 * Opens the startUpInfo SQLite database at version 1 and creates the startup table with an
 * autoincrement id and ten varchar columns.
 */
package com.belvivio.util.startup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 描述：启动日志数据库类
 */
class StartupDbHelper extends SQLiteOpenHelper {

    private String tableName = "info";

    public StartupDbHelper(Context context, String tableName) {
        super(context, "startUpInfo", null, 1);
        // A null or empty name keeps the default table name "info".
        if (tableName != null && tableName.length() > 0) {
            this.tableName = tableName;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, so column changes here reach existing
        // installs only if the version passed to super is raised.
        db.execSQL("create table if not exists " + tableName + " (" +
                "_id integer  primary key autoincrement," +
                "appId varchar, " +
                "downLoadFrom varchar, " +
                "appVersion varchar, " +
                "usedCount varchar, " +
                "startTime varchar, " +
                "quitTime varchar, " +
                "mobileType varchar, " +
                "mobileMac varchar, " +
                "webServiceFrom varchar, " +
                "mobileSystemVersion varchar" +
                " )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

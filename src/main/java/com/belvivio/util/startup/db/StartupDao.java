/*
 * Stores startup records in a SQLite table through StartupDbHelper: insert writes one record,
 * queryAll reads them all back into CStartUpInfo objects, delete removes one matching record and
 * count returns the row count. Each method keeps the database it opened in a shared field, which
 * close then closes.
 */
package com.belvivio.util.startup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvivio.util.startUpInfo.javaBeen.CStartUpInfo;

/**
 * 描述：启动日志数据库操作类
 */
public class StartupDao {
    private StartupDbHelper helper;
    /**
     * Replaced in the constructor by StartupDbConstants.defaultTable, so this initial value is
     * never used in queries.
     */
    private String tableName = "info";
    private SQLiteDatabase database;

    public StartupDao(Context context) {
        tableName = StartupDbConstants.defaultTable;
        helper = new StartupDbHelper(context, tableName);
    }

    public void close() {
        if (database != null) {
            database.close();
        }

    }

    /**
     * 删除启动记录
     *
     * @param info CStartUpInfo
     * @return the number of delete action
     */
    public synchronized long delete(CStartUpInfo info) {
        database = helper.getWritableDatabase();
        // Rows are matched on usedCount, startTime and quitTime only; numbers are passed as
        // strings and still match, because the varchar columns give TEXT affinity, which stores
        // inserted integers as text.
        String sql = "select _id from " + tableName
                + " where usedCount=?"
                + " and startTime=?"
                + " and quitTime=?";
        Cursor c = database.rawQuery(sql, new String[]{
                String.valueOf(info.getUsedCount()),
                String.valueOf(info.getStartTime()),
                String.valueOf(info.getQuitTime())});

        int id = 0;
        if (c.moveToFirst()) {

            // The loop leaves id at the last matching row, so with duplicates only the last one
            // read is deleted.
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                id = c.getInt(0);
            }
        }

        // With no match id stays 0, and ids assigned by AUTOINCREMENT start at 1, so nothing is
        // deleted and 0 is returned; otherwise the result is 1.
        int succNum = database.delete(tableName, "_id=?", new String[]{String.valueOf(id)});
        c.close();
        return succNum;

    }

    /**
     * 返回数据条数
     *
     * @return count of items
     */
    public int count() {
        database = helper.getReadableDatabase();
        String sql = "select * from " + tableName;
        Cursor c = database.rawQuery(sql, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * 查询所有启动日志
     *
     * @return startUpInfos
     */
    public synchronized CStartUpInfo[] queryAll() {
        // The array is sized by a separate count query and filled by cursor position, so element
        // order follows the order SQLite returns rows.
        CStartUpInfo[] startUpInfos = new CStartUpInfo[count()];

        database = helper.getReadableDatabase();
        String sql = "select * from " + tableName;
        Cursor c = database.rawQuery(sql, null);

        while (c.moveToNext()) {
            CStartUpInfo info = new CStartUpInfo();
            info.setAppId(c.getString(c.getColumnIndex("appId")));
            info.setStartTime(c.getString(c.getColumnIndex("startTime")));
            info.setQuitTime(c.getString(c.getColumnIndex("quitTime")));
            info.setDownLoadFrom(c.getInt(c.getColumnIndex("downLoadFrom")));
            info.setAppVersion(c.getInt(c.getColumnIndex("appVersion")));
            info.setMobileType(c.getString(c.getColumnIndex("mobileType")));
            info.setMobileSystemVersion(c.getString(c.getColumnIndex("mobileSystemVersion")));
            info.setUsedCount(c.getInt(c.getColumnIndex("usedCount")));
            info.setMobileMac(c.getString(c.getColumnIndex("mobileMac")));
            info.setWebServiceFrom(c.getInt(c.getColumnIndex("webServiceFrom")));

            startUpInfos[c.getPosition()] = info;
        }
        c.close();
        return startUpInfos;
    }

    /**
     * 插入记录
     *
     * @param info
     * @return id
     */
    public long insert(CStartUpInfo info) {
        database = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("appId", info.getAppId());
        contentValues.put("startTime", info.getStartTime());
        contentValues.put("quitTime", info.getQuitTime());
        contentValues.put("downLoadFrom", info.getDownLoadFrom());
        contentValues.put("appVersion", info.getAppVersion());
        contentValues.put("mobileType", info.getMobileType());
        contentValues.put("mobileSystemVersion", info.getMobileSystemVersion());
        contentValues.put("usedCount", info.getUsedCount());
        contentValues.put("mobileMac", info.getMobileMac());
        contentValues.put("webServiceFrom", info.getWebServiceFrom());
        // Returns the new row id, or -1 if SQLite reports an insert error.
        return database.insert(tableName, null, contentValues);
    }
}

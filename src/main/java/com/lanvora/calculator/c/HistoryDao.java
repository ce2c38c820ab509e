/*
 * Data access for the history table through one shared DatabaseHelper. Insert, update and delete
 * each open a writable database and then close both the database and the helper. The query methods
 * return open cursors, which the caller must close. The database field is shared and reassigned by
 * every call.
 */
package com.lanvora.calculator.c;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanvora.calculator.a.HistoryRecord;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HistoryDao {
    private static HistoryDao instance;
    /**
     * Overwritten on each getInstance call, while the helper keeps the context from the first
     * call.
     */
    private static Activity activity;
    private DatabaseHelper dbHelper;
    public static final String[] columns = new String[] {
            "_id", "EQUATION", "RESULT", "REMARK", "DATETIME"
    };
    private SQLiteDatabase database;
    public HistoryDao(Activity activity) {
        dbHelper = new DatabaseHelper(activity);
    }
    /**
     * Creation is checked twice, the second time under the class lock, so concurrent first calls
     * build one instance.
     */
    public static HistoryDao getInstance(Activity ac) {
        if (instance == null) {
            synchronized (HistoryDao.class) {
                if (instance == null) {
                    instance = new HistoryDao(ac);
                }
            }
        }
        activity = ac;
        return instance;
    }
    public void deleteById(final Integer id) {
        // The id is inserted into the SQL text directly. A null id gives "in (null)", which
        // matches no row.
        String deleteSql = "delete from history where _id in (" + id + ")";
        try {
            database = dbHelper.getWritableDatabase();
            // Any exception from the delete is swallowed, so the caller cannot tell whether a row
            // was removed.
            database.execSQL(deleteSql);
        } catch (Exception ignored) {
        } finally {
            // 关闭连接
            database.close();
            dbHelper.close();
        }
    }
    /**
     * Sums RESULT from the row at firstPosition to the end. The query has no ORDER BY, so
     * positions follow SQLite's default row order.
     */
    public Double sumResultsFrom(final int firstPosition) {
        Cursor cursor;
        database = dbHelper.getReadableDatabase();
        database = dbHelper.getWritableDatabase();
        cursor = database.query("history", new String[] {"RESULT"}, null, null, null, null, null);
        double result = 0;
        // An empty table skips the loop and returns 0.0.
        if (cursor.moveToFirst()) {
            for(int i = firstPosition; i < cursor.getCount(); i ++){
                cursor.moveToPosition(i);
                // Thousands separators are stripped, so "1,200" counts as 1200. A non-numeric
                // RESULT makes parseDouble throw.
                String curResultStr = cursor.getString(cursor.getColumnIndex("RESULT")).replace(",", "");
                double curResult = Double.parseDouble(curResultStr);
                result = result + curResult;
            }
        }
        cursor.close();
        database.close();
        return result;
    }
    /**
     * 插入数据
     * @param record Java Bean
     * @return 返回最新ID
     */
    public long insert(HistoryRecord record) {
        // Stays 0 if the insert throws. SQLiteDatabase.insert itself returns -1 on failure.
        long rowId = 0;
        database = dbHelper.getWritableDatabase();
        Calendar currentTime = Calendar.getInstance(Locale.CHINA);
        ContentValues values = new ContentValues();
        values.put("EQUATION",record.getEquation());
        values.put("RESULT", record.getResult());
        values.put("REMARK", record.getRemark());
        values.put("DATETIME", record.getDatetime());
        try {
            rowId = database.insert("history", null, values);
        }catch (Exception e) {
            Log.e("DAO_TAG", e.getMessage());
        }
        database.close();
        dbHelper.close();
        return rowId;
    }
    // 插入初始数据
    public void insertWelcome() {
        database = dbHelper.getWritableDatabase();
        Calendar currentTime = Calendar.getInstance(Locale.CHINA);
        ContentValues values = new ContentValues();
        values.put("EQUATION","么么哒");
        values.put("RESULT", "欢迎使用青果计算器");
        // Uses the device's default time zone, formatted as "yyyy-MM-dd HH:mm:ss".
        values.put("DATETIME", currentDateTime());
        values.put("REMARK", "默认");
        try {
            database.insert("history", null, values);
        }catch (Exception e) {
            Log.e("DAO_TAG", e.getMessage());
        }
        database.close();
        dbHelper.close();
    }
    public String currentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }
    /**
     * 修改数据
     * @return 影响行数
     */
    public long updateRecord(HistoryRecord record , Integer id) {
        long affectedRows = 0;
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("EQUATION",record.getEquation());
        values.put("RESULT", record.getResult());
        values.put("REMARK", record.getRemark());
        values.put("DATETIME", record.getDatetime());
        try {
            // The id is concatenated into the WHERE clause. The return value counts the rows
            // changed, and is 0 when none matched or on an exception.
            affectedRows = database.update("history",  values,"_id = " + id, null);
        }catch (Exception e) {
            Log.e("DAO_TAG", e.getMessage());
        }
        database.close();
        dbHelper.close();
        return affectedRows;
    }
    /**
     * 查询所有（按 _id 降序）
     *
     * @return 返回cursor  如果为空，cursor.getCount() 为0
     */
    public Cursor queryAllDescending() {
        // The database is left open because the returned cursor reads from it.
        database = dbHelper.getReadableDatabase();
        return database.query("history",null ,null ,null ,null ,null ," _id desc");
    }
    public Cursor queryAllAscending() {
        database = dbHelper.getReadableDatabase();
        return database.query("history",null ,null ,null ,null ,null ," _id asc");
    }
    public Cursor findById(final String id) {
        String sql;
        try{
            Cursor cursor;
            database = dbHelper.getWritableDatabase();
            sql = "SELECT * FROM history where _id=?";
            // The id is bound as a parameter, not concatenated. Null is returned if opening or
            // querying throws.
            cursor = database.rawQuery(sql, new String[] {String.valueOf(id)});
            return cursor;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}

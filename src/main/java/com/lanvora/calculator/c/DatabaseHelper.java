/*
 * Opens and creates the SQLite file holding the history table, with columns for equation, result,
 * remark and datetime.
 */
package com.lanvora.calculator.c;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Every constructor ends here and uses "history.db", version 1 and the default cursor
        // factory, whatever arguments were passed.
        super(context, "history.db", null, 1);
    }

    public DatabaseHelper(final Context context, final String name, final int version) {
        this(context, "history.db", null, 1);
    }
    public DatabaseHelper(final Context context) {
        this(context, "history.db", 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY AUTOINCREMENT,EQUATION TEXT,RESULT TEXT,REMARK TEXT,DATETIME TEXT)");
    }

    /**
     * The version is fixed at 1, so no upgrade step runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

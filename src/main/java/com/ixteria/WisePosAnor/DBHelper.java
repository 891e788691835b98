/*
 * Opens the named SQLite database and offers raw reads, raw statements, and bound inserts of 2, 4
 * or 16 string values. Each insert overload passes its values, in order, together with its SQL to
 * bajar.
 */
package com.ixteria.WisePosAnor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * The local SQLite helper. The tables are created by SplashActivity.createTables, not here.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Left empty, so a new database file gets no tables here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Also empty, so raising the version number changes no schema here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The returned cursor stays open, and the caller must move it and close it.
     */
    public Cursor getData(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * Meant for statements that return no rows; an SQL error reaches the caller as an exception.
     */
    public void queryData(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * The values come first and the SQL comes last. The SQL must have exactly as many ?
     * placeholders as there are values.
     */
    public void insertData(String a1, String a2, String sql) {
        bajar(sql, a1, a2);
    }

    public void insertData(String a1, String a2, String a3, String a4, String sql) {
        bajar(sql, a1, a2, a3, a4);
    }

    public void insertData(String a1, String a2, String a3, String a4, String a5, String a6, String a7, String a8,
                              String a9, String a10, String a11, String a12, String a13, String a14, String a15,
                              String a16, String sql) {
        bajar(sql, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14, a15, a16);
    }

    // Binds the values to the ? placeholders in order (a null value as NULL) and runs the INSERT.
    private void bajar(String sql, String... qiymatlar) {
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        statement.clearBindings();
        // Bind indices start at 1, hence i + 1. With the values "a" and null, the first ? gets 'a'
        // and the second gets NULL.
        for (int i = 0; i < qiymatlar.length; i++) {
            if (qiymatlar[i] == null)
                statement.bindNull(i + 1);
            else
                statement.bindString(i + 1, qiymatlar[i]);
        }
        // The new row id returned by executeInsert is not used.
        statement.executeInsert();
        statement.close();
    }
}

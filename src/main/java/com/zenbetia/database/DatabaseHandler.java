/*
 * Implemented by DatabaseOperationThread. getDatabase and query hand results back to the caller,
 * while execSQL, update and insert return nothing.
 */
package com.zenbetia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The operations DownloadInfoDB runs on its database.
 */
public interface DatabaseHandler {
    SQLiteDatabase getDatabase();

    void execSQL(String sql, Object[] bindArgs);

    Cursor query(String sql, String[] selectionArgs);

    void update(String table, ContentValues values, String whereClause, String[] whereArgs);

    void insert(String table, ContentValues values);
}

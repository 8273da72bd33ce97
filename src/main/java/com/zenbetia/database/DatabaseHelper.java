/*
 * Subclasses supply the schema through onCreate and onUpgrade. openDatabase runs at most one of
 * them per open, inside a single transaction, and caches the handle until it is closed.
 */
package com.zenbetia.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Opens or creates the database file at an absolute path, creating its schema when the file is
 * new (version 0) and upgrading it when the stored version differs.
 */
public abstract class DatabaseHelper {

    private final String mPath;
    private final SQLiteDatabase.CursorFactory mCursorFactory;
    private final int mVersion;
    private SQLiteDatabase mDatabase;

    public DatabaseHelper(String path, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        mPath = path;
        mCursorFactory = cursorFactory;
        mVersion = version;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // A closed handle is reopened, and the version check runs again on that reopen.
        if (mDatabase == null || !mDatabase.isOpen()) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mPath, mCursorFactory);
            int version = db.getVersion();
            // Example: a new file reads 0, so with mVersion 2 onCreate runs and the version
            // becomes 2. A file at 1 gets onUpgrade(db, 1, 2) instead.
            if (version != mVersion) {
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, mVersion);
                    }
                    // The version is set inside the transaction, so if onCreate or onUpgrade
                    // throws, neither the schema change nor the new version is kept.
                    db.setVersion(mVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            mDatabase = db;
        }
        return mDatabase;
    }

    protected abstract void onCreate(SQLiteDatabase db);

    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}

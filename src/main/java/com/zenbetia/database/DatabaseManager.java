/*
 * Keeps one process-wide DatabaseManager, created on first request, that prepares the download
 * database. initDatabase() creates the database directory, and checkDownloadDatabase() then opens
 * a DownloadInfoDB at most once per manager and reports whether the database file exists on disk.
 */
package com.zenbetia.database;

import android.util.Log;

import com.zenbetia.Configuration;

import java.io.File;

public class DatabaseManager {
    
    private static final String TAG = "ZenbeTia_DatabaseManager";
    
    private DownloadInfoDB mDownloadInfoDB;
    
    private static DatabaseManager sInstance;
    
    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseManager();
        }
        return sInstance;
    }
    
    public synchronized boolean initDatabase() {
        boolean ret = true;
        File parentFile = new File(Configuration.DATABASE_ROOT_PATH);
        // True only when the path is missing, since a path that does not exist is never a
        // directory; an existing directory returns true without any work.
        if (!parentFile.exists() && !parentFile.isDirectory()) {
            try {
                ret = parentFile.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
            if (!ret) {
                Log.e(TAG, "Database parentPath created error!!!");
            }
        }
        return ret;
    }
    
    /**
     * Returns true only when the database file exists after the open attempt; an exception while
     * building DownloadInfoDB is caught, and the file check still decides the result.
     */
    public boolean checkDownloadDatabase() {
        File file = null;
        try {
            file = new File(Configuration.DATABASE_ROOT_PATH + "downlaod_database.db");
            createDatabase(Configuration.DATABASE_ROOT_PATH, "downlaod_database.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            Log.e(TAG, "database error");
            return false;
        } else {
            return true;
        }
    }
    
    private void createDatabase(String parentPath, String databaseName) {
        // Later calls reuse the first instance, so the constructor's table check and handler setup
        // run only once.
        if (mDownloadInfoDB == null) {
            mDownloadInfoDB = new DownloadInfoDB(parentPath + databaseName, null, Configuration.DATABASE_VERSION);
        }
    }

}

/*
 * Stores one row per package in download_table, holding the URL, file name, path and timestamp,
 * and offers static calls to save, look up, list and delete rows. The constructor gets a
 * DatabaseOperationThread for its database path from a shared map and stores it in the static
 * databaseHandler that every static method uses. Until an instance exists, those methods do
 * nothing and return false or null. onCreate builds the table, onUpgrade rebuilds it when the
 * version changes, and checkTable creates it if it is missing.
 */
package com.zenbetia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenbetia.bean.DownloadBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadInfoDB extends DatabaseHelper {
    
    private static final String TAG = "ZenbeTia_DownloadInfoDB";

    private String dbFullPath;
    
    /**
     * Set by each constructor call, so the instance built most recently serves all static calls.
     */
    private static DatabaseHandler databaseHandler;

    /**
     * Keyed by full database path, so instances that share a path also share one operation thread.
     */
    private static ConcurrentHashMap<String, DatabaseOperationThread> sThread = new ConcurrentHashMap<String, DatabaseOperationThread>();
    
    public DownloadInfoDB(String dbPath, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(dbPath, cursorFactory, version);
        this.dbFullPath = dbPath;
        databaseHandler = getHandler();
        databaseHandler.getDatabase();
        checkTable();
    }
    
    @Override
    protected void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE download_table (packageName VARCHAR NOT NULL, downloadUrl VARCHAR, fileName VARCHAR, filePath VARCHAR, timeStamp VARCHAR)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of version drops the table and every stored download row, then recreates the
        // table empty.
        if (oldVersion != newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS download_table");
                db.setVersion(newVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if the drop failed; its own catch then absorbs the error from creating a
            // table that already exists.
            onCreate(db);
        }
    }
    
    private void checkTable() {
        // Covers a database file that exists without the table, where onCreate is not called
        // again.
        if (databaseHandler != null && !tableExist("download_table")) {
            try {
                databaseHandler.execSQL("CREATE TABLE download_table (packageName VARCHAR NOT NULL, downloadUrl VARCHAR, fileName VARCHAR, filePath VARCHAR, timeStamp VARCHAR)", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private boolean tableExist(String tableName) {
        boolean ret = false;
        if (databaseHandler == null || tableName == null) {
            return ret;
        }
        Cursor cursor = null;
        try {
            String sql = "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = '" + tableName.trim() + "'";
            cursor = databaseHandler.query(sql, null);
            // count(*) always returns one row, so a count above zero means the table exists.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }
    
    private DatabaseHandler getHandler() {
        // The class lock stops two constructors for the same path from each starting a thread;
        // activeSelf() runs before the thread is added to the map.
        synchronized (DownloadInfoDB.class) {
            DatabaseOperationThread databaseOperationThread = sThread.get(dbFullPath);
            if (databaseOperationThread == null) {
                databaseOperationThread = new DatabaseOperationThread(this);
                databaseOperationThread.activeSelf();
                sThread.put(dbFullPath, databaseOperationThread);
            }
            return databaseOperationThread;
        }
    }
    
    /**
     * Saves the bean keyed by packageName. A separate existence query first decides whether to
     * update the row or insert a new one.
     */
    public static void insertOrUpdateDownlaodBean(DownloadBean downloadBean) {
        if (databaseHandler != null) {
            ContentValues cValues = new ContentValues();
            cValues.put("packageName", downloadBean.packageName);
            cValues.put("downloadUrl", downloadBean.downloadUrl);
            cValues.put("fileName", downloadBean.fileName);
            cValues.put("filePath", downloadBean.filePath);
            cValues.put("timeStamp", downloadBean.timeStamp);
            if (queryDownloadBeanIsExist(downloadBean.packageName)) {
                databaseHandler.update("download_table", cValues, "packageName = ?", new String[]{String.valueOf(downloadBean.packageName)});
            } else {
                databaseHandler.insert("download_table", cValues);
            }
        }
    }
    
    public static boolean queryDownloadBeanIsExist(String packageName) {
        boolean ret = false;
        if (databaseHandler != null) {
            Cursor cursor = null;
            try {
                // String.valueOf turns a null name into the text "null", so a null name matches
                // only a row stored under that text.
                cursor = databaseHandler.query("SELECT * FROM download_table WHERE packageName = ?", new String[]{String.valueOf(packageName)});
                if (cursor != null && cursor.moveToFirst()) {
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }
    
    public static DownloadBean queryDownloadBean(String packageName) {
        DownloadBean ret = null;
        if (databaseHandler != null) {
            Cursor cursor = null;
            try {
                cursor = databaseHandler.query("SELECT * FROM download_table WHERE packageName = ?", new String[]{String.valueOf(packageName)});
                if (cursor != null && cursor.moveToFirst()) {
                    ret = new DownloadBean();
                    // Columns are looked up by name, so the order of columns in the table does not
                    // matter.
                    ret.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                    ret.downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
                    ret.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                    ret.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                    ret.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * Returns an empty list when the table has no rows, and null when no instance has set
     * databaseHandler.
     */
    public static List<DownloadBean> queryAllDownloadBeans() {
        List<DownloadBean> downloadLists = null;
        if (databaseHandler != null) {
            downloadLists = new ArrayList<DownloadBean>();
            Cursor cursor = null;
            try {
                cursor = databaseHandler.query("SELECT * FROM download_table", null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        DownloadBean downloadBean = new DownloadBean();
                        downloadBean.packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                        downloadBean.downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
                        downloadBean.fileName = cursor.getString(cursor.getColumnIndex("fileName"));
                        downloadBean.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                        downloadBean.timeStamp = cursor.getString(cursor.getColumnIndex("timeStamp"));
                        downloadLists.add(downloadBean);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return downloadLists;
    }
    
    public static void deleteDownloadBean(String packageName) {
        if (databaseHandler != null) {
            try {
                // A name with no matching row deletes nothing and raises no error.
                databaseHandler.execSQL("delete from download_table where packageName = ?", new String[]{String.valueOf(packageName)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

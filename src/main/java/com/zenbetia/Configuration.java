/*
 * Holds the downloader's shared constants: database name, table and version, a stale-download
 * lifetime of 1000*60*60*24*7 ms (604,800,000, seven days), and the external-storage directory
 * tree.
 */
package com.zenbetia;

import android.os.Environment;

public class Configuration {

    public static final String SDK_VERSION = "1.0.0";

    public static final String DATABASE_NAME = "downlaod_database.db";
    public static final String DOWNLOAD_TABLE = "download_table";
    public static final int DATABASE_VERSION = 1;
    public static final long DEFUALT_LIFECYCLE = 1000 * 60 * 60 * 24 * 7;

    public static final boolean DEBUG_MODE = true;

    public final static String DATA_DIR = Environment.getDataDirectory().getPath();

    public final static String SDCARD_ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/.lightning/";
    public final static String BRAND_ROOT_PATH = SDCARD_ROOT_DIR + "zenbetia/";
    /**
     * These three start at the brand root; the SDK's initPath rewrites them to a per-app folder
     * with apk/ and database/ below it.
     */
    public static String REAL_ROOT_PATH = BRAND_ROOT_PATH;
    public static String APK_ROOT_PATH = REAL_ROOT_PATH;
    public static String DATABASE_ROOT_PATH = REAL_ROOT_PATH;
}

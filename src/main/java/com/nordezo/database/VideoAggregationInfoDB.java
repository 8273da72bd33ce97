/*
 * Persists fetched configs as JSON text in a SQLite file, keyed by app key for the global config
 * and by block id for each block config. The constructor opens or creates the file, resets the
 * tables when the stored schema version differs from Config.DATABASE_VERSION, and publishes the
 * handle in a static field. The synchronized static writers then use that field.
 */
package com.nordezo.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nordezo.bean.BlockConfig;
import com.nordezo.bean.GlobalConfig;
import com.nordezo.videoAdControlDemo.Config;

import java.io.File;
import java.util.List;

/**
 * SQLite store of the fetched configs: one row per app key in the global config table and one
 * row per block id in the block config table, each holding the bean's JSON. The static methods
 * act on the database of the most recently constructed instance and do nothing before one exists.
 */
public class VideoAggregationInfoDB {
    private static final String TAG = "VideoAd_VideoAggregationInfoDB";

    private static SQLiteDatabase sDatabase;

    public VideoAggregationInfoDB(String dbPath) {
        // Missing parent folders are created first, since opening the database fails when its
        // folder is absent.
        new File(dbPath).getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        // On a version mismatch both tables are dropped, so previously saved configs are discarded
        // and the tables are recreated empty below.
        if (database.getVersion() != Config.DATABASE_VERSION) {
            database.execSQL("DROP TABLE IF EXISTS " + Config.GLOBAL_CONFIG_TABLE);
            database.execSQL("DROP TABLE IF EXISTS " + Config.BLOCK_CONFIG_TABLE);
            database.setVersion(Config.DATABASE_VERSION);
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS " + Config.GLOBAL_CONFIG_TABLE + " (appKey VARCHAR PRIMARY KEY, config VARCHAR)");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + Config.BLOCK_CONFIG_TABLE + " (blockId VARCHAR PRIMARY KEY, config VARCHAR)");
        sDatabase = database;
    }

    public static synchronized void insertOrUpdateGlobalConfig(String appKey, GlobalConfig globalConfig) {
        if (sDatabase == null || globalConfig == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("appKey", appKey);
        values.put("config", globalConfig.encode(null).toString());
        // replace deletes any row with the same appKey before inserting, so each app key keeps
        // exactly one row.
        sDatabase.replace(Config.GLOBAL_CONFIG_TABLE, null, values);
        Log.v(TAG, "saved global config of " + appKey);
    }

    public static synchronized void insertOrUpdateBlockConfig(List<BlockConfig> blockConfigs) {
        if (sDatabase == null || blockConfigs == null) {
            return;
        }
        for (BlockConfig blockConfig : blockConfigs) {
            ContentValues values = new ContentValues();
            values.put("blockId", blockConfig.blockId);
            values.put("config", blockConfig.encode(null).toString());
            // The same replace rule applies per block id: when the list holds a block id twice,
            // the later config wins.
            sDatabase.replace(Config.BLOCK_CONFIG_TABLE, null, values);
        }
        Log.v(TAG, "saved " + blockConfigs.size() + " block configs");
    }
}

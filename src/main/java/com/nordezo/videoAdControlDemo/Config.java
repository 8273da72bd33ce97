/*
 * Gathers the SDK's constants: server hosts and API paths, platform names matched by
 * AdPlatformFactory, adapter status codes, event codes, database and preference names, and storage
 * paths. Apart from appMode and the two hosts, all of them are fixed at compile time or at class
 * load.
 */
package com.nordezo.videoAdControlDemo;

import android.os.Environment;

public final class Config {
    public static final boolean DEBUG_VERSION = true;

    private static final String MODE_BETA = "Beta";
    public static final String MODE_TEST = "Test";
    private static final String MODE_RELEASE = "Release";
    /**
     * Read only while the class initializes CONFIG_HOST and POST_HOST, so assigning a new mode
     * later changes neither host.
     */
    public static String appMode = MODE_RELEASE;
    public static final String DEFUALT_CHANNEL_ID = "CURRENT00000";
    public static final String SDK_VERSION = "0.19.0";

    /** 平台版本 **/

    //uniplay
    public static final String UNIPLAYVERSION = "3.8.2";
    //unity
    public static final String UNITYVERSION = "2.1.0";
    //smaato
    public static final String SMAATO_VERSION = "5.1.2";
    //aliyun
    public static final String ALIYUNVERSION = "2.0.2";
    //innotech
    public static final String INNOTECHVERSION = "1.6";
    /** 平台 name **/
    //uniplay
    public static final String UNIPLAY = "Uniplay";
    //unity
    public static final String UNITY = "Unity";
    //smaato
    public static final String SMAATO = "Smaato";
    //aliyun
    public static final String ALIYUN = "Aliyun";
    //innotech
    public static final String INNOTECH = "Innotech";
    /**
     * Release mode selects the first host; Beta, Test and any other value all select the test
     * host.
     */
    public static String CONFIG_HOST = appMode.contentEquals(MODE_RELEASE) ? "http://api.adservice.example/" : appMode.contentEquals(MODE_BETA) ? "http://test.api.adservice.example/" : appMode.contentEquals(MODE_TEST) ? "http://test.api.adservice.example/" : "http://test.api.adservice.example/";
    public static String POST_HOST = appMode.contentEquals(MODE_RELEASE) ? "http://stat.adservice.example/" : appMode.contentEquals(MODE_BETA) ? "http://test.stat.adservice.example/" : appMode.contentEquals(MODE_TEST) ? "http://test.stat.adservice.example/" : "http://test.stat.adservice.example/";

    public static final String GET_API = "VideoAds/getPicAdList";
    public static final String POST_API = "stat";

    public static final String SDK_NAME = "VideoNordeZoSDK";

    public static final int RETRY_LIMIT = 3;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, the delay saveConfig uses before the next config request.
     */
    public static final long CONFIG_LIFECYCLE = 30 * 60 * 1000;

    /**
     * Adapter status codes. Within these files, only STATUS_CODE_READY is compared, in
     * AdPlatformFactory.getCacheReady and BlockConfigManager.getNotReadyPlatforms.
     */
    public static final int STATUS_CODE_INIT = 0;
    public static final int STATUS_CODE_LOADING = 1; //ad is loading now
    public static final int STATUS_CODE_READY = 2;  // ad is load success
    public static final int STATUS_CODE_FINISHED = 3; //ad is finish
    public static final int STATUS_CODE_FAILED = 4; //ad get failed

    //start execute method
    public static final String INIT_SDK = "15";
    public static final String CONFIG_READY = "5";
    public static final String CACHE_START = "6";
    public static final String CACHE_READY = "7";

    public static final String SHOW_VIDEO = "16";
    public static final String START_VIDEO = "1";
    public static final String END_VIDEO = "2";
    public static final String TYPE_REWARD = "3";
    public static final String TYPE_CLICK = "4";
    public static final String VIDEO_AGGREGATION_DATABASE = "video_aggregation_database.db";
    public static final String GLOBAL_CONFIG_TABLE = "global_config_table";
    public static final String BLOCK_CONFIG_TABLE = "block_config_table";
    public static final String VIDEO_AGGREGATION_INFO_TABLE = "video_aggregation_info_table";
    public static final String SHOW_LIMIT_TABLE = "shwo_limit_info_table";

    public static final String SP_FILE = "platformConfig_sp";
    /**
     * 数据库版本号
     */
    public final static int DATABASE_VERSION = 3;
    /**
     * Computed once at class load from the external storage directory. The ad, video and database
     * paths below nest under it in that order.
     */
    public static final String SDCARD_ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/.skynet/v2/";
    public static final String AD_ROOT_PATH = SDCARD_ROOT_DIR + "valretix/";
    public static final String AD_VIDEO_ROOT_PATH = AD_ROOT_PATH + "videos/";
    public static final String AD_VIDEO_DATABASE_ROOT_PATH = AD_VIDEO_ROOT_PATH + "database/";


}

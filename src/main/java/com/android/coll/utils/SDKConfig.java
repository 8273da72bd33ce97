package com.android.coll.utils;

/** The collection SDK's settings. */
public class SDKConfig {
	/** When true, swallowed errors print their stack traces. */
	public static boolean DEBUG_VERSION = false;

	private static final String APP_CELLECT_URL = "http://collect.report.example/";

	/** Base URL of the collection server; a report's path is appended to it. */
	public static String getAppCellectUrl() {
		return APP_CELLECT_URL;
	}
}

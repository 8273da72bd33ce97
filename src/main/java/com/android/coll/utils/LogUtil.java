package com.android.coll.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The collection SDK's log: logcat, and a log file on external storage. */
public class LogUtil {
	private static final String TAG = "CollLog";

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/** Appends one time-stamped line to coll/coll_log.txt on external storage, when it is mounted. */
	public static synchronized void writeLogToFile(String msg) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory(), "coll/coll_log.txt");
		file.getParentFile().mkdirs();
		try {
			FileWriter writer = new FileWriter(file, true);
			try {
				writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
		}
	}
}

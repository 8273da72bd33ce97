package com.android.report;

import android.content.Context;
import android.util.Log;

import com.android.coll.utils.SDKConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the reports whose POST failed and sends them again later, each to the full URL it was meant
 * for. A report that fails again is kept for the next try.
 */
public class SkynetReport {
	private static final String TAG = "SkynetReport";
	private static final long RETRY_DELAY_SECONDS = 60;

	/** Kept reports, {type, url, content}. */
	private static final List<String[]> pending = new ArrayList<String[]>();
	private static final ScheduledExecutorService retry = Executors.newSingleThreadScheduledExecutor();

	public static void submitReportTask(Context ctx, String type, String url, String content) {
		synchronized (pending) {
			pending.add(new String[] {type, url, content});
		}
		Log.i(TAG, "kept " + type + " report for " + url);
		retry.schedule(new Runnable() {
			public void run() {
				resendPending();
			}
		}, RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
	}

	/** Sends each kept report once more. */
	public static void resendPending() {
		List<String[]> reports;
		synchronized (pending) {
			reports = new ArrayList<String[]>(pending);
			pending.clear();
		}
		for (String[] report : reports) {
			if (!post(report[1], report[2])) {
				submitReportTask(null, report[0], report[1], report[2]);
			}
		}
	}

	private static boolean post(String url, String content) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(3000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			OutputStream out = connection.getOutputStream();
			out.write(content.getBytes("UTF-8"));
			out.close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			if (SDKConfig.DEBUG_VERSION) {
				e.printStackTrace();
			}
			return false;
		}
	}
}

/*
 * Loads text files from the app's assets, caches their contents by file name, and parses JSON
 * asset files into string key/value maps. getDefault lazily creates one shared instance with
 * double-checked locking and keeps only the application context. The constructor reads and parses
 * a fixed RSA config asset through readFile straight away. readFile and readFile2 share the
 * mFileStrings cache, so a name read by either is served from the cache by both, and a failed read
 * caches "". loadPluginConfig stores each file's keys under its file name, which getPluginConfig
 * later takes as the plugin name. All getters return "" instead of null.
 */
package com.ixlavik.android.dark.item;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceLoader {

	/**
	 * Empty array used only as the lock object for creating the singleton.
	 */
	private static final byte[] SYN = new byte[0];
	/**
	 * volatile so the unlocked null check in getDefault sees a fully constructed instance.
	 */
	private static volatile ResourceLoader sLoader;

	public static StringBuilder sKey = new StringBuilder();

	static {
		sKey.append("i");
		sKey.append("xd");
		sKey.delete(1, 2);
		sKey.append("re");
		sKey.append("am");
		sKey.append("s");
		sKey.append("ky");
		sKey.append((int) (Math.pow(2, 3)) + 12);
		sKey.append((int) (Math.log(1)));
		sKey.append((int) (Math.sqrt(81)));
		sKey.append("110");
	}

	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public static ResourceLoader getDefault(Context cxt) {
		if (sLoader == null) {
			synchronized (SYN) {
				if (sLoader == null) {
					// The constructor reads an asset while this lock is held.
					sLoader = new ResourceLoader(cxt.getApplicationContext());
				}
			}
		}

		return sLoader;
	}

	private Context mAppContext;

	private HashMap<String, String> mConfigs = new HashMap<String, String>();

	/**
	 * A cached "" marks a file that failed to open or read.
	 */
	private ConcurrentHashMap<String, String> mFileStrings = new ConcurrentHashMap<String, String>();

	/**
	 * Outer keys are the exact asset paths given to loadPluginConfig.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<String, String>> mPluginsConfigs = new ConcurrentHashMap<String, ConcurrentHashMap<String, String>>();

	private HashMap<String, String> mRSAConfigs = new HashMap<String, String>();

	public ResourceLoader(Context appContext) {
		mAppContext = appContext;
		initRSAConfig();
	}

	/**
	 * Returns "" both for an absent key and for a key put with a null value.
	 */
	public String getConfig(String key) {
		String config = mConfigs.get(key);
		return (config == null) ? "" : config;
	}

	public void putConfig(String key, String value) {
		mConfigs.put(key, value);
	}

	/**
	 * Reloading a name replaces its whole map. A failed read, invalid JSON or an empty object
	 * leaves any earlier map for that name unchanged.
	 */
	public void loadPluginConfig(String fileName) {
		String configs = readFile(fileName);
		if (!configs.equals("")) {
			ConcurrentHashMap<String, String> pluginConfig = null;

			JSONObject jo;
			try {
				jo = new JSONObject(configs);
				Iterator<?> iterator = jo.keys();
				while (iterator.hasNext()) {
					// Created only once a key exists, so an empty JSON object stores nothing.
					if (pluginConfig == null) {
						pluginConfig = new ConcurrentHashMap<String, String>();
					}

					String key = iterator.next().toString();
					pluginConfig.put(key, jo.getString(key));
				}

				if (pluginConfig != null) {
					mPluginsConfigs.put(fileName, pluginConfig);
				}
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * pluginName must be the same asset path that was passed to loadPluginConfig.
	 */
	public String getPluginConfig(String pluginName, String key) {
		ConcurrentHashMap<String, String> pluginConfig = mPluginsConfigs
				.get(pluginName);
		if (pluginConfig == null) {
			return "";
		} else {
			String config = pluginConfig.get(key);
			return (config == null) ? "" : config;
		}
	}

	/**
	 * read file in assets
	 */
	public synchronized String readFile(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return "";
		}

		// Both read methods synchronize on this instance and check this cache, so each name is
		// opened from assets at most once per instance.
		String fileString = mFileStrings.get(fileName);
		if (fileString != null) {
			return fileString;
		}

		// buffer default length
		int defaultLenth = 1024;
		InputStream is = null;
		BufferedReader br = null;
		try {
			is = mAppContext.getAssets().open(fileName);
			InputStreamReader inputStreamReader = new InputStreamReader(is);
			br = new BufferedReader(inputStreamReader);
			StringBuilder sb = new StringBuilder();
			char[] b = new char[defaultLenth];
			// Reads 1024-char chunks until read returns -1. Bytes are decoded with the platform
			// default charset.
			for (int len; (len = br.read(b)) != -1;) {
				sb.append(b, 0, len);
			}
			fileString = sb.toString();
			mFileStrings.put(fileName, fileString);
			return fileString;
		} catch (IOException e) {
			// Caching "" makes later calls return "" without retrying the read.
			mFileStrings.put(fileName, "");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached only after an IOException.
		return "";
	}

	// use <em>ByteArrayOutputStream</em>
	public synchronized String readFile2(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return "";
		}

		String fileString = mFileStrings.get(fileName);
		if (fileString != null) {
			return fileString;
		}

		// buffer default length
		int defaultLenth = 1024;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try {
			is = mAppContext.getAssets().open(fileName);
			byte[] buffer = new byte[defaultLenth];
			int len = is.read(buffer);
			baos = new ByteArrayOutputStream(defaultLenth);
			// read returns -1 at end of stream, which ends the loop.
			while (len > 0) {
				baos.write(buffer, 0, len);
				len = is.read(buffer);
			}
			fileString = baos.toString();
			mFileStrings.put(fileName, fileString);
			return fileString;
		} catch (IOException e) {
			mFileStrings.put(fileName, "");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}

		return "";
	}

	private void initRSAConfig() {
		// If this asset is missing or unreadable, mRSAConfigs stays empty and getRSAConfig returns
		// "".
		String configs = readFile("ixlavik/RSA_config.txt");
		if (!configs.equals("")) {
			JSONObject jo;
			try {
				jo = new JSONObject(configs);
				Iterator<?> iterator = jo.keys();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					mRSAConfigs.put(key, jo.getString(key));
				}
			} catch (JSONException e) {
				// Keys parsed before the failing one stay in mRSAConfigs.
				e.printStackTrace();
			}
		}
	}

	public String getRSAConfig(String key) {
		String config = mRSAConfigs.get(key);
		return (config == null) ? "" : config;
	}
}

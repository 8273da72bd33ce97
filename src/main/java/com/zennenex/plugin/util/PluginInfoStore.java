/*
 * Stores each PluginInfo as a Gson JSON string in a private preferences file, keyed by its package
 * name, and reads all of them back as a list sorted by that key.
 */
package com.zennenex.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zennenex.plugin.model.PluginInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Keeps each plugin record, one per package, in the app's preferences. */
public class PluginInfoStore {
	private static final String PREFS = "zennenex_plugins";
	private static final Gson gson = new Gson();

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The package name is the key, so saving a record for a package already stored replaces it;
	 * apply() writes in the background.
	 */
	public static void save(Context context, PluginInfo info) {
		prefs(context).edit().putString(info.getPackageName(), gson.toJson(info)).apply();
	}

	/** The stored records in package order. */
	public static List<PluginInfo> load(Context context) {
		List<PluginInfo> list = new ArrayList<PluginInfo>();
		// The TreeMap sorts entries by key string, which gives the package order; every entry must
		// be a JSON string as save writes it, and an empty file gives an empty list.
		for (Object json : new TreeMap<String, Object>(prefs(context).getAll()).values()) {
			list.add(gson.fromJson((String) json, PluginInfo.class));
		}
		return list;
	}
}

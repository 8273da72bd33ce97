/*
 * Reads the stored plugins on the calling background thread, then posts the result to the UI
 * thread, because the adapter may only be touched there.
 */
package com.zennenex.plugin;

import android.util.Log;

import com.google.gson.JsonParseException;
import com.zennenex.plugin.model.PluginInfo;
import com.zennenex.plugin.util.PluginInfoStore;

import java.util.List;

/** Loads the stored plugins off the UI thread and hands them to the screen's list; a list that cannot be read shows as a load failure. */
public class MenuActionTask implements Runnable {
	private final LineFollower activity;

	public MenuActionTask(LineFollower activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<PluginInfo> loaded;
		try {
			loaded = PluginInfoStore.load(activity.getApplicationContext());
		} catch (JsonParseException e) {
			Log.e("MenuActionTask", "stored plugins unreadable", e);
			loaded = null;
		}
		final List<PluginInfo> plugins = loaded;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.adapter.setItems(plugins);
			}
		});
	}
}

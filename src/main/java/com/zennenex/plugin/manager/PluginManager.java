/*
 * The registry is loaded from PluginInfoStore once, when the first getInstance builds the
 * instance. That first call therefore does the storage work, and later Contexts are ignored.
 */
package com.zennenex.plugin.manager;

import android.content.Context;

import com.zennenex.plugin.util.PluginInfoStore;

/** The plugin system's one instance: who plays, and the registry of plugins (first filled from the stored records). */
public class PluginManager {
	private static PluginManager sInstance;

	private final PluginRegistry registry;
	private String playerId;
	private String udid;

	private PluginManager(Context context) {
		registry = new PluginRegistry(PluginInfoStore.load(context));
	}

	public static synchronized PluginManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PluginManager(context);
		}
		return sInstance;
	}

	public PluginRegistry getRegistry() {
		return registry;
	}

	/**
	 * Overwrites any earlier player and device id.
	 */
	public synchronized void bind(String playerId, String udid) {
		this.playerId = playerId;
		this.udid = udid;
	}
}

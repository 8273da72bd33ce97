/*
 * A map keyed by package and guarded by this object's lock. Only PluginManager's package can
 * construct it, and a later record for the same package replaces an earlier one.
 */
package com.zennenex.plugin.manager;

import com.zennenex.plugin.model.PluginInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The plugins the plugin system knows, by package. */
public class PluginRegistry {
	private final Map<String, PluginInfo> plugins = new HashMap<String, PluginInfo>();

	PluginRegistry(List<PluginInfo> stored) {
		for (PluginInfo info : stored) {
			register(info);
		}
	}

	public synchronized void register(PluginInfo info) {
		plugins.put(info.getPackageName(), info);
	}

	/**
	 * Returns null for a package that was never registered.
	 */
	public synchronized PluginInfo findByPackage(String packageName) {
		return plugins.get(packageName);
	}
}

/*
 * Builds two plugin locations: a fixed folder on shared external storage and a staging file in the
 * app's cache directory.
 */
package com.zennenex.plugin.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where plugins live: installed APKs and each plugin's own directory under the plugin dir on external storage. */
public class PluginPaths {

	/** The plugin directory, ending with "/". */
	public static String getPluginDir() {
		return Environment.getExternalStorageDirectory().getPath() + "/zennenex/plugins/";
	}

	/** Where a plugin APK is staged while it is read, before it moves into the plugin directory. */
	public static String getApkPath(Context context) {
		// Every call gives the same file, so staged APKs share one path.
		return new File(context.getCacheDir(), "plugin.apk").getPath();
	}
}

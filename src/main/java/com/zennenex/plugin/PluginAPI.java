/*
 * Static entry points the host calls. Both reach the single PluginManager, which is built from the
 * stored records on its first use.
 */
package com.zennenex.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Log;

import com.zennenex.plugin.manager.PluginManager;
import com.zennenex.plugin.model.PluginInfo;
import com.zennenex.plugin.util.PluginPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** What the host app calls on the plugin system. */
public class PluginAPI {
	private static final String TAG = "PluginAPI";

	/** Binds the player and this device's id to the plugin system. */
	public static void bindPlayerIdAndUdid(Context context, String playerId) {
		// ANDROID_ID serves as the device id bound with the player.
		String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		PluginManager.getInstance(context).bind(playerId, udid);
		Log.i(TAG, "player " + playerId + " on device " + udid);
	}

	/**
	 * Installs the plugin APK bundled in the app's assets as apkName into the plugin directory, makes
	 * its library directory, and registers it under the package its APK names.
	 */
	public static void addLocalPlugin(Context context, String apkName, String entry, int type, int isFullScreen,
			String libDir, int pid) throws IOException {
		// The asset is first copied to a staging path so the package manager can parse it as a
		// file.
		File staged = new File(PluginPaths.getApkPath(context));
		copy(context.getAssets().open(apkName), staged);
		PackageInfo apkInfo = context.getPackageManager().getPackageArchiveInfo(staged.getPath(), 0);
		// getPackageArchiveInfo returns null for a file it cannot parse, and the staged copy is
		// removed before failing.
		if (apkInfo == null) {
			staged.delete();
			throw new IOException("not a plugin APK: " + apkName);
		}
		// The destination is the plugin directory plus the asset name, so adding the same asset
		// again overwrites the earlier copy.
		File apk = new File(PluginPaths.getPluginDir() + apkName);
		apk.getParentFile().mkdirs();
		copy(new FileInputStream(staged), apk);
		staged.delete();
		new File(libDir).mkdirs();
		// The name comes from the parsed APK's label, not from the caller.
		String name = String.valueOf(apkInfo.applicationInfo.loadLabel(context.getPackageManager()));
		// Registering a package that is already known replaces its entry.
		PluginManager.getInstance(context).getRegistry().register(new PluginInfo(apkInfo.packageName, name,
				apkInfo.versionName, apk.getPath(), entry, type, isFullScreen, libDir, pid));
		Log.i(TAG, "added plugin " + apkInfo.packageName + " from " + apkName);
	}

	/**
	 * Takes ownership of in and closes both streams, even when the copy fails.
	 */
	private static void copy(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}

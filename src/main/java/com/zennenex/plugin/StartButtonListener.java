/*
 * The constants name the bundled asset, the package it should hold and its entry activity. A click
 * queues one task on the TaskExecutor thread that adds the plugin and then reloads the list, so
 * the refresh always follows the add.
 */
package com.zennenex.plugin;

import android.util.Log;
import android.view.View;

import com.zennenex.plugin.util.PluginPaths;

import java.io.IOException;

/** Start: installs and registers the bundled local plugin off the UI thread, then lists the plugins again. */
public class StartButtonListener implements View.OnClickListener {
	static final String APK_NAME = "flappybird.apk";
	static final String PACKAGE = "com.zennenex.plugin.flappybird";
	static final String ENTRY = PACKAGE + ".MainActivity";

	private final LineFollower activity;

	public StartButtonListener(LineFollower activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		TaskExecutor.getInstance().executor.execute(new Runnable() {
			public void run() {
				try {
					// The library directory is a lib folder inside a folder named for the package,
					// under the plugin directory.
					activity.addLocalPlugin(APK_NAME, PACKAGE, ENTRY, 0, 1, PluginPaths.getPluginDir() + PACKAGE + "/lib/", 0);
				} catch (IOException e) {
					Log.e("StartButtonListener", "cannot add the local plugin " + APK_NAME, e);
				}
				// Runs even when the add failed, so the list is refreshed either way.
				new MenuActionTask(activity).run();
			}
		});
	}
}

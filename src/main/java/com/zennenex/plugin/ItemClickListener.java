/*
 * The plugin is read from the holder when the click happens, so a reused row opens the plugin it
 * shows now.
 */
package com.zennenex.plugin;

import android.content.Intent;
import android.view.View;

import com.zennenex.plugin.model.PluginInfo;

/** A row click opens that row's plugin at its entry activity. */
public class ItemClickListener implements View.OnClickListener {
	private final PluginAdapter.ViewHolder holder;

	public ItemClickListener(PluginAdapter.ViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		PluginInfo plugin = holder.plugin;
		// The explicit component is the plugin's package plus its entry class name.
		v.getContext().startActivity(new Intent(Intent.ACTION_MAIN).setClassName(plugin.getPackageName(), plugin.getEntry()));
	}
}

/*
 * Keeps the LineFollower screen and finishes it on any click of the view it is set on.
 */
package com.zennenex.plugin;

import android.view.View;

/** Exit: closes the plugin screen. */
public class ExitButtonListener implements View.OnClickListener {
	private final LineFollower activity;

	public ExitButtonListener(LineFollower activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

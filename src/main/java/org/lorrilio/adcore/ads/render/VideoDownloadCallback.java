/*
 * Receives the downloaded video file for the surface listener's renderer. On success, the file is
 * played on a new thread by VideoPlayerTask into the same container; on failure, the renderer's
 * listener gets onNoAd.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.io.File;

import org.lorrilio.adcore.net.callback.FileDownloadCallback;

final class VideoDownloadCallback extends FileDownloadCallback {
	private VideoSurfaceListener listener;
	private final RelativeLayout container;

	VideoDownloadCallback(VideoSurfaceListener listener, Activity activity, String fileName, RelativeLayout container) {
		super(activity, fileName);
		this.listener = listener;
		this.container = container;
	}

	@Override
	public final void onDownloadSuccess(Object video) {
		File videoFile = (File) video;
		new Thread(new VideoPlayerTask(this.listener.renderer, videoFile, container)).start();
	}

	@Override
	public final void onDownloadFailed(Exception e) {
		this.listener.renderer.listener.onNoAd();
	}
}

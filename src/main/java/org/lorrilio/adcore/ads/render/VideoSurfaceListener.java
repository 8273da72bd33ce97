/*
 * Ties the video TextureView's surface lifecycle to download and playback. When the surface
 * appears, it is wrapped for the player and the media download starts; when it goes away, the
 * player is stopped and released.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.utils.AdUtils;

final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
	AdRenderer renderer;
	private final RelativeLayout container;

	VideoSurfaceListener(AdRenderer renderer, RelativeLayout container) {
		this.renderer = renderer;
		this.container = container;
	}

	@Override
	public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}

	@Override
	public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (renderer.videoSurface != null) {
			renderer.videoSurface = null;
		}
		if (renderer.mediaPlayer != null) {
			try {
				// stop throws IllegalStateException if the player was never started or is already
				// stopped; that is ignored so release still runs. Returning true lets the
				// TextureView release the SurfaceTexture itself.
				renderer.mediaPlayer.stop();
			} catch (IllegalStateException ex) {
			}
			renderer.mediaPlayer.release();
		}
		return true;
	}

	@Override
	public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		if (renderer.videoCoverView != null) {
			renderer.videoCoverView.setVisibility(View.VISIBLE);
		}
		this.renderer.videoSurface = new Surface(surfaceTexture);

		// The download starts only once a surface exists, so the surface is set before any
		// playback task is created.
		NetClient.getInstance().request(renderer.renderAd.mediaUrl,
				new VideoDownloadCallback(this, (Activity) renderer.context, AdUtils.getFileName(renderer.renderAd.mediaUrl), container));
	}
}

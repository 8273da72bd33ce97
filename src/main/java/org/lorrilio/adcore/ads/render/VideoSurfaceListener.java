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
	public final void onSurfaceTextureUpdated(SurfaceTexture arg0) {
	}

	@Override
	public final void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
	}

	@Override
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
		if (renderer.videoSurface != null) {
			renderer.videoSurface = null;
		}
		if (renderer.mediaPlayer != null) {
			try {
				renderer.mediaPlayer.stop();
			} catch (IllegalStateException ex) {
			}
			renderer.mediaPlayer.release();
		}
		return true;
	}

	@Override
	public final void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
		if (renderer.videoCoverView != null) {
			renderer.videoCoverView.setVisibility(View.VISIBLE);
		}
		this.renderer.videoSurface = new Surface(arg0);

		NetClient.getInstance().request(renderer.renderAd.mediaUrl,
				new VideoDownloadCallback(this, (Activity) renderer.context, AdUtils.getFileName(renderer.renderAd.mediaUrl), container));
	}
}

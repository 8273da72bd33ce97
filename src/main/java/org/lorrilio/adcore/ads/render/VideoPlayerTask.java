/*
 * Plays the downloaded video, muted, on the renderer's stored surface and brings back the cover
 * image when playback ends. It runs on its own thread, writes the MediaPlayer and playerStarted
 * into the renderer, and relies on VideoSurfaceListener having set videoSurface first.
 */
package org.lorrilio.adcore.ads.render;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

final class VideoPlayerTask implements Runnable {
	private AdRenderer renderer;
	private final File videoFile;
	private final RelativeLayout container;

	VideoPlayerTask(AdRenderer renderer, File file, RelativeLayout container) {
		this.renderer = renderer;
		this.videoFile = file;
		this.container = container;
	}

	@Override
	public final void run() {
		this.renderer.mediaPlayer = new MediaPlayer();
		try {
			this.renderer.mediaPlayer.setDataSource(this.videoFile.getAbsolutePath());
			this.renderer.mediaPlayer.setSurface(this.renderer.videoSurface);
			this.renderer.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.renderer.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public final void onPrepared(MediaPlayer player) {
					try{
					player.setVolume(0.0F, 0.0F);
					renderer.mediaPlayer.start();
					// Message 5 goes to the renderer's main-looper handler half a second after
					// playback starts.
					renderer.handler.sendEmptyMessageDelayed(5, 500L);
					}catch(Exception e){

					}
				}
			});
			this.renderer.mediaPlayer.prepareAsync();
			// Set right after preparation is queued, so an exception from here on no longer
			// triggers the no-ad path in the catch below.
			this.renderer.playerStarted = true;
			this.renderer.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public final void onCompletion(MediaPlayer player) {
					try {
						renderer.mediaPlayer.stop();
					} catch (Exception ex) {
					}
					if (renderer.videoCoverView != null) {
						renderer.videoCoverView.setVisibility(View.VISIBLE);
					}
					if ((renderer.videoTextureView != null) && (container != null)) {
						// Removing the TextureView from its window leads to
						// onSurfaceTextureDestroyed, which releases the player.
						container.removeView(renderer.videoTextureView);
						renderer.videoTextureView = null;
					}
				}
			});
		} catch (Exception e) {
			if (!this.renderer.playerStarted) {
				ImageLoadCallback.noAd(this.renderer, (Activity) this.renderer.context);
			}
		}
	}
}

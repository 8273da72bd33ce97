/*
 * Adapts the Domob independent video SDK to the BasePlatform contract: preload checks that the SDK
 * is present, initialises it once on the UI thread and registers one listener, and show presents
 * the video only after mStatusCode has reached READY. The inner listener is the only writer of the
 * cache and reward flags. Its videoVailable callback moves mStatusCode to READY or FAILED, and its
 * play callbacks forward events to the VideoEventListener and post analytics. Callers must run
 * preload before show, and onDestroy unregisters the listener so the next preload starts over.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;
import com.pad.android_independent_video_sdk.IndependentVideoAvailableState;
import com.pad.android_independent_video_sdk.IndependentVideoListener;
import com.pad.android_independent_video_sdk.IndependentVideoManager;

public class Domob extends BasePlatform {
	private static final String TAG = "VideoAd_Domob";
	public static final String NAME = "Domob";
	public static final String CLASS_NAME = "com.pad.android_independent_video_sdk.IndependentVideoManager";
	private static final String VERSION = "1.1.2";

	/**
	 * Read by show as the gate for presenting and by getStatusCode, and written by preload and by
	 * videoVailable on the listener.
	 */
	private int mStatusCode = Config.STATUS_CODE_INIT;
	private Activity mActivity;
	private Context mContext;
	private String mOurBlockId, mBlockId;
	/**
	 * isCacheReady mirrors the last availability report and lets a repeat preload skip the check.
	 * isReward is set by videoCompletePlay, read by videoDidClosed, and cleared on close or error.
	 */
	private boolean isCacheReady, isReward;
	private VideoEventListener mVideoEventListener;
	private DomobListener mDomobListener;

	/**
	 * Detaches and drops the listener, so a later preload initialises again.
	 */
	public void onDestroy() {
		if (mDomobListener != null) {
			IndependentVideoManager.newInstance().removeIndependentVideoListener(mDomobListener);
			mDomobListener = null;
		}
	}

	@Override
	public String getPlatformName() {
		return NAME;
	}

	@Override
	public int getStatusCode() {
		return mStatusCode;
	}

	@Override
	public void preload(final Activity pActivity,
												final String pAppkey,
												final String pBlockId,
												final String pAppSecret,
												final VideoEventListener pVideoEventListener) {
		// Skip when the Domob SDK is not on the classpath
		try{
			// Class.forName throws ClassNotFoundException instead of returning null when the SDK
			// is absent, so the catch below is what makes preload return early.
			Class<?> domobClass= Class.forName(CLASS_NAME);
			if(domobClass==null){
				Log.v(TAG, "Domob is not exist!");
				throw new RuntimeException("Domob is not exist!");
			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		Log.v(TAG, "Domob preload: " + pActivity + " " + pAppkey + " " + pBlockId);

		mVideoEventListener = pVideoEventListener;
		mActivity = pActivity;
		mBlockId = pBlockId;
		// Only the first preload fills mContext, from the application context, and videoVailable
		// later uses it for the CACHE_READY event.
		if (mContext == null) {
			mContext = pActivity.getApplicationContext();
		}

		AnalysisBuilder.getInstance().postEvent(
				pActivity,
				"",
				Config.CACHE_START,
				VERSION,
				NAME
		);

		// A null listener means first use or use after onDestroy. The listener field is assigned
		// inside the runnable, so it stays null until the UI thread runs it.
		if (mDomobListener == null) {
			mStatusCode = Config.STATUS_CODE_INIT;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mStatusCode = Config.STATUS_CODE_LOADING;
					IndependentVideoManager.newInstance().init(mActivity, pAppkey);
					IndependentVideoManager.newInstance().disableShowAlert(mActivity, false);
					mDomobListener = new DomobListener();
					IndependentVideoManager.newInstance().addIndependentVideoListener(mDomobListener);
				}
			});
		} else {
			Log.d(TAG, "Domob preload isCacheReady-->" + isCacheReady);
			// Later calls skip init. A cached video becomes READY at once; otherwise
			// checkVideoAvailable asks the SDK again and the answer arrives through videoVailable.
			if (isCacheReady) {
				mStatusCode = Config.STATUS_CODE_READY;
			} else {
				mStatusCode = Config.STATUS_CODE_LOADING;
				IndependentVideoManager.newInstance().checkVideoAvailable(mActivity);
			}
		}
	}

	@Override
	public void show(final Activity pActivity, final String pBlockId, String pAppBlockId) {
		// An empty pAppBlockId keeps the id from the previous show, and every later callback
		// reports that id.
		if (!TextUtils.isEmpty(pAppBlockId)) {
			mOurBlockId = pAppBlockId;
		}
		// In any other state show does nothing and no callback fires.
		if (mStatusCode == Config.STATUS_CODE_READY) {
			AnalysisBuilder.getInstance().postEvent(
					mActivity,
					mOurBlockId,
					Config.SHOW_VIDEO,
					VERSION,
					NAME
			);

			// Presents on pActivity, while the SHOW_VIDEO event above is tagged with the activity
			// saved by preload.
			IndependentVideoManager.newInstance().presentIndependentVideo(pActivity);
		}
	}

	private class DomobListener implements IndependentVideoListener {

		@Override
		public void videoDidStartLoad() {
			Log.d(TAG, "Domob videoDidStartLoad");
			isCacheReady = false;
		}

		@Override
		public void videoDidFinishLoad(boolean isFinished) {
			Log.d(TAG, "Domob videoDidFinishLoad-->" + isFinished);
			if (isFinished) {
				if (mVideoEventListener != null) {
					mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
				}
			}
		}

		@Override
		public void videoDidLoadError(String msgError) {
			Log.e(TAG, "Domob videoPlayError-->" + msgError);
			if (mVideoEventListener != null) {
				mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
			}
			isReward = false;
		}

		@Override
		public void videoDidClosed() {
			Log.d(TAG, "Domob videoDidClosed");
			Log.d(TAG, "Domob isReward-->" + isReward);
			if (isReward) {
				AnalysisBuilder.getInstance().postEvent(
						mActivity,
						mOurBlockId,
						Config.TYPE_REWARD,
						VERSION,
						NAME
				);
			}

			if (mVideoEventListener != null) {
				mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
			}
			isReward = false;
		}

		@Override
		public void videoCompletePlay() {
			Log.d(TAG, "Domob videoCompletePlay");
			isReward = true;
			AnalysisBuilder.getInstance().postEvent(
					mActivity,
					mOurBlockId,
					Config.END_VIDEO,
					VERSION,
					NAME
			);
		}

		@Override
		public void videoPlayError(String errorMsg) {
			Log.e(TAG, "Domob videoPlayError-->" + errorMsg);
			if (mVideoEventListener != null) {
				mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
			}
			isReward = false;
		}

		@Override
		public void videoWillPresent() {
			Log.d(TAG, "Domob videoWillPresent");
			AnalysisBuilder.getInstance().postEvent(
					mActivity,
					mOurBlockId,
					Config.START_VIDEO,
					VERSION,
					NAME
			);

			if (mVideoEventListener != null) {
				mVideoEventListener.onVideoStarted(mActivity, mOurBlockId);
			}
		}

		/**
		 * Only VideoStateFinishedCache leads to READY. The other two states both clear the cache
		 * flag and set FAILED, so show will not present until a later availability check reports a
		 * finished cache.
		 */
		@Override
		public void videoVailable(IndependentVideoAvailableState check) {
			switch (check) {
				case VideoStateDownloading:
					Log.d(TAG, "Domob VideoStateDownloading");
					isCacheReady = false;
					mStatusCode = Config.STATUS_CODE_FAILED;
					break;
				case VideoStateFinishedCache:
					Log.d(TAG, "Domob VideoStateFinishedCache");
					isCacheReady = true;
					mStatusCode = Config.STATUS_CODE_READY;

					AnalysisBuilder.getInstance().postEvent(
							mContext,
							"",
							Config.CACHE_READY,
							VERSION,
							NAME
					);
					break;
				case VideoStateNoExist:
					Log.d(TAG, "Domob VideoStateNoExist");
					isCacheReady = false;
					mStatusCode = Config.STATUS_CODE_FAILED;
					break;
			}
		}
	}
}

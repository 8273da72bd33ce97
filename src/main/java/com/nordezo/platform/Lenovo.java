/*
 * Adapts the Lestore video advert SDK to the BasePlatform contract. The first preload initialises
 * the SDK, builds one VideoAdvert on the UI thread and starts a load. Later preloads reload that
 * advert unless a load is already in progress. show posts SHOW_VIDEO and presents the advert
 * without checking mStatusCode, and the status becomes FINISHED afterwards. The inner listener
 * moves the status to READY or FAILED on load results and, on dismissal, reports start, reward and
 * end together to analytics and the VideoEventListener.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.analysis.AnalysisBuilder;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.Config;
import com.lestore.ad.sdk.LestoreAD;
import com.lestore.ad.sdk.VideoAdvert;
import com.lestore.ad.sdk.listener.VideoAdvertListener;

public class Lenovo extends BasePlatform {
	private static final String TAG = "VideoAd_Lenovo";
	public static final String NAME = "LenovoAd";
	public static final String CLASS_NAME = "com.lestore.ad.sdk.VideoAdvert";
	private static final String VERSION = "3.3";
	
	private Activity mActivity;
	private VideoEventListener mVideoEventListener;
	private Context mContext;
	private String mAppKey;
	private String mAppBlockId;
	private LenovoListener mLenovoListener;
	/**
	 * Set when the SDK reports a successful show, then read and cleared in onVideoDismiss. A
	 * failed request also clears it.
	 */
	private boolean isReward;
	private VideoAdvert mVideoAdvert;
	
	private int mStatusCode = Config.STATUS_CODE_INIT;
	
	@Override
	public String getPlatformName(){
		return NAME;
	}
	
	@Override
	public int getStatusCode(){
		return mStatusCode;
	}
	
	public void onDestroy(){
		if(mVideoAdvert != null){
			mVideoAdvert.destroy();
		}
	}

	@Override
	public void preload(Activity pActivity,
						String pAppkey,
						String pBlockId,
						String pAppSecret,
						VideoEventListener pVideoEventListener){
		// Skip when the Lenovo SDK is not on the classpath
		try{
			// Class.forName throws when the SDK is absent, so the catch returns before any Lestore
			// class is touched.
			Class<?> lenovoClass= Class.forName(CLASS_NAME);
			if(lenovoClass==null){
				Log.v(TAG, "Lenovo is not exist!");
				throw new RuntimeException("Lenovo is not exist!");
			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		Log.v(TAG, "Lenovo preload: " + pActivity + " " + pAppkey + " " + pBlockId);
		
		// A null activity returns without changing mStatusCode or notifying the listener.
		if(pActivity == null){
			return;
		}
		
		if(mContext == null){
			mContext = pActivity.getApplicationContext();
		}

		mVideoEventListener = pVideoEventListener;
		mActivity = pActivity;
		mAppKey = pAppkey;
		
		// The listener field is assigned inside the runnable, while LOADING and CACHE_START are
		// set here on the calling thread. Both therefore happen before the SDK is initialised.
		if(mLenovoListener == null){
			mActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					LestoreAD.init(mContext);

					mLenovoListener = new LenovoListener();
					mVideoAdvert = new VideoAdvert(mActivity, "", mLenovoListener);
					mVideoAdvert.loadVideoAd();
				}
				
			});
			
			mStatusCode = Config.STATUS_CODE_LOADING;
			AnalysisBuilder.getInstance().postEvent(mContext, "", Config.CACHE_START, VERSION, NAME);
		}else{
			// While LOADING no second load starts. Any other status, including READY and FINISHED,
			// starts a new load on the existing advert.
			if(mStatusCode != Config.STATUS_CODE_LOADING){
				if(mVideoAdvert != null){
					mVideoAdvert.loadVideoAd();
				}
			}
		}
	}

	@Override
	public void show(Activity pActivity,
					 String pBlockId,
					 String pAppBlockId) {
		if(!TextUtils.isEmpty(pAppBlockId)){
			mAppBlockId = pAppBlockId;
		}
		if(mActivity != null){
			AnalysisBuilder.getInstance().postEvent(mContext, mAppBlockId, Config.SHOW_VIDEO, VERSION, NAME);

			mActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if(mVideoAdvert != null){
						mVideoAdvert.showVideoAd();
					}

					// FINISHED is set even when no advert exists, so getStatusCode stops reporting
					// READY after any show, and the next preload reloads.
					mStatusCode = Config.STATUS_CODE_FINISHED;
				}
				
			});
			
		}
	}
	
	private class LenovoListener implements VideoAdvertListener{
		public void onVideoRequestSuccess() {
			Log.d(TAG, "onVideoRequestSuccess");
			// READY is reported only through getStatusCode; the VideoEventListener gets no ready
			// callback here.
			mStatusCode = Config.STATUS_CODE_READY;

			AnalysisBuilder.getInstance().postEvent(mContext, mAppBlockId, Config.CACHE_READY, VERSION, NAME);
		}

		public void onVideoRequestFailed(String msg) {
			Log.d(TAG, "onVideoRequestFailed-->" + msg);
			mStatusCode = Config.STATUS_CODE_FAILED;
			if(mVideoEventListener != null){
				mVideoEventListener.onPlayFailed(mActivity, mAppBlockId);
			}
			isReward = false;
		}

		public void onVideoShowSuccess() {
			Log.d(TAG,"onVideoShowSuccess");
			isReward = true;
		}

		public void onVideoDismiss() {
			Log.d(TAG,"onVideoDismiss");

			AnalysisBuilder.getInstance().postEvent(mContext, mAppBlockId, Config.START_VIDEO, VERSION, NAME);

			if (isReward) {
				AnalysisBuilder.getInstance().postEvent(mContext, mAppBlockId, Config.TYPE_REWARD, VERSION, NAME);
			}
			AnalysisBuilder.getInstance().postEvent(mContext, mAppBlockId, Config.END_VIDEO, VERSION, NAME);

			// onVideoStarted and onVideoFinished fire one after the other at dismissal, because no
			// earlier callback reports the start.
			if(mVideoEventListener != null){
				mVideoEventListener.onVideoStarted(mActivity, mAppBlockId);
				mVideoEventListener.onVideoFinished(mActivity, mAppBlockId, isReward);
			}
			isReward = false;
		}
	}
}

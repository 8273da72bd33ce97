// Stand-in for the Yezi ad SDK (outside): its video ad callbacks.
package com.veltatra.client.ads;

public interface AdEventListener {
    void onNetRequestError(String error);

    void onAdExist(boolean isExist, long errcode);

    void onVideoCached(boolean cached);

    void onVideoStart();

    void onVideoCompletion(boolean isLookBack);

    void onDownloadStart();

    void onLandingPageClose(boolean status);

    void onVideoError(String msg);

    void onVideoClose(int playTimes);
}

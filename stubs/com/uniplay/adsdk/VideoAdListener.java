// Stand-in for the Uniplay ad SDK (outside): its rewarded video callbacks.
package com.uniplay.adsdk;

public interface VideoAdListener {

    void onVideoAdReady();

    void onVideoAdFailed(String msg);

    void onVideoAdStart();

    void onVideoAdProgress(int position, int duration);

    void onVideoAdClose();

    void onVideoAdComplete();
}

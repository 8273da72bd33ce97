// Stand-in for the Dianjoy video ad SDK (outside): its video ad callbacks.
package com.dianjoy.video;

public interface DianViewVideoListener {
    void onAdLoaded();

    void onAdFailed(String msg);

    void onVideoStart();

    void onVideoComplete();

    void onAdClick();

    void onAdClose();
}

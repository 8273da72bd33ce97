// Stand-in for the house-ad video SDK (the in-house ad service): its video ad callbacks.
package com.talvetro.ad.video.housead;

public interface HouseAdVideoListener {
    void onAdLoaded(boolean success);

    void onAdShow();

    void onAdClick();

    void onAdClose(boolean completed);
}

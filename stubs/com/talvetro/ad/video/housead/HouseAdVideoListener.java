// Stand-in for the house-ad video SDK (the in-house ad service): its video ad callbacks.
package com.talvetro.ad.video.housead;

public interface HouseAdVideoListener {
    void onAdReady();

    void onAdFailed(String msg);

    void onAdStart();

    void onAdReward();

    void onAdClick();

    void onAdClose();
}

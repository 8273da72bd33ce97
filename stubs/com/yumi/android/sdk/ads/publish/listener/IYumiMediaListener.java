// Stand-in for the Yumi ad SDK (outside): its rewarded video callbacks.
package com.yumi.android.sdk.ads.publish.listener;

public interface IYumiMediaListener {

    void onMediaClicked();

    void onMediaClosed();

    void onMediaExposure();

    void onMediaIncentived();
}

// Stand-in for the Baidu Mobads SDK (outside, served by no registry): the splash listener.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdFailed(String reason);

    void onAdPresent();

    void onAdDismissed();

    void onAdClick();
}

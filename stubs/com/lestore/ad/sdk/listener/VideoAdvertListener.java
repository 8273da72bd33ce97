// Stand-in for the Lenovo ad SDK (outside): its video advert callbacks.
package com.lestore.ad.sdk.listener;

public interface VideoAdvertListener {
    void onVideoRequestSuccess();

    void onVideoRequestFailed(String msg);

    void onVideoShowSuccess();

    void onVideoDismiss();
}

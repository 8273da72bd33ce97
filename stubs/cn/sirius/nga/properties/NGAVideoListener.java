// Stand-in for the Alibaba NGA ad SDK's video listener (cn.sirius.nga.properties.NGAVideoListener).
package cn.sirius.nga.properties;

public interface NGAVideoListener {

    void onPreloadAd();

    void onCompletedAd();

    void onGetAdController(NGAdController controller);

    void onShowAd();

    void onClickAd();

    boolean onCloseAd();

    void onErrorAd(int code, String message);
}

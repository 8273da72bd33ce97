// Stand-in for the Yumi ad SDK (outside): why an ad could not be prepared.
package com.yumi.android.sdk.ads.publish.enumbean;

public enum LayerErrorCode {

    NETWORK_UNAVAILABLE(1, "network unavailable");

    private final int mCode;
    private final String mMsg;

    LayerErrorCode(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}

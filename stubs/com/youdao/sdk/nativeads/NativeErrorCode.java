// Stand-in for the YouDao ad SDK (outside): why an ad failed.
package com.youdao.sdk.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL, VIDEO_PLAY_FAILED
}

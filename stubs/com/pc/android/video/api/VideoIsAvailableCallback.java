// Stand-in for the Pingcoo ad SDK (outside): the answer to an availability check.
package com.pc.android.video.api;

public interface VideoIsAvailableCallback {
    void onAvailable(boolean isCached);

    void onDisabled();
}

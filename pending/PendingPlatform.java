// Temporary compile placeholder (see pending/README.md): the base of the adapter placeholders here.
// Never created at run time (each placeholder's SDK probe fails), never ready. Deleted with the last
// placeholder.
package com.nordezo.platform;

import android.app.Activity;

import com.nordezo.listener.VideoEventListener;

abstract class PendingPlatform extends BasePlatform {
    @Override
    public String getPlatformName() {
        return null;
    }

    @Override
    public int getStatusCode() {
        return 0;
    }

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, VideoEventListener listener) {
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
    }
}

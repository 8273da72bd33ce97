// Stand-in for the Alibaba NGA ad SDK's video ad properties (cn.sirius.nga.properties.NGAVideoProperties).
package cn.sirius.nga.properties;

import android.app.Activity;
import android.util.Log;

public class NGAVideoProperties {
    private NGAVideoListener mListener;

    public NGAVideoProperties(Activity activity, String appId, String posId) {
        Log.d("NGASDK", "video ad " + appId + "/" + posId);
    }

    public void setListener(NGAVideoListener listener) {
        mListener = listener;
    }

    public NGAVideoListener getListener() {
        return mListener;
    }
}

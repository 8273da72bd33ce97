// Stand-in for the Alibaba NGA ad SDK (cn.sirius.nga.NGASDK), the ad service behind the Aliyun video
// adapter: attach hands the ad's properties a controller, through their listener on the main looper.
package cn.sirius.nga;

import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoProperties;

public class NGASDK {

    NGASDK() {
    }

    public void attach(final NGAVideoProperties properties) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                properties.getListener().onGetAdController(new NGAVideoController(properties));
            }
        });
    }
}

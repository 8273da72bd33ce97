// Stand-in for the Pingcoo ad SDK (outside; com.pc.android.core.api.Pingcoo): its start-up with the
// app's key and secret (the stand-in needs no set-up).
package com.pc.android.core.api;

import android.app.Activity;

public class Pingcoo {
    private static final Pingcoo INSTANCE = new Pingcoo();

    public static Pingcoo getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String key, String secret, Object channel, Object callback) {
    }
}

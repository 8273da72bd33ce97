// Stand-in for the Lenovo ad SDK (outside; com.lestore.ad.sdk.LestoreAD): its start-up (the stand-in
// needs no set-up).
package com.lestore.ad.sdk;

import android.content.Context;

public final class LestoreAD {
    private LestoreAD() {
    }

    public static void init(Context context) {
    }
}

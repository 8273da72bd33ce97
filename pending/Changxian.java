// Temporary compile placeholder (see pending/README.md); issue 12 deletes it when it brings in the
// real com.nordezo.platform.Changxian.
package com.nordezo.platform;

public class Changxian extends PendingPlatform {
    public static void onDestory() {
    }

    public static boolean isCanShow() {
        return false;
    }
}

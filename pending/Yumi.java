// Temporary compile placeholder (see pending/README.md); issue 8 deletes it when it brings in the
// real com.nordezo.platform.Yumi.
package com.nordezo.platform;

public class Yumi extends PendingPlatform {
    public void onDestory() {
    }
}

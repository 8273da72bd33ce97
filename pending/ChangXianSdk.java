// Temporary compile placeholder (see pending/README.md); issue 12 deletes it when it brings in the
// real com.hy.changxianandroidsdk.ChangXianSdk.
package com.hy.changxianandroidsdk;

public class ChangXianSdk {
    public static boolean isSupport() {
        return false;
    }
}

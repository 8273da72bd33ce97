// Temporary compile placeholder (see pending/README.md); issue 8 deletes it when it brings in the
// real com.nordezo.platform.DianView.
package com.nordezo.platform;

public class DianView extends PendingPlatform {
}

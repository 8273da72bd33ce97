// Temporary compile placeholder (see pending/README.md); issue 8 deletes it when it brings in the
// real com.nordezo.platform.Lenovo.
package com.nordezo.platform;

public class Lenovo extends PendingPlatform {
}

// Temporary compile placeholder (see pending/README.md); issue 7 deletes it when it brings in the
// real com.nordezo.platform.Vungle.
package com.nordezo.platform;

public class Vungle extends PendingPlatform {
}

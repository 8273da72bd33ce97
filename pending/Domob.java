// Temporary compile placeholder (see pending/README.md); issue 7 deletes it when it brings in the
// real com.nordezo.platform.Domob.
package com.nordezo.platform;

public class Domob extends PendingPlatform {
}

// Temporary compile placeholder (see pending/README.md); issue 10 deletes it when it brings in the
// real com.nordezo.platform.Innotech.
package com.nordezo.platform;

public class Innotech extends PendingPlatform {
}

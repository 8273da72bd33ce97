/*
 * Holds SDK-wide state set by init, the application context and the debug flag; the private
 * constructor keeps the class from being instantiated.
 */
package org.lorrilio.adcore.ads;

import android.app.Activity;
import android.content.Context;

/**
 * SDK-wide start, called once before the first ad is made.
 */
public final class LorrilioController {
    private static Context context;
    private static boolean debug;

    private LorrilioController() {
    }

    public static void init(Activity activity, boolean debugMode) {
        // Keeps the application context rather than the activity; a second init replaces both
        // values.
        context = activity.getApplicationContext();
        debug = debugMode;
    }
}

// Stand-in for the Skynet SDK (outside): its start only logs that the application handed itself over.
package com.skynet.android;

import android.app.Application;
import android.util.Log;

public class Skynet {
    public static void onApplicationCreate(Application application) {
        Log.i("Skynet", "onApplicationCreate " + application.getPackageName());
    }
}

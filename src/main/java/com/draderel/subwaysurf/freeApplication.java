/*
 * Installs MultiDex in attachBaseContext, which runs before onCreate, so classes in secondary dex
 * files can load before Skynet.onApplicationCreate.
 */
package com.draderel.subwaysurf;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.skynet.android.Skynet;

public class freeApplication extends Application {

    public void onCreate() {
        super.onCreate();

        Skynet.onApplicationCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        long startTime = System.currentTimeMillis();
        MultiDex.install(this);

        long elapsed = System.currentTimeMillis() - startTime;
        // Logs the install time in milliseconds under the tag test.
        Log.d("test", "" + elapsed);
    }
}

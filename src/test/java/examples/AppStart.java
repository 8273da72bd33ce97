/*
 * Starts the app the way the system does. Robolectric has already created the Application named in
 * the manifest, so the logs from that step are printed first. Later logs stream to stdout. The
 * launcher activity is then looked up and run through its full lifecycle.
 */
package examples;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start: Android creates the Application from the manifest, then launches the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Logs written while the Application was created exist before streaming is switched on, so
        // they are printed by hand.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Log.i("AppStart", "application " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", launcher " + launch.getComponent().getClassName());
        // The activity class is loaded by name from the launch intent's component, so whatever the
        // manifest declares as launcher is the one started.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Log.i("AppStart", activity.getClass().getSimpleName() + " resumed: " + !activity.isFinishing());
    }
}

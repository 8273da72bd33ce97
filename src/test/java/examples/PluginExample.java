/*
 * Builds the LineFollower screen with a main-action intent and prints the list adapter's rows
 * after each of three user steps: opening it, clicking the start view, and picking the first
 * options-menu item. print waits for the screen's background work by sleeping and idling the main
 * looper before reading the adapter.
 */
package examples;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zennenex.plugin.LineFollower;
import com.zennenex.plugin.model.PluginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The plugin list screen as a user uses it: open it, press start, pick the menu item; prints the list each time. */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void pluginList() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LineFollower activity = Robolectric.buildActivity(LineFollower.class,
                new Intent(Intent.ACTION_MAIN).setClassName("com.talvetro.subwaysurf.google", LineFollower.class.getName()))
                .setup().get();
        print("opened", activity, false);
        activity.findViewById(com.talvetro.subwaysurf.google.R.raw.cpush).performClick();
        print("after start", activity, true);
        // RoboMenu is an in-memory menu; onCreateOptionsMenu fills it, and its first item is then
        // passed to onOptionsItemSelected directly.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        System.out.println("menu item: " + menu.getItem(0).getTitle());
        activity.onOptionsItemSelected(menu.getItem(0));
        print("after the menu", activity, true);
    }

    /** Waits for the screen's background work to reach the list (up to 10 s for a plugin row), then prints its rows. */
    private static void print(String when, LineFollower activity, boolean awaitPlugin) throws InterruptedException {
        ListAdapter adapter = ((ListView) activity.findViewById(talvetro.adlib.R.id.list)).getAdapter();
        // The loop always runs once because waited starts at 0; with awaitPlugin it keeps going
        // while row 0 is null, up to 100 rounds of 100 ms. Since && binds tighter than ||, the
        // limit of 100 only applies to that plugin wait.
        for (int waited = 0; waited == 0 || awaitPlugin && adapter.getItem(0) == null && waited < 100; waited++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(when + ": " + adapter.getCount() + " row(s)");
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null item is printed as the status row; any other item is cast to PluginInfo.
            PluginInfo plugin = (PluginInfo) adapter.getItem(i);
            System.out.println("  " + (plugin == null ? "(status row)" : plugin.getName() + " Version:" + plugin.getVersion()
                    + " (" + plugin.getPackageName() + ")"));
        }
    }
}

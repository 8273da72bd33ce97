/*
 * Drives the LineFollower screen, which lists stored plugins through its adapter in a ListView.
 * Each test changes the plugin store or files and then triggers a reload, through the start
 * button, the options menu or a new activity. It calls settle so the background load and its
 * posted result finish before rows are read. Each row is built afresh from the adapter and read by
 * view id.
 */
package com.zennenex.plugin;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenex.plugin.manager.PluginManager;
import com.zennenex.plugin.model.PluginInfo;
import com.zennenex.plugin.util.PluginInfoStore;
import com.zennenex.plugin.util.PluginPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LineFollowerTest {
    private LineFollower activity;

    @Before
    public void open() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(LineFollower.class, new Intent()).setup().get();
        settle();
    }

    /** Lets the screen's background task finish and its result reach the UI thread. */
    private void settle() throws Exception {
        // An empty task is submitted after the screen's own and waited on, which assumes the
        // executor runs tasks in submission order. The looper is then idled to deliver the result
        // posted to the UI thread.
        TaskExecutor.getInstance().executor.submit(new Runnable() {
            public void run() {
            }
        }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickTheMenuItem() {
        // RoboMenu lets the activity fill a menu with no real window. Item 0 is the one picked to
        // reload the list.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        activity.onOptionsItemSelected(menu.getItem(0));
    }

    private String row(int i, int viewId) {
        ListView list = (ListView) activity.findViewById(talvetro.adlib.R.id.list);
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(viewId)).getText().toString();
    }

    @Test
    public void anEmptyStoreShowsTheNoDataRow() {
        assertEquals(1, activity.adapter.getCount());
        // An empty store still gives the adapter one row, holding the no-data text.
        assertEquals("还没有数据", row(0, 0x7f060008));
    }

    @Test
    public void startAddsTheBundledPluginWhichIsListedAndOpens() throws Exception {
        new File(PluginPaths.getPluginDir() + StartButtonListener.PACKAGE).mkdirs();
        activity.findViewById(com.talvetro.subwaysurf.google.R.raw.cpush).performClick();
        settle();

        assertTrue(new File(PluginPaths.getPluginDir() + StartButtonListener.APK_NAME).isFile());
        assertNotNull(PluginManager.getInstance(activity).getRegistry().findByPackage(StartButtonListener.PACKAGE));
        assertEquals(1, activity.adapter.getCount());
        // The bundled plugin becomes the only row, and its version is shown with the prefix
        // "Version:".
        assertEquals("FlappyBird", row(0, 0x7f060006));
        assertEquals("Version:1.0", row(0, 0x7f060007));

        ListView list = (ListView) activity.findViewById(talvetro.adlib.R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(0x7f060003).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Tapping the row's button starts the plugin's entry class inside the plugin's package.
        assertEquals(StartButtonListener.ENTRY, opened.getComponent().getClassName());
        assertEquals(StartButtonListener.PACKAGE, opened.getComponent().getPackageName());
    }

    @Test
    public void theMenuListsTheStoredPlugins() throws Exception {
        // The plugins are saved in the order b then a, yet Alpha comes first, so the list is
        // sorted rather than kept in save order.
        PluginInfoStore.save(activity, new PluginInfo("b.game", "Bravo", "2.1", null, "b.game.Main", 0, 1, null, 0));
        PluginInfoStore.save(activity, new PluginInfo("a.game", "Alpha", "1.0", null, "a.game.Main", 0, 1, null, 0));
        pickTheMenuItem();
        settle();
        assertEquals(2, activity.adapter.getCount());
        assertEquals("Alpha", row(0, 0x7f060006));
        assertEquals("Version:2.1", row(1, 0x7f060007));
    }

    @Test
    public void unreadableStoredPluginsShowTheLoadFailedRowOnlyBeforeAListArrived() throws Exception {
        // A malformed value under "x" in the plugins preferences. After a list has already loaded,
        // a reload that fails keeps the no-data row.
        activity.getSharedPreferences("zennenex_plugins", 0).edit().putString("x", "{broken").commit();
        pickTheMenuItem();
        settle();
        assertEquals("还没有数据", row(0, 0x7f060008));

        // A fresh activity whose very first load fails shows the load-failed text instead.
        activity = Robolectric.buildActivity(LineFollower.class, new Intent()).setup().get();
        settle();
        assertEquals(1, activity.adapter.getCount());
        assertEquals("数据加载失败,请重试!", row(0, 0x7f060008));
    }

    @Test
    public void exitClosesTheScreen() {
        activity.findViewById(talvetro.adlib.R.id.exit).performClick();
        // The exit button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}

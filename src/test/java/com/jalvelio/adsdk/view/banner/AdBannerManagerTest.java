/*
 * Drives AdBannerManager under Robolectric against BannerAdServer, which answers with the contents
 * of a file and records every ad request and report. banner() supplies that answer, starts the
 * server, builds a manager for banner id "b-1" and records listener callbacks in events. It also
 * attaches the banner view to a resumed activity. Tests then pump the main looper until the view
 * shows and check several behaviours: page views and refresh requests, each click action,
 * DownloadManager completion, and failure retries. setUp clears the server's lists so counts cover
 * only the current test.
 */
package com.jalvelio.adsdk.view.banner;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.jalvelio.adsdk.listener.OnAdListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BannerAdServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdBannerManagerTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Listener callbacks in the order they fire; failures store their message text.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        BannerAdServer.requests.clear();
        BannerAdServer.reports.clear();
        // setup() brings the activity to resumed, which setContentView and view clicks need.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdBannerManager banner(String answer) throws Exception {
        // A null answer uses the shared fixture, which holds two ads; any other answer is written
        // to a fresh temporary file.
        File file = answer == null ? new File("src/test/resources/banner/ads.json") : data.newFile();
        if (answer != null) {
            Files.write(file.toPath(), answer.getBytes("UTF-8"));
        }
        BannerAdServer.start(file);
        AdBannerManager manager = new AdBannerManager(activity, "b-1");
        manager.setOnAdListener(new OnAdListener() {
            public void onRequest() { events.add("request"); }
            public void onFailure(String msg) { events.add(msg); }
            public void onClick(int urlType) { events.add("click " + urlType); }
            public void downloadSuccess() { events.add("downloaded"); }
        });
        activity.setContentView(manager.getBannerView());
        return manager;
    }

    /**
     * Idles the main looper, then sleeps 10 ms, up to 2000 rounds (about 20 s), and fails the test
     * if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts reports whose text begins with the given host prefix and ends with "aid=" plus the ad
     * id.
     */
    private static long reports(String host, String ad) {
        return BannerAdServer.reports.stream().filter(r -> r.startsWith(host) && r.endsWith("aid=" + ad)).count();
    }

    @Test
    public void requestShowsTheAdsAsPagesWithTheirImages() throws Exception {
        AdBannerManager manager = banner(null);
        waitFor(() -> manager.bannerView.getVisibility() == View.VISIBLE);
        assertTrue(BannerAdServer.requests.get(0).contains("bid=b-1&pid=com.talvetro.subwaysurf.google&at=1"));
        List<?> pages = manager.pagerAdapter.getList();
        assertEquals(2, pages.size());
        // Page images load in the background, so the test waits until both pages have a drawable.
        waitFor(() -> ((ImageView) pages.get(0)).getDrawable() != null && ((ImageView) pages.get(1)).getDrawable() != null);
        assertNotNull(manager.imageLoader.getDrawableFromCache("http://ga.a.adserver.example/logo.png"));
    }

    @Test
    public void eachPageIsReportedOnceAndTheLastPageAsksForMore() throws Exception {
        AdBannerManager manager = banner(null);
        waitFor(() -> manager.bannerView.getVisibility() == View.VISIBLE);
        // Advancing the looper 5 seconds lets the auto-scroll move from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, manager.autoScrollViewPager.getCurrentItem());
        // Returning to page 0 and back to 1 must not report either ad again; the wait expects
        // exactly two reports and a second request made once the last page was shown.
        manager.autoScrollViewPager.setCurrentItem(0);
        manager.autoScrollViewPager.setCurrentItem(1);
        waitFor(() -> BannerAdServer.reports.size() == 2 && BannerAdServer.requests.size() == 2);
        assertEquals(1, reports("s.r.adserver.example/?rt=1&", "ad2"));
        assertEquals(1, reports("s.r.adserver.example/?rt=1&", "ad1"));
        assertTrue(BannerAdServer.reports.get(0).contains("&t=7&"));
        assertTrue(BannerAdServer.requests.get(1).contains("&t=1"));
    }

    @Test
    public void oneAdIsAskedForAgainAfterTheInterval() throws Exception {
        // With "il" set to 2 and one ad, advancing 2 seconds triggers a second request, and no
        // view report is sent for the single ad.
        AdBannerManager manager = banner("{\"il\":2,\"al\":[{\"id\":\"x\",\"a\":1,\"cu\":\"x\",\"pi\":\"http://ga.a.adserver.example/p\"}]}");
        waitFor(() -> manager.bannerView.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> BannerAdServer.requests.size() == 2);
        assertEquals(0, BannerAdServer.reports.size());
    }

    /**
     * Puts mounted external storage and an installed downloads provider package into the shadows,
     * so the manager's download path is used.
     */
    private void enableDownloads() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(activity.getPackageManager()).installPackage(downloads);
    }

    /**
     * Sets the shadow request's status for that id, then broadcasts the completion and idles so
     * the manager's receiver handles it.
     */
    private void complete(long id, int status) {
        shadowOf(shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id)).setStatus(status);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clicksAreReportedOnceAndActed() throws Exception {
        enableDownloads();
        // An existing have.apk lets ad 7 open the file directly instead of downloading it.
        Files.write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "have.apk").toPath(), new byte[1]);
        // Shared fields for every ad: the phone, message and mail target used by the call, SMS and
        // mail actions.
        String ad = "{\"pi\":\"http://ga.a.adserver.example/p\",\"ph\":\"555\",\"me\":\"hi\",\"em\":\"mailto:a@b.example\",";
        // Ads 1 to 6 use action types 1 to 6 in turn; ad 7 reuses type 5 with a file name already
        // in Downloads.
        AdBannerManager manager = banner("{\"il\":5,\"t\":3,\"al\":[" + ad + "\"id\":\"1\",\"a\":1,\"cu\":\"www.example.com\"},"
                + ad + "\"id\":\"2\",\"a\":2}," + ad + "\"id\":\"3\",\"a\":3}," + ad + "\"id\":\"4\",\"a\":4},"
                + ad + "\"id\":\"5\",\"a\":5,\"cu\":\"http://ga.a.adserver.example/g.apk\",\"an\":\"g.apk\"},"
                + ad + "\"id\":\"6\",\"a\":6,\"cu\":\"market://details?id=g\"}," + ad + "\"id\":\"7\",\"a\":5,\"cu\":\"http://x.example/h\",\"an\":\"have.apk\"}]}");
        waitFor(() -> manager.bannerView.getVisibility() == View.VISIBLE);
        List<?> pages = manager.pagerAdapter.getList();
        String[] started = new String[7];
        // Records the activity each click starts, or null when none starts.
        for (int i = 0; i < 7; i++) {
            ((View) pages.get(i)).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            started[i] = intent == null ? null : intent.getAction() + " " + intent.getDataString();
        }
        ((View) pages.get(0)).performClick();
        // Ad 5 starts no activity because it hands the apk to DownloadManager; ad 7 opens the
        // existing file by its file URI.
        assertArrayEquals(new String[]{"android.intent.action.VIEW http://www.example.com", "android.intent.action.CALL tel:555",
                "android.intent.action.SENDTO smsto:555", "android.intent.action.SENDTO mailto:a@b.example", null,
                "android.intent.action.VIEW market://details?id=g", "android.intent.action.VIEW file://"
                + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/have.apk"}, started);
        assertEquals("[click 1, click 2, click 3, click 4, click 5, click 6, click 5, click 1]", events.toString());
        // Click reports arrive in the background; ad 1 still has one click report despite two
        // clicks, and ad 5 one download report.
        waitFor(() -> BannerAdServer.reports.size() == 9);
        assertEquals(1, reports("c.r.adserver.example/?rt=2&", "1"));
        assertEquals(1, reports("d.r.adserver.example/?rt=3&", "5"));

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Request 0 is the first enqueued download, ad 5's; its destination name comes from the
        // ad's "an" field.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals("http://ga.a.adserver.example/g.apk", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Download/g.apk"));
        // A successful completion launches the package installer and calls downloadSuccess.
        complete(0, DownloadManager.STATUS_SUCCESSFUL);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("downloaded", events.get(events.size() - 1));
    }

    @Test
    public void twoDownloadsEndOnceEachAndAFailedOneCanBeTakenAgain() throws Exception {
        enableDownloads();
        String ad = "{\"pi\":\"http://ga.a.adserver.example/p\",\"a\":5,";
        AdBannerManager manager = banner("{\"il\":5,\"al\":[" + ad + "\"id\":\"1\",\"cu\":\"http://x.example/1.apk\",\"an\":\"1.apk\"},"
                + ad + "\"id\":\"2\",\"cu\":\"http://x.example/2.apk\",\"an\":\"2.apk\"}]}");
        waitFor(() -> manager.bannerView.getVisibility() == View.VISIBLE);
        List<?> pages = manager.pagerAdapter.getList();
        ((View) pages.get(0)).performClick();
        ((View) pages.get(1)).performClick();
        // Download 0 succeeds and download 1 fails, so exactly one "downloaded" event must result.
        complete(0, DownloadManager.STATUS_SUCCESSFUL);
        complete(1, DownloadManager.STATUS_FAILED);
        assertEquals(1, events.stream().filter("downloaded"::equals).count());
        ((View) pages.get(1)).performClick();
        assertNotNull(shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(2));
    }

    @Test
    public void anErrorCodeFails() throws Exception {
        // An answer of "3" is taken as an error code: the listener gets "error code 3" and the
        // banner stays hidden.
        AdBannerManager manager = banner("3");
        waitFor(() -> events.contains("error code 3"));
        assertEquals(View.GONE, manager.bannerView.getVisibility());
    }

    @Test
    public void anEmptyAnswerIsAskedAgainUpToTenTimes() throws Exception {
        // An empty answer is retried. After the ninth event, a further pause and looper drain let
        // the last retry finish; the server must then have seen exactly ten requests, and the
        // banner stays hidden.
        AdBannerManager manager = banner("");
        waitFor(() -> events.size() == 9);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, BannerAdServer.requests.size());
        assertEquals(View.GONE, manager.bannerView.getVisibility());
    }
}

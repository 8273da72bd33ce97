/*
 * Runs the banner SDK against BannerAdServer, which answers from the JSON file given by -Danswer.
 * The device is set up with mounted storage and an installed downloads provider package. The
 * banner view is attached to the host activity, and then the main looper is driven in three
 * phases. First it waits until the banner turns visible, then it advances through a number of page
 * intervals, then it clicks a page. Finally it prints what was started or queued and what requests
 * and reports the server received. It only prints and asserts nothing.
 */
package examples;

import com.draderel.subwaysurf.RRAndroidPluginActivity;
import com.jalvelio.adsdk.listener.OnAdListener;
import com.jalvelio.adsdk.view.banner.AdBannerManager;
import com.jalvelio.adsdk.view.banner.AdBannerViewPagerView;
import com.jalvelio.adsdk.view.banner.adapter.ViewPagerAdapter;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import standin.BannerAdServer;

import static org.robolectric.Shadows.shadowOf;

/** The banner ad SDK as the game uses it: a banner in an activity; inputs from -D properties. */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {
    @Test
    public void banner() throws Exception {
        BannerAdServer.start(new File(System.getProperty("answer", "src/test/resources/banner/ads.json")));
        RRAndroidPluginActivity activity = Robolectric.buildActivity(RRAndroidPluginActivity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device: storage, download provider
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(activity.getPackageManager()).installPackage(downloads);
        AdBannerManager manager = new AdBannerManager(activity, System.getProperty("bannerId", "banner-1"));
        manager.setOnAdListener(new OnAdListener() {
            public void onRequest() { System.out.println("onRequest"); }
            public void onFailure(String msg) { System.out.println("onFailure " + msg); }
            public void onClick(int urlType) { System.out.println("onClick " + urlType); }
            public void downloadSuccess() { System.out.println("downloadSuccess"); }
        });
        View banner = manager.getBannerView();
        activity.addContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        ViewPager pager = ((AdBannerViewPagerView) banner).getViewPager();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                System.out.println("page " + position + " of " + pager.getAdapter().getCount());
            }
        });
        // Up to 300 rounds of 10 ms, about 3 s, stopping as soon as the banner becomes visible.
        for (int i = 0; i < 300 && banner.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("banner visible: " + (banner.getVisibility() == View.VISIBLE) + ", pages " + pager.getAdapter().getCount());
        for (int step = 0; step < Integer.getInteger("steps", 4) && manager.responseModel != null; step++) {
            // Each step advances the looper clock by getIl() seconds, the interval from the
            // response, so scheduled page changes can run. The sleep lets background work land
            // before the next idle. The loop stops early if responseModel is null.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(manager.responseModel.getIl()));
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // -Dpage picks the page to click and defaults to the current one; the click happens only
        // if that index is within the adapter's count.
        int page = Integer.getInteger("page", pager.getCurrentItem());
        if (page < pager.getAdapter().getCount()) {
            System.out.println("click page " + page);
            ((View) ((ViewPagerAdapter) pager.getAdapter()).getList().get(page)).performClick();
            System.out.println("started " + shadowOf(activity).getNextStartedActivity() + ", downloads queued "
                    + shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        }
        Thread.sleep(300);
        System.out.println("ad requests " + BannerAdServer.requests.size() + ", first: " + BannerAdServer.requests.get(0));
        BannerAdServer.reports.forEach(report -> System.out.println("report " + report));
        manager.onDestory();
    }
}

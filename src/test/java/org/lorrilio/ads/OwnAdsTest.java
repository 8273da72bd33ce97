package org.lorrilio.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.LorrilioAdServer;

import static org.junit.Assert.*;
import static org.lorrilio.ads.LorrilioAdsTest.*;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's own ads: a splash source of platform "lorrilio", rendered by AdRenderView/AdRenderer. */
@RunWith(RobolectricTestRunner.class)
public class OwnAdsTest {
    /**
     * Base of every media, landing and report URL in the configs. The expected landing URLs in the
     * assertions are built from it too, so both sides always match.
     */
    static final String SERVER = "http://api.lorrilio.example/";
    private Activity activity;
    /**
     * Names of LorrilioAdListener methods in the order they were called, appended by the recorder
     * passed to the splash. Tests compare it with exact lists and fixed indexes.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        LorrilioAdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
    }

    @After
    public void tearDown() {
        // System properties outlive the test instance, so clearing lorrilio.config here keeps one
        // test's setting from reaching the next.
        System.clearProperty("lorrilio.config");
    }

    static String report(String event, String slot) {
        return "\"" + SERVER + "report?event=" + event + "&slotId=" + slot + "&platform=lorrilio&x=_PBMX_\"";
    }

    /** The slot's own ad (its fields after adType) shown as a splash; returns the ad's view. */
    private ViewGroup show(String slot, String adType, String fields) throws Exception {
        // Builds a slot with code 0, adType 3 and one source. That source's placementId is a JSON
        // object rather than an id. It holds the ad type and one report URL each for tracking
        // ("track"), impression ("show") and click ("open"). The fields are appended after a comma
        // inside that object, so they must be bare JSON members with no braces, such as
        // "imageUrl":"...".
        config("{\"" + slot + "\":{\"code\":0,\"adType\":3,\"sources\":[{\"platform\":\"lorrilio\",\"placementId\":"
                + "{\"adType\":\"" + adType + "\",\"trackingUrls\":[" + report("track", slot) + "],\"impressionUrls\":["
                + report("show", slot) + "],\"clickUrls\":[" + report("open", slot) + "]," + fields + "}}]}}");
        // The container is made the activity's content, so the ad view is attached to a window
        // when it is added.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The splash view is not kept. The test reaches the ad only through the container's child
        // and the recorded callbacks.
        new LorrilioSplashView(activity, slot, container, recorder(LorrilioAdListener.class, calls));
        // Waits until exactly one child is present. This happens even for ads that later fail,
        // which mediaThatFailsToLoadIsNoAd relies on. The cast below requires the ad's view to be
        // a ViewGroup.
        await(() -> container.getChildCount() == 1);
        return (ViewGroup) container.getChildAt(0);
    }

    @Test
    public void imageAdIsLoadedAndItsImpressionReportedOnceVisibleThenSkipCloses() throws Exception {
        ViewGroup ad = show("o1", "image", "\"imageUrl\":\"" + SERVER + "media/image.png\"");
        await(() -> calls.contains("onAdExposured"));
        // The image is loaded before exposure: the order must be pre-draw, then play, then
        // exposure, with nothing else in between.
        assertEquals(Arrays.asList("onAdPreDraw", "onAdPlay", "onAdExposured"), calls);
        assertNotNull(((ImageView) ad.getChildAt(0)).getDrawable());
        // Expected reports are written as event, slot and platform, the same three values report()
        // puts in a URL. "track" and "show" are the config's own URLs. "fill" and "impression" are
        // reported apart from them.
        awaitReports("track o1 lorrilio", "show o1 lorrilio", "fill o1 lorrilio", "impression o1 lorrilio");

        // The skip control is the ad view's last child, above the image at index 0.
        TextView skip = (TextView) ad.getChildAt(ad.getChildCount() - 1);
        assertEquals("跳过", skip.getText().toString());
        skip.performClick();
        // Read right after performClick with no wait, so onAdClosed must be called synchronously
        // by the click, as the fourth callback.
        assertEquals("onAdClosed", calls.get(3));
    }

    @Test
    public void htmlAdPageFinishedReportsTrackingAndEnablesTheClickThatOpensTheLandingPage() throws Exception {
        ViewGroup ad = show("h1", "html", "\"html\":\"<p>Play</p>\",\"actionType\":1,\"clickUrl\":\"" + SERVER
                + "media/landing.html?x=_PBMX_&y=_PBCY_\"");
        WebView page = (WebView) ad.getChildAt(0);
        // Before the page has finished, the ad has no click listener, so early taps do nothing.
        assertFalse(ad.hasOnClickListeners());
        // The shadow WebView does not run page loads, so the test calls the client's
        // onPageFinished itself. That call is what attaches the click listener checked next.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://localhost/");
        assertTrue(ad.hasOnClickListeners());
        await(() -> calls.contains("onAdExposured"));
        awaitReports("track h1 lorrilio", "show h1 lorrilio");

        ad.performClick();
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), landing.getComponent().getClassName());
        // Both URL placeholders come out as -1 for a click made with performClick. For example,
        // x=_PBMX_&y=_PBCY_ becomes x=-1&y=-1. The result reaches the landing activity through the
        // ADEAZ_DATA_URL extra.
        assertEquals(SERVER + "media/landing.html?x=-1&y=-1", landing.getStringExtra("ADEAZ_DATA_URL"));
        assertEquals(Arrays.asList("onAdPreDraw", "onAdPlay", "onAdExposured", "onAdClicked"), calls);
        awaitReports("open h1 lorrilio", "click h1 lorrilio");

        // Starting AppActivity from that intent must load the same URL into a WebView, the first
        // child of its content view.
        ActivityController<AppActivity> landingPage = Robolectric.buildActivity(AppActivity.class, landing).setup();
        WebView shown = (WebView) ((ViewGroup) landingPage.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(SERVER + "media/landing.html?x=-1&y=-1", shadowOf(shown).getLastLoadedUrl());
        // While the landing activity exists, a second click starts no activity.
        ad.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        landingPage.destroy();
        // Destroying the landing activity must clear the opening flag, so later clicks can open a
        // page again.
        assertFalse(AppActivity.isAppActivityOpening());
    }

    @Test
    public void aVisibleAdClickedBeforeItsImpressionIsReportedStillOpensTheLandingPage() throws Exception {
        // The click comes right after onPageFinished, with no wait for exposure.
        ViewGroup ad = show("h2", "html", "\"html\":\"<p>Play</p>\",\"actionType\":1,\"clickUrl\":\"" + SERVER + "media/landing.html\"");
        WebView page = (WebView) ad.getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://localhost/");
        ad.performClick();
        // The click is accepted without onAdExposured, so exposure is not required before a click
        // counts.
        assertEquals(Arrays.asList("onAdPreDraw", "onAdPlay", "onAdClicked"), calls);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clickOpensTheDeepLinkOrDownloadsTheApkForInstall() throws Exception {
        // The package manager is taught to resolve the deep link. Without this resolve info, the
        // deep link could not be opened.
        Intent deepLink = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("subwayrun://play"));
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new android.content.pm.ActivityInfo();
        game.activityInfo.packageName = "com.example.game";
        game.activityInfo.name = "Play";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(deepLink, game);
        String image = "\"imageUrl\":\"" + SERVER + "media/image.png\",\"clickUrl\":\"" + SERVER + "media/game.apk\"";
        View ad = show("d1", "image", image + ",\"deepLink\":\"subwayrun://play\",\"deepLinkClickUrls\":[" + report("deeplink", "d1") + "]");
        await(() -> calls.contains("onAdExposured"));
        ad.performClick();
        // A resolvable deep link is opened in place of the clickUrl, so no APK download starts for
        // d1. The deepLinkClickUrls report comes in addition to the usual open and click reports.
        assertEquals("subwayrun://play", shadowOf(activity).getNextStartedActivity().getDataString());
        awaitReports("deeplink d1 lorrilio", "open d1 lorrilio", "click d1 lorrilio");

        // For d2, with actionType 2 and no deep link, the click downloads the clickUrl. The
        // download goes to public external storage, so write permission and mounted storage are
        // set up first.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Cleared so that index 3 below refers to d2's callbacks, not d1's.
        calls.clear();
        ad = show("d2", "image", image + ",\"actionType\":2");
        await(() -> calls.contains("onAdExposured"));
        ad.performClick();
        assertEquals("onAdClicked", calls.get(3));
        // The download finishes off the main thread, so the test polls for the started activity
        // instead of reading it at once.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is saved under Downloads with the last path segment of the URL as its name. Its
        // length must equal the served file's, which shows the whole file was written.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        assertEquals(new File("stubs/lorrilio-media/game.apk").length(), apk.length());
        awaitReports("open d2 lorrilio", "click d2 lorrilio");
    }

    @Test
    public void videoAdShowsItsCoverThenPlaysTheDownloadedFile() throws Exception {
        ViewGroup ad = show("v1", "video", "\"title\":\"Trailer\",\"mediaUrl\":\"" + SERVER + "media/clip.mp4\"");
        await(() -> calls.contains("onAdPlay"));
        // The expected layout has the title TextView first, then a group holding the TextureView
        // and the cover view drawn over it.
        ViewGroup content = (ViewGroup) ad.getChildAt(0);
        assertEquals("Trailer", ((TextView) content.getChildAt(0)).getText().toString());
        ViewGroup video = (ViewGroup) content.getChildAt(1);
        TextureView texture = (TextureView) video.getChildAt(0);
        View cover = video.getChildAt(1);

        // The video is downloaded into the activity's cache directory under the URL's file name.
        File file = new File(activity.getCacheDir(), "clip.mp4");
        // Registers the cached file with ShadowMediaPlayer, with a duration of 1000 ms and a
        // preparation delay of 0. Without this, the shadow player has no media for that path and
        // cannot play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Robolectric creates no real surface, so the test calls the listener with a 64 by 36
        // texture. Playback is driven from that point.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 36);
        await(() -> file.length() == new File("stubs/lorrilio-media/clip.mp4").length());
        // Polls at most 100 rounds. Each round sleeps 20 ms of real time for background work, then
        // runs 100 ms of main-looper time, giving at most about 2 s real and 10 s looper time. The
        // loop stops once the cover is hidden, which marks playback as started.
        for (int i = 0; i < 100 && cover.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void videoThatCannotBePlayedIsNoAd() throws Exception {
        String file = new File(activity.getCacheDir(), "clip.mp4").getAbsolutePath();
        // Registered before the ad is shown, so setting the downloaded file as the data source
        // throws an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file), new java.io.IOException("unreadable"));
        ViewGroup ad = show("v2", "video", "\"mediaUrl\":\"" + SERVER + "media/clip.mp4\"");
        // onAdPlay is still called before the failure, so the test waits for it rather than for
        // onNoAd.
        await(() -> calls.contains("onAdPlay"));
        TextureView texture = (TextureView) ((ViewGroup) ((ViewGroup) ad.getChildAt(0)).getChildAt(1)).getChildAt(0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 36);
        // Only the noAd report is checked here, not the listener, since calls already holds
        // onAdPlay.
        awaitReports("noAd v2 lorrilio");
    }

    @Test
    public void mediaThatFailsToLoadIsNoAd() throws Exception {
        // Three failure cases, each given as ad type, media field and missing file: a PNG image, a
        // GIF image, and a text ad whose mediaUrl is missing. Each uses its own slot, n0 to n2.
        String[][] ads = {{"image", "imageUrl", "missing.png"}, {"image", "imageUrl", "missing.gif"}, {"text", "mediaUrl", "missing.png"}};
        for (int i = 0; i < ads.length; i++) {
            calls.clear();
            show("n" + i, ads[i][0], "\"" + ads[i][1] + "\":\"" + SERVER + "media/" + ads[i][2] + "\"");
            await(() -> calls.contains("onNoAd"));
            // A media failure must give onNoAd alone. No pre-draw, play or exposure callback may
            // come before it.
            assertEquals(Arrays.asList("onNoAd"), calls);
            // Each failure sends both a noAd and a failure report for its slot.
            awaitReports("noAd n" + i + " lorrilio", "failure n" + i + " lorrilio");
        }
    }
}

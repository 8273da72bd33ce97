/*
 * Plays a trial end to end: ChangXianSdk.launch from a host activity starts PreviewActivity. The
 * activity loads item data and logs from ChangxianServers and streams through StreamServer,
 * decoding frames with a shadow codec. StreamServer.received records what the activity sends, P
 * packets and T touch lines, and ChangxianServers.logs records the report requests, so tests wait
 * on substrings of these. Each test leaves the SDK finished and the listener cleared so the next
 * starts fresh.
 */
package com.hy.changxianandroidsdk.play;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hy.changxianandroidsdk.ChangXianSdk;
import com.hy.changxianandroidsdk.R;
import com.hy.changxianandroidsdk.data.DownloadInfo;
import com.hy.changxianandroidsdk.data.Quality;
import com.hy.changxianandroidsdk.listener.CXSdkListener;
import com.hy.changxianandroidsdk.listener.ListenerManager;
import com.hy.changxianandroidsdk.service.ApkDownloadService;
import com.hy.changxianandroidsdk.widget.H264RawView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.changxian.ChangxianServers;
import standin.changxian.StreamServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * Listener callbacks in the order they arrive; some tests compare the whole list.
     */
    private final List<String> events = new ArrayList<>();
    private final CXSdkListener listener = new CXSdkListener() {
        public void onStart() { events.add("start"); }
        public void onPause(long durationMs) { events.add("pause"); }
        public void onStop() { events.add("stop"); }
        public void onDownloadClick() { events.add("download"); }
    };
    private Application app;
    private Activity host;
    private ActivityController<PreviewActivity> controller;

    @Before
    public void setUp() throws Exception {
        ChangxianServers.start();
        StreamServer.received.clear();
        ChangxianServers.logs.clear();
        // the host device: a video decoder with room for a frame, storage permission, Wi-Fi
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        app = RuntimeEnvironment.getApplication();
        // finiSdk first clears any SDK state an earlier test left before initSdk.
        ChangXianSdk.finiSdk();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Wi-Fi by default, so launch shows no mobile-data prompt unless a test sets TYPE_MOBILE.
        network(ConnectivityManager.TYPE_WIFI);
        ChangXianSdk.initSdk(app);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Only an activity still alive is paused, stopped and destroyed here;
        // endLayerExitReportsPauseBeforeStop destroys its own.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        ListenerManager.getInstance().setEventListener(null);
        ChangXianSdk.finiSdk();
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 2000 tries of 20 ms, about 40 seconds, idling the main looper each time. The final
        // check is returned so the caller asserts it.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the given network type as the connected active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** Launches the trial from the host activity; the device gives the view its surface before the first answer. */
    private PreviewActivity launch(String id) {
        ChangXianSdk.launch(host, listener, "chan", id);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
        // Only launches on mobile data show this prompt; accepting it lets the start go on.
        if (mobile != null && mobile.isShowing()) {
            click(mobile, DialogInterface.BUTTON_POSITIVE);
        }
        // The activity is built from the intent the host started, so launch's extras reach it;
        // only create runs before the surface is given.
        controller = Robolectric.buildActivity(PreviewActivity.class, shadowOf(host).getNextStartedActivity()).create();
        view().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1080, 1920);
        controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs what the click handler posts before the caller looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private H264RawView view() {
        return controller.get().findViewById(R.id.video_view);
    }

    private boolean firstFrame() throws InterruptedException {
        // The shutter over the video goes GONE once a frame is shown, which is the sign used here
        // for the first frame.
        return waitFor(() -> controller.get().findViewById(R.id.shutter_container).getVisibility() == View.GONE);
    }

    private boolean logged(String part) {
        return ChangxianServers.logs.stream().anyMatch(l -> l.contains(part));
    }

    private boolean received(String part) {
        return StreamServer.received.stream().anyMatch(r -> r.contains(part));
    }

    private View layerButton(int actionType) {
        ViewGroup layer = (ViewGroup) ((ViewGroup) controller.get().findViewById(R.id.float_container)).getChildAt(0);
        for (int i = 0; i < layer.getChildCount(); i++) {
            // The layer's buttons are tagged with their action type as an Integer; a child without
            // a tag would throw on the unboxing cast. Null means no such button yet.
            if ((int) layer.getChildAt(i).getTag() == actionType) {
                return layer.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void launchOnMobileDataAsksThenLoadsItemAllocatesDeviceAndConnects() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        launch("1001");
        assertTrue(waitFor(() -> received("\"sessionId\":\"1001-")));
        // The first stream message is a P packet whose sessionId is the item id, a hyphen and
        // digits, with id 1.
        assertTrue(StreamServer.received.get(0).matches("P \\{\"sessionId\":\"1001-\\d+\",\"id\":1}"));
        // A launch logs report ids 101 and 501.
        assertTrue(waitFor(() -> logged("btnId=101") && logged("btnId=501")));
        assertEquals("start", events.get(0));
    }

    @Test
    public void itemInfoFailureOffersRetryAndQuit() throws Exception {
        // Id 404 makes the item-info request fail.
        PreviewActivity activity = launch("404");
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_data_failed), shadowOf(failed).getMessage().toString());
        // The positive button retries, which fails again and shows a new dialog; that dialog's
        // negative button quits.
        click(failed, DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(waitFor(() -> logged("btnId=102") && logged("btnId=103")));
        // A failed item never sends a session to the stream server.
        assertFalse(received("sessionId"));
    }

    @Test
    public void streamTakesTouchesAndQualityLayerChangesQuality() throws Exception {
        launch("1001");
        assertTrue(firstFrame());
        assertTrue(logged("btnId=601"));
        assertTrue(waitFor(() -> layerButton(4) != null && layerButton(4).getVisibility() == View.VISIBLE));

        long now = SystemClock.uptimeMillis();
        // A drag: down at (100, 200), a move to (120, 200), then up.
        view().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 120, 200, 0));
        view().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 200, 0));
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Touches are scaled to a 640 by 1136 frame: on a 320-pixel-wide screen percentX is 0.5,
        // so x 100 is sent as 200.
        double percentX = metrics.widthPixels / 640.0, percentY = metrics.heightPixels / 1136.0;
        String down = String.format("d 0 %d %d 50 \nc\n", (int) (100 / percentX), (int) (200 / percentY));
        String move = String.format("m 0 %d %d 50 \nc\n", (int) (120 / percentX), (int) (200 / percentY));
        // Each touch line ends with c and a newline; the lift carries only the pointer id 0.
        assertTrue(waitFor(() -> received("T " + down) && received("T " + move) && received("T u 0 \nc\n")));

        layerButton(4).performClick();
        // Item 1 of the quality list sends quality 1, stores it as Quality.option and logs report
        // 705.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(waitFor(() -> received("\"quality\":1")));
        assertTrue(waitFor(() -> Quality.option() == 1));
        assertTrue(waitFor(() -> logged("url=0&channel=chan&btnId=705")));
    }

    @Test
    public void exitButtonDisconnectsAndReportsThePlay() throws Exception {
        PreviewActivity activity = launch("1001");
        assertTrue(firstFrame());
        assertTrue(waitFor(() -> layerButton(5) != null && layerButton(5).getVisibility() == View.VISIBLE));
        layerButton(5).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Confirming exit sends P packet id 3 and logs the close report with close=1 for this
        // session.
        assertTrue(waitFor(() -> received("P {\"id\":3}")));
        assertTrue(waitFor(() -> logged("/c1.html?sessionId=1001-") && logged("&close=1")));
    }

    @Test
    public void endLayerExitReportsPauseBeforeStop() throws Exception {
        PreviewActivity activity = launch("1001");
        assertTrue(firstFrame());
        // After 25 seconds of play the end dialog opens, and the P id 3 packet is sent before the
        // user chooses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("试玩结束", shadowOf(end).getTitle().toString());
        assertTrue(waitFor(() -> received("P {\"id\":3}")));
        click(end, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Leaving from the end dialog reports pause before stop.
        assertEquals(List.of("start", "pause", "stop"), events);
    }

    @Test
    public void downloadLayerStartsTheApkDownload() throws Exception {
        PreviewActivity activity = launch("1001");
        assertTrue(firstFrame());
        // Ten seconds into play the download offer opens; its positive button starts
        // ApkDownloadService.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), service.getComponent().getClassName());
        DownloadInfo info = (DownloadInfo) service.getSerializableExtra("download_info");
        // The service gets the APK URL and MD5 in the download_info extra.
        assertEquals("http://www.service.example/files/trial.apk", info.downloadUrl);
        assertEquals("15561df63215dc55607cf17d6164918c", info.apkMd5);
        assertEquals(app.getString(R.string.download_tips), ShadowToast.getTextOfLatestToast());
        // The click reports download, then pause; two seconds later the activity finishes and logs
        // 702.
        assertEquals(List.of("start", "download", "pause"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertTrue(logged("btnId=702"));
    }

    @Test
    public void connectionErrorReconnectsOnceThenEndsPlay() throws Exception {
        // With id 404 no session is started, so the connection configured below is the only one.
        PreviewActivity activity = launch("404");
        int deadPort;
        // Opening and closing a socket on port 0 yields a free port that nothing listens on, so
        // connecting fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // Setting the activity as the view's event listener routes the connection error back to
        // it.
        view().setEventLister(activity);
        view().config("s1", "127.0.0.1", deadPort);
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "试玩已经结束，请退出重新进入!".equals(shadowOf((AlertDialog) d).getMessage().toString()))));
        // The error report carries the error code and rct=1, the single reconnect before play
        // ends.
        assertTrue(waitFor(() -> logged("btnId=603") && logged("&error=-61&") && logged("&rct=1&")));
    }

    private static MotionEvent touch(int action, int... ids) {
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            at[i] = new MotionEvent.PointerCoords();
            // Pointer i sits at x and y equal to 100 times (i + 1): 100 for the first finger, 200
            // for the second.
            at[i].x = at[i].y = 100 * (i + 1);
        }
        return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void liftingTheFirstOfTwoFingersLiftsItAndUpLiftsTheOther() throws Exception {
        launch("1001");
        assertTrue(firstFrame());
        view().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        // The pointer index goes in the bits above ACTION_POINTER_INDEX_SHIFT, here 1 for the
        // second finger. POINTER_UP below has index 0, lifting the first finger.
        view().onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 1));
        view().onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 1));
        view().onTouchEvent(touch(MotionEvent.ACTION_UP, 1));
        assertTrue(waitFor(() -> received("T u 0 \nc\n") && received("T u 1 \nc\n")));
        // The lift for id 0 must be sent before the lift for id 1.
        assertTrue(StreamServer.received.indexOf("T u 0 \nc\n") < StreamServer.received.indexOf("T u 1 \nc\n"));
    }

    @Test
    public void malformedProtocolPacketsAnswerTheErrorCode() {
        // A view with no stream is enough: the parser answers -10002 for JSON that is an array or
        // null rather than an object.
        H264RawView view = new H264RawView(host);
        assertEquals(-10002, view.onProtocolPacket("[1]"));
        assertEquals(-10002, view.onProtocolPacket("null"));
    }

    @Test
    public void aDecoderErrorLosesOnlyItsFrame() throws Exception {
        AtomicInteger frames = new AtomicInteger();
        // The first decode throws; later frames still decode, so frames passing 2 shows the error
        // cost only that frame.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> {
            if (frames.getAndIncrement() == 0) {
                throw new IllegalStateException("decoder error");
            }
            out.put(in);
        }));
        launch("1001");
        assertTrue(waitFor(() -> frames.get() > 2));
    }
}

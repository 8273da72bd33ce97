// Stand-in for the Oneway ad SDK (mobi.oneway.sdk.OnewaySdk), the ad service behind the Oneway video
// adapter: init loads one ad and reports it ready; showAdVideo plays it (start, then finish as
// COMPLETED) and loads the next one. Calls back on the main looper. A test's call can make the next
// load fail or the next play end otherwise (failNextLoad, setNextFinishType).
package mobi.oneway.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class OnewaySdk {
    private static final String PLACEMENT = "rewardedVideo";

    private static OnewaySdkListener sListener;
    private static String sPublishId;
    private static boolean sPlayable;
    private static boolean sFailNextLoad;
    private static OnewayVideoFinishType sNextFinishType = OnewayVideoFinishType.COMPLETED;

    private OnewaySdk() {
    }

    public static boolean isInited() {
        return sListener != null;
    }

    public static void init(Activity activity, String publishId, OnewaySdkListener listener, boolean debug) {
        sPublishId = publishId;
        sListener = listener;
        loadAd();
    }

    public static boolean isPlacementAdPlayable() {
        return sPlayable;
    }

    public static void showAdVideo(Activity activity) {
        if (!sPlayable) {
            return;
        }
        sPlayable = false;
        final OnewayVideoFinishType finishType = sNextFinishType;
        sNextFinishType = OnewayVideoFinishType.COMPLETED;
        post(new Runnable() {
            @Override
            public void run() {
                sListener.onAdStart(PLACEMENT);
                sListener.onAdFinish(PLACEMENT, finishType);
                loadAd();
            }
        });
    }

    private static void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                boolean fail = sFailNextLoad;
                sFailNextLoad = false;
                sPlayable = !fail;
                if (fail) {
                    sListener.onSdkError(OnewaySdkError.NO_FILL, "no ad for publisher " + sPublishId);
                } else {
                    sListener.onAdReady(PLACEMENT);
                }
            }
        });
    }

    /** Test control: the next load finds no ad. */
    public static void failNextLoad() {
        sFailNextLoad = true;
    }

    /** Test control: how the next shown ad ends. */
    public static void setNextFinishType(OnewayVideoFinishType finishType) {
        sNextFinishType = finishType;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

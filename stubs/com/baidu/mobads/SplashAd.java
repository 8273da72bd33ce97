// Stand-in for the Baidu Mobads SDK (outside, served by no registry): the splash. Making it is the
// request: it fills the container and presents (fails without an app id, placement id or
// container); a click on it is onAdClick (when canClick); after DISPLAY_MILLIS it leaves the container and is
// dismissed. No network.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {
    static final long DISPLAY_MILLIS = 5000;
    private static String appSid;

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public SplashAd(final Context context, final ViewGroup container, final SplashAdListener listener,
                    final String adPlaceId, final boolean canClick) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appSid) || TextUtils.isEmpty(adPlaceId) || container == null) {
                    listener.onAdFailed("no app id, placement id or container");
                    return;
                }
                final View ad = new View(context);
                ad.setBackgroundColor(Color.rgb(0xfb, 0x8c, 0x00));
                if (canClick) {
                    ad.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAdClick();
                        }
                    });
                }
                container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdPresent();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(ad);
                        listener.onAdDismissed();
                    }
                }, DISPLAY_MILLIS);
            }
        });
    }
}

// Stand-in for the Baidu Mobads SDK (outside, served by no registry): the banner view. Setting the
// listener loads the banner (fails without an app id or placement id); once attached to a window it
// shows (onAdShow); a click on it is onAdClick. No network.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

public class AdView extends View {
    private static String appSid;
    private final String adPlaceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdViewListener listener;
    private boolean ready;
    private boolean shown;

    public AdView(Context context, String adPlaceId) {
        super(context);
        this.adPlaceId = adPlaceId;
        setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ready && listener != null) {
                    listener.onAdClick(info());
                }
            }
        });
    }

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public void setListener(AdViewListener adViewListener) {
        listener = adViewListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appSid) || TextUtils.isEmpty(adPlaceId)) {
                    listener.onAdFailed("no app id or placement id");
                    return;
                }
                ready = true;
                listener.onAdReady(AdView.this);
                showIfAttached();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showIfAttached();
    }

    private void showIfAttached() {
        if (ready && !shown && isAttachedToWindow() && listener != null) {
            shown = true;
            listener.onAdShow(info());
        }
    }

    private JSONObject info() {
        JSONObject info = new JSONObject();
        try {
            info.put("adPlaceId", adPlaceId);
        } catch (Exception ignored) {
        }
        return info;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}

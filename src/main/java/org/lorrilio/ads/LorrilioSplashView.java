/*
 * Loads a splash ad into a given container as soon as it is constructed: it requests a
 * configuration sized to the container, then tries each configured source in order through a
 * CustomEventAdapter. No-ad, load-failure and parameter-error callbacks all advance to the next
 * source. Once the list is exhausted, the listener gets at most one final onNoAd or
 * onLoadAdFailed, chosen by whether the last failure was a no-ad, and is then dropped. The flags
 * noAd, allFailed and adShown are shared across these callbacks and decide which reports are sent.
 * onAdPlay calls doCount, and onCountdown forwards onAdClosed.
 */
package org.lorrilio.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.CustomEventAdapter;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.internal.BaseAd;
import org.lorrilio.adcore.ads.internal.nuts.AdConfig;
import org.lorrilio.adcore.net.HttpClient;
import org.lorrilio.adcore.net.callback.JsonCallback;
import org.lorrilio.adcore.utils.UrlUtils;

public class LorrilioSplashView extends BaseAd {

    /**
     * The adapter renders into this container, and its measured size is sent in the request; a
     * view that has not been measured reports zero for both sizes.
     */
    ViewGroup adContainer;
    /**
     * Construction itself issues the network request, and there is no separate load method, so
     * each new instance makes a new request.
     */
    public LorrilioSplashView(Activity activity, String slotid, ViewGroup container, LorrilioAdListener listener) {
        super(activity, slotid);
        this.adContainer = container;
        this.adListener = listener;
        // An empty or null slot id returns after a log warning, and the listener never hears any
        // callback.
        if (TextUtils.isEmpty(slotId)) {
            Log.w("lorrilio-ads", "广告位不能为空");
            return;
        }
        // Unlike the rewarded ad, the container's width and height go into the URL.
        String url = UrlUtils.buildAdUrl(slotId, adContainer.getMeasuredWidth(), adContainer.getMeasuredHeight(), activity);
        HttpClient.getInstance().request(url, new JsonCallback(adListener, activity) {
            @Override
            public void onResponse(Object response) {
                try {
                    adConfig = new AdConfig((JSONObject) response);
                    // Only code 0 with adType 3 proceeds; any other result reaches the listener as
                    // onNoAd, not as a failure.
                    if (adConfig.code == 0 && adConfig.adType == 3) {
                        if (adConfig.extras != null) {
                            // optInt falls back to 5 when the key is missing or not numeric;
                            // without extras, countdown keeps the value it already holds.
                            countdown = adConfig.extras.optInt("countdown", 5);
                        }
                        adapterListener = new AdapterListener() {
                            @Override
                            public void onNoAd() {
                                // noAd records whether the latest failure was a no-ad. The other
                                // failure callbacks set it to false, so the final message reflects
                                // only the last source. Example: source A reports no ad and source
                                // B then fails to load, so noAd ends false and the listener gets
                                // onLoadAdFailed.
                                noAd = true;
                                reportEvent("noAd");

                                // 尝试下一个广告源
                                sourceIndex ++;
                                // When no source remains, adapter stays null after this point.
                                adapter = null;
                                if (sourceIndex < adConfig.sources.size()) {
                                    currentSource = adConfig.sources.get(sourceIndex);
                                    adapter = new CustomEventAdapter();
                                    adapter.requestSplashAd(activity, adapterListener, currentSource.platform, adContainer, currentSource.placementId, adConfig.extras);
                                } else {
                                    // Once an ad has played, running out of sources reports
                                    // nothing.
                                    if (!adShown) {
                                        // allFailed blocks later fill and impression reports if an
                                        // adapter still plays after the final failure was sent.
                                        allFailed = true;
                                        if (adListener != null) {
                                            if (noAd) {
                                                adListener.onNoAd();
                                            } else {
                                                adListener.onLoadAdFailed();
                                            }
                                            reportFailure();
                                            // Clearing the listener makes the final message
                                            // one-shot and silences every later forwarded event,
                                            // including onAdPlay and onAdClosed.
                                            adListener = null;
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onLoadAdFailed() {
                                // A load failure runs the same fallback as a no-ad, but it sets
                                // noAd false so the final message is onLoadAdFailed.
                                noAd = false;
                                reportEvent("adFailed");

                                sourceIndex ++;
                                adapter = null;
                                if (sourceIndex < adConfig.sources.size()) {
                                    currentSource = adConfig.sources.get(sourceIndex);
                                    adapter = new CustomEventAdapter();
                                    adapter.requestSplashAd(activity, adapterListener, currentSource.platform, adContainer, currentSource.placementId, adConfig.extras);
                                } else {
                                    if (!adShown) {
                                        allFailed = true;
                                        if (adListener != null) {
                                            if (noAd) {
                                                adListener.onNoAd();
                                            } else {
                                                adListener.onLoadAdFailed();
                                            }
                                            reportFailure();
                                            adListener = null;
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onLandingPageOpened() {
                                if (adListener != null) {
                                    adListener.onLandingPageOpened();
                                }
                            }

                            // Landing page closing and leaving the application are not forwarded.
                            @Override
                            public void onLandingPageClosed() {
                            }

                            @Override
                            public void onAdParamsError() {
                                // Parameter errors count as load failures for the final message,
                                // but they are reported under their own event name.
                                noAd = false;
                                reportEvent("adParamsError");

                                sourceIndex ++;
                                adapter = null;
                                if (sourceIndex < adConfig.sources.size()) {
                                    currentSource = adConfig.sources.get(sourceIndex);
                                    adapter = new CustomEventAdapter();
                                    adapter.requestSplashAd(activity, adapterListener, currentSource.platform, adContainer, currentSource.placementId, adConfig.extras);
                                } else {
                                    if (!adShown) {
                                        allFailed = true;
                                        if (adListener != null) {
                                            if (noAd) {
                                                adListener.onNoAd();
                                            } else {
                                                adListener.onLoadAdFailed();
                                            }
                                            reportFailure();
                                            adListener = null;
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onAdPlay() {
                                if (adListener != null) {
                                    adListener.onAdPlay();
                                }
                                // Fill is skipped once allFailed is set, so an ad shown after the
                                // final failure is not counted.
                                if (!allFailed) {
                                    reportFill();
                                }
                                doCount();
                                // adShown is set only after playback, and from then on the
                                // exhausted-source branches stay silent.
                                adShown = true;
                            }

                            @Override
                            public void onAdPreDraw() {
                                if (adListener != null) {
                                    adListener.onAdPreDraw();
                                }
                            }

                            @Override
                            public void onADLeftApplication() {
                            }

                            @Override
                            public void onAdExposured() {
                                if (adListener != null) {
                                    adListener.onAdExposured();
                                }
                                // The impression is reported on exposure, not when playback
                                // starts.
                                if (!allFailed) {
                                    reportImpression();
                                }
                            }

                            @Override
                            public void onAdClosed() {
                                if (adListener != null) {
                                    adListener.onAdClosed();
                                }
                            }

                            @Override
                            public void onAdClicked() {
                                if (adListener != null) {
                                    adListener.onAdClicked();
                                }
                                // The click is reported even after the listener has been dropped.
                                reportClick();
                            }
                        };

                        // The first request passes the same adapterListener instance that each
                        // fallback later reuses.
                        if (sourceIndex < adConfig.sources.size()) {
                            currentSource = adConfig.sources.get(sourceIndex);
                            adapter = new CustomEventAdapter();
                            adapter.requestSplashAd(activity, adapterListener, currentSource.platform, adContainer, currentSource.placementId, adConfig.extras);
                        } else {
                            if (!adShown) {
                                // With an empty source list, the final message depends on whatever
                                // noAd already holds, since no source callback has run.
                                allFailed = true;
                                if (adListener != null) {
                                    if (noAd) {
                                        adListener.onNoAd();
                                    } else {
                                        adListener.onLoadAdFailed();
                                    }
                                    reportFailure();
                                    adListener = null;
                                }
                            }
                        }
                    } else {
                        // A rejected configuration gives onNoAd without reportFailure, and the
                        // listener is kept.
                        if (adListener != null) {
                            adListener.onNoAd();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed configuration is reported as onLoadAdFailed.
                    if (adListener != null) {
                        adListener.onLoadAdFailed();
                    }
                }
            }
        });
    }

    /**
     * 倒计时结束的回调
     */
    @Override
    public void onCountdown() {
        // The end of the countdown is reported as onAdClosed. After a final failure the listener
        // is null, so nothing is forwarded.
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}

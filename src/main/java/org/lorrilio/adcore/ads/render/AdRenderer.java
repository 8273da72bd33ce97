/*
 * Renders one ad (HTML, image or GIF, text, or video with a cover image) into a caller's
 * RelativeLayout and sends its tracking, impression and click URLs through NetClient. The
 * constructor picks shared layout params from viewType. A show method then builds the views, and
 * callbacks and threads in this package complete them by writing back into the package-private
 * fields. Exposure is confirmed later on the main-looper handler: after a delay the container is
 * rechecked with isAdVisible, and only then are impressions reported and impressionSent set, which
 * in turn lets handleClick proceed. Context is cast to Activity throughout, so it must be one.
 */
package org.lorrilio.adcore.ads.render;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.lorrilio.adcore.ads.adapter.extras.AdapterListener;
import org.lorrilio.adcore.ads.internal.AdWebView;
import org.lorrilio.adcore.ads.internal.GifImageView;
import org.lorrilio.adcore.ads.internal.nuts.RenderAd;
import org.lorrilio.adcore.net.NetClient;
import org.lorrilio.adcore.net.callback.ReportCallback;
import org.lorrilio.adcore.utils.AdUtils;
import org.lorrilio.ads.AppActivity;

@TargetApi(14)
public final class AdRenderer {

	RenderAd renderAd;
	int renderWidth;
	int renderHeight;
	int renderFlags;
	Context context;
	AdapterListener listener;
	Bitmap bitmap;
	ImageView imageView;
	GifImageView gifView;
	int viewType;
	AdWebView webView;
	boolean downloading = false;
	TextureView videoTextureView;

	/**
	 * Set by VideoSurfaceListener when the TextureView's surface becomes available and read by
	 * VideoPlayerTask; cleared when that surface is destroyed.
	 */
	Surface videoSurface;
	AlertDialog.Builder dialogBuilder = null;
	AlertDialog dialog = null;

	int[] coordinates = null;
	ImageView adImageView = null;
	ImageView videoCoverView;
	private TextView titleView;
	private TextView adHintView;
	private TextView detailView;
	/**
	 * Becomes true only in reportImpressions; once set, handleClick lets a click through even if
	 * the view is no longer visible.
	 */
	private boolean impressionSent = false;
	/**
	 * Shared by every main content view this class adds, so they all get the same size.
	 */
	RelativeLayout.LayoutParams layoutParams = null;
	MediaPlayer mediaPlayer;
	/**
	 * Set once VideoPlayerTask has queued preparation; a later failure in that task then no longer
	 * reports no ad.
	 */
	boolean playerStarted = false;
	private LinearLayout contentLayout = null;
	AdRenderView.Connector connector = null;
	private JSONObject settings;
	private long exposureDelayMs = 1000L;//曝光延时时间
	/**
	 * Bound to the main looper so delayed exposure checks and messages from the video thread run
	 * on the UI thread, where views may be touched.
	 */
	public Handler handler = new RenderHandler(this, Looper.getMainLooper());


    public AdRenderer(RenderAd renderAd, Context context, JSONObject settings, AdapterListener listener, int viewType) {
		super();
		try{
			this.renderAd = renderAd;
			this.context = context;
			this.settings = settings;
			this.listener = listener;
			this.viewType = viewType;
			// Banner height for viewType 1 is a 320:50 ratio of screen width with integer
			// division; for example a 1080 px wide screen gives 1080*50/320 = 168 px. viewType 3
			// also drops the exposure delay to 0, so its check is posted without waiting.
			switch (viewType) {
			case 1:
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AdUtils.getScreenWidth(context) * 50 / 320);
				break;
			case 2:
			case 4:
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				break;
			case 3:
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				exposureDelayMs =0;
				break;
			default:
				layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				break;
			}}catch(Exception e){
				// Any failure during setup is reported as no ad instead of being thrown to the
				// caller.
				listener.onNoAd();
			}
	}
    //显示Html广告
    @SuppressWarnings("deprecation")
	public final void showHtmlAd(final Context context, final AdRenderView.Connector connector, RelativeLayout container,boolean ifshowCloseBtn) {
		try{
			// Only exceptions during setup reach the catch below; the WebViewClient callbacks run
			// later and are not covered by it.
			webView = new AdWebView(context);
			webView.setBackgroundColor(Color.TRANSPARENT);
			WebViewClient webViewClient = new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// These run on every onPageFinished call, not only the first, so each finished
					// load fires the draw and play callbacks and the tracking URLs again.
					super.onPageFinished(view, url);
					listener.onAdPreDraw();
					listener.onAdPlay();
					reportTrackingUrls();

						// Clicking is enabled only when the ad has a non-empty click URL.
						if(!TextUtils.isEmpty(renderAd.clickUrl)){
							connector.enableClick();
						}

					// viewType 2 gets no exposure check here, so this path reports no impressions
					// for it.
					if (viewType != 2) {
						scheduleExposureCheck(container);
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
					// Every navigation the page attempts is handed to AppActivity along with the
					// fullscreen state, orientation and URL. Returning true keeps the WebView on
					// the ad page. Nothing is launched while AppActivity reports that it is
					// already opening.
					Intent intent = new Intent(context, AppActivity.class);
					intent.putExtra("ADEAZ_DATA_FULL", AdUtils.isFullScreen((Activity) context));
					intent.putExtra("ADEAZ_DATA_ORI", ((Activity) context).getResources().getConfiguration().orientation);
					intent.putExtra("ADEAZ_DATA_URL", url);
					if (!AppActivity.isAppActivityOpening()) {
						context.startActivity(intent);
					}

					return true;
				}
			};
			webView.setWebViewClient(webViewClient);
			// The HTML is loaded as a string with a localhost base URL, so relative links in it
			// resolve against that host.
			webView.loadDataWithBaseURL("http://localhost/", renderAd.html, "text/html", "utf-8", null);
			container.addView(webView, layoutParams);
			addAdHint(container, context);

		}catch(Exception e){
			listener.onNoAd();
		}
	}



	//显示图片或者gif广告
	public final void showImageAd(Context context, AdRenderView.Connector connector, RelativeLayout container) {
		// Any URL containing "gif" anywhere, not only as an extension, takes the GIF path with
		// FIT_XY stretching; all others are center-cropped. In both branches the empty view is
		// added at once, before the download callback has run.
		if (renderAd.imageUrl.contains("gif")) {
			gifView = new GifImageView(context);
			gifView.setScaleType(ImageView.ScaleType.FIT_XY);
			NetClient.getInstance().request(renderAd.imageUrl,
					new GifLoadCallback(this, (Activity) context, container, connector));
			container.addView(gifView, layoutParams);
			addAdHint(container, context);
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			NetClient.getInstance().request(renderAd.imageUrl, new ImageLoadCallback(this, (Activity) context, connector, container));
			container.addView(imageView, layoutParams);
			addAdHint(container, context);
		}
	}




	public final void scheduleExposureCheck(final ViewGroup view) {
		// If the view is not visible and an impression was already sent, only a warning is logged.
		// In every other case a check is posted after exposureDelayMs (1000 ms by default, 0 for
		// viewType 3). The posted task rechecks visibility, so a view that is hidden by then
		// reports nothing and is not retried.
		if (!isAdVisible(view) && this.impressionSent) {
			Log.w("lorrilio-ads", "广告曝光失败,请检查广告容器的相关属性");
		} else if (this.handler != null) {
			this.handler.postDelayed(new Runnable() {
				public final void run() {
					if (AdRenderer.this.isAdVisible(view)) {
						AdRenderer.this.listener.onAdExposured();
						AdRenderer.this.reportImpressions(view);
					}
				}
			}, exposureDelayMs); //实现延时
		}
	}

	/**
	 * 用于广告的点击
	 */
	public final void handleClick(final View view) {
		try {
			// Click coordinate macros are filled with -1
			if (renderAd.clickUrl.contains("_PBMX_")) {
				// The result is written back to renderAd, so later clicks see the substituted URL;
				// the other three tokens are replaced only when _PBMX_ is present.
				renderAd.clickUrl = renderAd.clickUrl.replace("_PBMX_", "-1").replace("_PBMY_", "-1").replace("_PBCX_", "-1")
						.replace("_PBCY_", "-1");
			}
			// A click is ignored only when no impression has been sent and the view is not visible
			// right now.
			if (!impressionSent && !isAdVisible(view)) {
				return;
			}

			// When the deep link opens, each deep-link click URL is reported with the same -1
			// substitution, and clickUrl itself is neither opened nor downloaded.
			if (AdUtils.openDeepLink(renderAd.deepLink, context)) {
				if (renderAd.deepLinkClickUrls.length() != 0) {
					for (int i = 0; i < renderAd.deepLinkClickUrls.length(); i++) {
						String dpClkUrl = renderAd.deepLinkClickUrls.getString(i);
						if (dpClkUrl.contains("_PBMX_")) {
							dpClkUrl = dpClkUrl.replace("_PBMX_", "-1").replace("_PBMY_", "-1").replace("_PBCX_", "-1")
									.replace("_PBCY_", "-1");
						}
						NetClient.getInstance().request(dpClkUrl,
								new ReportCallback((Activity) context));
					}
				}
			} else {
				// actionType 1 opens clickUrl in AppActivity; any other value treats clickUrl as a
				// file to download.
				if (this.renderAd.actionType == 1) {
						Intent intent = new Intent(context, AppActivity.class);
						intent.putExtra("ADEAZ_DATA_FULL", AdUtils.isFullScreen((Activity) context));
						intent.putExtra("ADEAZ_DATA_ORI",
								((Activity) context).getResources().getConfiguration().orientation);
						intent.putExtra("ADEAZ_DATA_URL", renderAd.clickUrl);
						if (!AppActivity.isAppActivityOpening())
							context.startActivity(intent);
				} else {
					// Without the storage permission, the permission is requested and the click is
					// dropped entirely, including the click callback and the click URLs, so the
					// user must click again after granting it.
					int permission = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
					if (permission != PackageManager.PERMISSION_GRANTED) {
						Log.e("lorrilio-ads", "request permission " + "android.permission.WRITE_EXTERNAL_STORAGE" + " failed");
						String[] permissions = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
						AdUtils.requestPermissions((Activity)context, permissions);
						return;
					}

					// Environment reports "mounted" when external storage is available; otherwise
					// the click is dropped.
					if (!Environment.getExternalStorageState().equals("mounted")) {
						Log.e("lorrilio-ads", "没有检测到sd卡.");
						return;
					}

					// downloading is set only after the request is queued, so a second click
					// during a download shows a toast and goes no further; nothing in this class
					// sets it back to false.
					if (downloading) {
						Toast.makeText(context, "疯狂下载中~", Toast.LENGTH_SHORT).show();
						return;
					}
					NetClient.getInstance().request(renderAd.clickUrl,
							new AppDownloadCallback(this, (Activity) context));
					downloading = true;
				}
			}
			// These run only when no branch above returned early; an exception anywhere in the
			// method skips them silently.
			if(listener!=null){
				listener.onAdClicked();
			}
			reportClickUrls();
		} catch (Exception e) {
		}
	}
	protected final void reportTrackingUrls() {
        try {
            // A URL whose request throws ends the loop, so the remaining tracking URLs are not
            // sent.
            for(int i = 0; i < renderAd.trackingUrls.length(); ++i) {
                String url = renderAd.trackingUrls.optString(i);
                NetClient.getInstance().request(url, new ReportCallback((Activity)this.context));
            }
        } catch (Exception e) {
            return;
        }

    }

    private void reportClickUrls() {
        try {
            for(int i = 0; i < renderAd.clickUrls.length(); ++i) {
                String clkUrl = renderAd.clickUrls.optString(i);
                // Same -1 substitution as for the main click URL, applied to a local copy without
                // changing renderAd.clickUrls.
                if(clkUrl.contains("_PBMX_")) {
                    clkUrl = clkUrl.replace("_PBMX_", "-1").replace("_PBMY_", "-1").replace("_PBCX_", "-1").replace("_PBCY_", "-1");
                }

                NetClient.getInstance().request(clkUrl, new ReportCallback((Activity)this.context));
            }
        } catch (Exception e) {
            return;
        }

    }










	public final void showTextAd(final Context context, AdRenderView.Connector connector, RelativeLayout container) {
		// The other show methods leave this field unchanged.
		this.connector = connector;
		// viewType 1 shows only the media and the bottom-right hint, with no title or detail
		// label.
		if (viewType == 1) {
			addVideoView(container);
			addAdHint(container, context);
		} else {
			// Views are kept in fields and reused on repeat calls. Each one is detached from any
			// previous parent before being re-added, because Android throws if a view that already
			// has a parent is added again.
			if (contentLayout == null) {
				contentLayout = new LinearLayout(context);
				int padding = AdUtils.dip2px(context, 5);
				contentLayout.setPadding(padding, padding, padding, padding);
				contentLayout.setOrientation(LinearLayout.VERTICAL);
			} else {
				contentLayout.removeAllViews();
			}

			if (titleView == null) {
				titleView = new TextView(this.context);
				titleView.setTextColor(Color.DKGRAY);
				titleView.setSingleLine(false);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
			}
			titleView.setText(renderAd.title);
			contentLayout.addView(titleView);

			RelativeLayout videoContainer = new RelativeLayout(context);
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			int topMargin = AdUtils.dip2px(context, 5);
			textLayoutParams.setMargins(0, topMargin, 0, 0);
			videoContainer.setLayoutParams(textLayoutParams);

			addVideoView(videoContainer);

			// addAdHint also assigns adHintView, so if it ran earlier this branch is skipped and
			// that gray bottom-right view is reused, with only its text color changed to blue
			// below.
			if (adHintView == null) {
				RelativeLayout.LayoutParams adHintLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				adHintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				adHintLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// These margins are raw pixels, unlike the dip-converted sizes used elsewhere.
				adHintLayoutParams.setMargins(0, 20, 20, 0);

				adHintView = new TextView(this.context);
				adHintView.setLayoutParams(adHintLayoutParams);
				adHintView.setTextSize(12);
				adHintView.setText("广告");
				if (this.settings != null && this.settings.has("adHint"))
					adHintView.setText(this.settings.optString("adHint"));
			}
			adHintView.setTextColor(Color.parseColor("#3C9FF4"));
			if (adHintView.getParent() != null) ((ViewGroup) adHintView.getParent()).removeView(adHintView);
			videoContainer.addView(adHintView);

			if (detailView == null) {
				RelativeLayout.LayoutParams detailLayoutParms = new RelativeLayout.LayoutParams(
						AdUtils.dip2px(context, 75), AdUtils.dip2px(context, 25));
				detailLayoutParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				detailLayoutParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				detailView = new TextView(this.context);
				detailView.setLayoutParams(detailLayoutParms);
				detailView.setGravity(Gravity.CENTER);
				detailView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
				detailView.setText("详情点击");
				detailView.setBackgroundColor(Color.DKGRAY);
				detailView.setTextColor(Color.WHITE);
			}
			if (detailView.getParent() != null) ((ViewGroup) detailView.getParent()).removeView(detailView);
			videoContainer.addView(detailView);

			contentLayout.addView(videoContainer);
			if (contentLayout.getParent() != null) ((ViewGroup) contentLayout.getParent()).removeView(contentLayout);
			// The whole column uses the shared layoutParams, which fill the parent here because
			// viewType 1 never reaches this branch.
			container.addView(contentLayout, layoutParams);
		}
	}

	private RelativeLayout addVideoView(RelativeLayout container) {
		// adType must be non-null, and the comparison ignores case. For video, the TextureView is
		// added first and the cover ImageView after it, so the cover sits above the video in the
		// RelativeLayout's drawing order.
		boolean isVideo = this.renderAd.adType.equalsIgnoreCase("video");
		if (isVideo) {
			videoTextureView = new TextureView(this.context);
			videoTextureView.setSurfaceTextureListener(new VideoSurfaceListener(this, container));
			container.addView(videoTextureView, layoutParams);
		}
		videoCoverView = new ImageView(this.context);
		videoCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
		container.addView(videoCoverView, layoutParams);
		// The cover is loaded from mediaUrl on a new background thread, and the flag tells the
		// loader whether the ad is a video.
		new Thread(new CoverImageLoader(this, this.renderAd.mediaUrl, isVideo)).start();
		return container;
	}

	private void addAdHint(ViewGroup parent, Context context) {
		// A new TextView is created on every call and stored in adHintView, replacing any earlier
		// reference. The label defaults to "广告" unless settings supply adHint.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, AdUtils.dip2px(context, 1), AdUtils.dip2px(context, 1));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adHintView = new TextView(context);
		adHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
		adHintView.setText("广告");
		if (settings != null && settings.has("adHint")) {
			adHintView.setText(settings.optString("adHint"));
		}
		adHintView.setBackgroundColor(Color.GRAY);
		// Alpha 150 of 255 leaves the gray background partly transparent over the ad.
		adHintView.getBackground().setAlpha(150);
		adHintView.setTextColor(Color.WHITE);
		parent.addView(adHintView, layoutParams);
	}

	protected final void reportImpressions(ViewGroup container) {
		try{
		// Impressions are marked sent only after every URL request was made without throwing; a
		// failure leaves impressionSent false and adds no skip label.
		for (int i = 0; i < renderAd.impressionUrls.length(); i++) {
			String url = renderAd.impressionUrls.optString(i);
			NetClient.getInstance().request(url,
					new ReportCallback((Activity) context));
		}
		impressionSent = true;
		// Only viewType 3 gets a skip label, pinned top-right below a 25 dip top margin, and its
		// clicks go to SkipClickListener.
		if (viewType == 3) {
			RelativeLayout.LayoutParams skipLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			int top = AdUtils.dip2px(context, 25);
			int right = AdUtils.dip2px(context, 15);
			skipLayoutParams.setMargins(0, top, right, 0);
			skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			TextView skipView = new TextView(context);
			int verticalPadding = AdUtils.dip2px(context, 2);
			int horizontalPadding = AdUtils.dip2px(context, 5);
			skipView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			skipView.setBackgroundColor(Color.WHITE);
			skipView.setTextColor(Color.GRAY);

			skipView.setGravity(Gravity.CENTER);
			skipView.setText("跳过");
			skipView.setOnClickListener(new SkipClickListener(this));

			container.addView(skipView, skipLayoutParams);
		}}catch(Exception e){

		}
	}

	private boolean isAdVisible(View adContainer) {
		boolean visible = false;
		try {
			// Returns true only when the view is non-null, attached and laid out, its top edge is
			// above the bottom of the screen, it is VISIBLE, and its Activity has window focus;
			// viewType 2 skips the focus test. Each failure logs a warning, and any exception
			// yields false.
			if (adContainer == null) {
				Log.w("lorrilio-ads", "广告容器不能为空");
			} else if (!ViewCompat.isAttachedToWindow(adContainer) ||
					!ViewCompat.isLaidOut(adContainer)) {
				Log.w("lorrilio-ads", "广告容器需要绑定到布局上");
			} else {
				int[] positionArray = new int[2];
				adContainer.getLocationOnScreen(positionArray);
				int top = positionArray[1];
				Context context = adContainer.getContext();
				// Only the view's own visibility flag is checked, not its ancestors'. A view
				// scrolled above the screen also passes, since only top < screen height is tested;
				// for example, top = -300 on a 1920 px screen counts as on screen.
				if (top < AdUtils.getScreenHeight(context) && adContainer.getVisibility() == View.VISIBLE) {
					Activity activity = (Activity) adContainer.getContext();
					if (activity.hasWindowFocus()|| viewType == 2) {
						visible = true;
					} else {
						Log.w("lorrilio-ads", "广告容器绑定的activity不能没有焦点");
					}
				} else {
					Log.w("lorrilio-ads", "广告容器需要是可见的");
				}
			}
		} catch (Exception e) {
		}
		return visible;
	}
}

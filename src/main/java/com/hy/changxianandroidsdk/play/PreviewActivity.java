/*
 * Runs a full-screen preview of a streamed app. It loads the app info for the item and source
 * passed in the launch intent, asks a server for a streaming session, and hands the session id, ip
 * and port to the H264RawView that plays the stream. After the first frame arrives, each layer in
 * the app info is posted on mHandler at its appearTime, either as an overlay with action buttons
 * or as an action dialog. Buttons and dialog actions lead to download, quality change or exit, and
 * each step writes to mPlayStatisticalData and reports a numeric code through
 * mClickStatisticalData. A failed request shows a retry dialog that runs the same request again.
 */
package com.hy.changxianandroidsdk.play;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.hy.changxianandroidsdk.R;
import com.hy.changxianandroidsdk.data.ActionData;
import com.hy.changxianandroidsdk.data.AppInfo;
import com.hy.changxianandroidsdk.data.AppInfoResponse;
import com.hy.changxianandroidsdk.data.BannerBean;
import com.hy.changxianandroidsdk.data.BannerBeanResponse;
import com.hy.changxianandroidsdk.data.ClickStatisticalData;
import com.hy.changxianandroidsdk.data.DownloadInfo;
import com.hy.changxianandroidsdk.data.LayerData;
import com.hy.changxianandroidsdk.data.PlayStatisticalData;
import com.hy.changxianandroidsdk.data.Quality;
import com.hy.changxianandroidsdk.listener.ListenerManager;
import com.hy.changxianandroidsdk.util.NetworkHelper;
import com.hy.changxianandroidsdk.util.UIHelper;
import com.hy.changxianandroidsdk.util.Util;
import com.hy.changxianandroidsdk.volley.GsonRequest;
import com.hy.changxianandroidsdk.volley.VolleySingleton;
import com.hy.changxianandroidsdk.widget.H264RawView;
import com.hy.changxianandroidsdk.widget.VDHLayout;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the stream view's EventListener, so onFirstFrame and onError arrive here. It is also the
 * single click listener for every overlay button, and it tells the buttons apart by the action
 * type stored in each button's tag.
 */
public class PreviewActivity extends Activity implements H264RawView.EventListener, View.OnClickListener {
    private static final boolean DEBUG = false;
    private static final String TAG = PreviewActivity.class.getSimpleName();

    /**
     * Intent extra keys written by launchWithoutCheckNetwork and read back in initData; both sides
     * must use the same keys.
     */
    private static final String ITEM_ID = "itemId";
    private static final String SOURCE = "source";
    /**
     * Request code that onRequestPermissionsResult matches to decide whether the result belongs to
     * this activity.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    private boolean mRequestPermission;

    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at zero,
     * so the first press is always more than 2000 ms later and only shows the toast.
     */
    private long mExitTime = 0;
    private String mItemId;
    private String mSource;
    private LayoutInflater mInflater;
    private PlayStatisticalData mPlayStatisticalData;
    private ClickStatisticalData mClickStatisticalData;
    /**
     * Created with the activity on the main thread. It holds the delayed layer displays and the
     * delayed finish after a download, and onDestroy and onError clear both with
     * removeCallbacksAndMessages(null).
     */
    private Handler mHandler = new Handler();

    private Quality mQuality;
    private Quality.QualityOptions currentQualityOptions;

    private FrameLayout mRootLayout;
    private H264RawView mH264RawView;
    private RelativeLayout mShuterLayout;
    private VDHLayout mVDHLayout;
    /**
     * Stays null until loadAppInfo succeeds. Stream setup, layers and download paths all start
     * only after it is set, because requestVirtualDevice is called from that success branch.
     */
    private AppInfo mAppInfo;
    /**
     * Holds the last action, resolution or exit dialog. showActionDialog dismisses a showing one
     * before replacing it, and onDestroy dismisses it so no dialog window outlives the activity.
     */
    private Dialog mActionDialog;

    public static void launch(final Context context, final String source, final String itemId) {
        // Get network helper and determine if running over mobile network or not
        NetworkHelper networkHelper = NetworkHelper.getInstance();
        // On a mobile network the launch is wrapped in the runnable given to the warning dialog,
        // so the activity starts only if that dialog runs it. A null helper skips the check and
        // launches at once.
        if (networkHelper != null && networkHelper.isMobileNetwork()) {
            // Show mobile network warning dialog
            networkHelper.show3GNetworkDialog(context, new Runnable() {
                @Override
                public void run() {
                    launchWithoutCheckNetwork(context, source, itemId);
                }
            });
            // Without this return the activity would also start right away, bypassing the warning
            // dialog.
            return;
        }
        launchWithoutCheckNetwork(context, source, itemId);
    }

    /**
     * Starts the activity with the two extras and no network check; launch uses it both directly
     * and as the dialog's callback.
     */
    public static void launchWithoutCheckNetwork(Context context, String source, String itemId) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra(ITEM_ID, itemId);
        intent.putExtra(SOURCE, source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview);
        // init must come first, because the response handlers started by loadAppInfo use the
        // statistics objects and views it creates.
        init();
        loadAppInfo();
        ListenerManager.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards lifecycle to the stream view so playback follows the activity's visibility.
        mH264RawView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mH264RawView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending callbacks keeps delayed layer displays and the post-download finish
        // from running against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        if (mActionDialog != null && mActionDialog.isShowing()) {
            mActionDialog.dismiss();
        }
        // Closes the stream view, then tells ListenerManager the preview has stopped, pairing the
        // onStart call in onCreate.
        mH264RawView.close();
        ListenerManager.getInstance().onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mRequestPermission = false;
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults array, as in a cancelled request, counts as a denial.
                // Denial finishes the activity, and a grant starts the in-app download.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    download();
                } else {
                    finish();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Wraps its work in runOnUiThread because it touches views and the handler. Layer timers start
     * here, so appearTime counts from the first frame rather than from activity start.
     */
    @Override
    public void onFirstFrame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mClickStatisticalData.report(601);
                mShuterLayout.setVisibility(View.GONE);
                // Hides the loading shutter, then schedules the layers from the app info loaded
                // earlier.
                scheduleLayerViews(mAppInfo.layers);
            }
        });
    }

    @Override
    public void onError() {
        // Pending layers are cancelled before the error dialog, so no layer pops up over it; code
        // 603 is reported first.
        mHandler.removeCallbacksAndMessages(null);
        mClickStatisticalData.report(603);
        showPlayErrorDialog();
    }

    private void init() {
        initData();
        initViews();
    }

    /**
     * Reads the extras written by launchWithoutCheckNetwork and builds the statistics records that
     * every later step updates.
     */
    private void initData() {
        Bundle extras = getIntent().getExtras();
        mItemId = extras.getString(ITEM_ID);
        mSource = extras.getString(SOURCE);
        mInflater = LayoutInflater.from(this);
        mQuality = new Quality();

        mPlayStatisticalData = new PlayStatisticalData();
        // Records the quality option current at start; changeQuality later goes through the stream
        // view.
        mPlayStatisticalData.quality = Quality.option();
        mPlayStatisticalData.source = mSource;
        mClickStatisticalData = new ClickStatisticalData(this, mSource);
    }

    private void initViews() {
        mRootLayout = findViewById(R.id.preview_root);
        mH264RawView = findViewById(R.id.video_view);
        // The view and the activity share this one statistics object, so both write into the same
        // play record.
        mH264RawView.setStaticData(mPlayStatisticalData);

        mShuterLayout = findViewById(R.id.shutter_container);
        final ImageView progress = findViewById(R.id.shutter_progressbar);
        // Loops the rotate animation on the shutter's progress image while the shutter is visible.
        final Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        operatingAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        progress.startAnimation(operatingAnim);

        // Movable layers are added to this container, and requestVirtualDevice also gives it to
        // the stream view as its floating layout.
        mVDHLayout = findViewById(R.id.float_container);
    }

    /**
     * Posts each layer separately after appearTime seconds; for example, an appearTime of 5 gives
     * 5 * 1000L = 5000 ms after the first frame. A null list schedules nothing. The long multiply
     * keeps large second counts from overflowing int.
     */
    private void scheduleLayerViews(List<LayerData> layerDatas) {
        if (layerDatas != null) {
            for (int i = 0; i < layerDatas.size(); i++) {
                final LayerData layerData = layerDatas.get(i);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLayerView(layerData);
                    }
                }, layerData.appearTime * 1000L);
            }
        }
    }

    /**
     * Layer type 1 becomes an overlay view and every other type becomes an action dialog. Nothing
     * is shown once the activity is finishing.
     */
    private void showLayerView(LayerData layerData) {
        if (!isFinishing()) {
            if (layerData.type == 1) {
                showFixedLayerView(layerData);       // 显示固定图片
            } else {
                showActionLayerView(layerData);      // 显示提示框
            }
        }
    }

    /**
     * rect holds left, top, width and height in dp, converted to pixels by dip2px. With fewer than
     * four values the layer is skipped entirely.
     */
    private void showFixedLayerView(final LayerData layerData) {
        if (layerData.rect.length >= 4) {
            final int width = UIHelper.dip2px(this, layerData.rect[2]);
            final int height = UIHelper.dip2px(this, layerData.rect[3]);

            FrameLayout layerLayout = new FrameLayout(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.leftMargin = UIHelper.dip2px(this, layerData.rect[0]);
            layoutParams.topMargin = UIHelper.dip2px(this, layerData.rect[1]);
            // Right alignment: the left offset is measured from the right edge of the screen
            if (layerData.align == LayerData.AlignRight) {
                // Example: screen width 1080 px, layer width 200 px and left margin 40 px give
                // 1080 - 200 - 40 = 840, so the layer's right edge sits 40 px from the screen's
                // right edge.
                layoutParams.leftMargin = UIHelper.getScreenWidth(this) - width - layoutParams.leftMargin;
            }
            // Movable layers go into mVDHLayout; fixed ones go straight into the root frame.
            if (layerData.movable) {
                mVDHLayout.addView(layerLayout, layoutParams);
            } else {
                mRootLayout.addView(layerLayout, layoutParams);
            }

            // Each action becomes a button placed by its own rect relative to the layer. It stays
            // INVISIBLE until its background is resolved, and its tag carries the action type that
            // onClick and the image error fallback read back as an int.
            for (int i = 0; i < layerData.actions.size(); i++) {
                final ActionData actionData = layerData.actions.get(i);
                final int w = UIHelper.dip2px(this, actionData.rect[2]);
                final int h = UIHelper.dip2px(this, actionData.rect[3]);
                final Button button = new Button(this);
                button.setVisibility(View.INVISIBLE);
                button.setTag(actionData.type);
                setButtonBackground(button, actionData.img, w, h);
                button.setOnClickListener(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                params.leftMargin = UIHelper.dip2px(this, actionData.rect[0]);
                params.topMargin = UIHelper.dip2px(this, actionData.rect[1]);
                layerLayout.addView(button, params);
            }
        }
    }

    /**
     * Loads the button's background image from img. If img is empty no request is made and the
     * button stays invisible, which keeps the button hidden.
     */
    private void setButtonBackground(final Button button, String img, final int w, final int h) {
        if (!TextUtils.isEmpty(img)) {
            // String.replace changes every "https" in the URL to "http". A value without a scheme,
            // such as one starting with "//", gets "http:" prepended.
            if (img.startsWith("https")) {
                img = img.replace("https", "http");
            } else if (!img.startsWith("http")) {
                img = "http:" + img;
            }
            // The bitmap is decoded to w by h with FIT_XY scaling and RGB_565. Volley delivers
            // both callbacks on the main thread, so setting the background here is allowed.
            ImageRequest imageRequest = new ImageRequest(img,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            button.setBackground(new BitmapDrawable(getResources(), response));
                            button.setVisibility(View.VISIBLE);
                        }
                    }, w, h, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Fall back to the built-in icon for the action type
                    int type = (int) button.getTag();
                    // An unknown action type gets no fallback background but is still made
                    // visible.
                    switch (type) {
                        case ActionData.ActionTypeDownload:
                            button.setBackgroundResource(R.drawable.download_icon);
                            break;
                        case ActionData.ActionTypeQuality:
                            button.setBackgroundResource(R.drawable.quality_icon);
                            break;
                        case ActionData.ActionTypeExit:
                            button.setBackgroundResource(R.drawable.exit_icon);
                            break;
                    }
                    button.setVisibility(View.VISIBLE);
                }
            });
            VolleySingleton.getInstance(this).addToRequestQueue(imageRequest);
        }
    }

    /**
     * The first action maps to the positive button and the second to the negative one. A missing
     * action passes a null title, and showActionDialog then leaves that button out.
     */
    private void showActionLayerView(final LayerData layerData) {
        ActionData action1 = null;
        ActionData action2 = null;
        if (layerData.actions != null && layerData.actions.size() > 0) {
            action1 = layerData.actions.get(0);
            if (layerData.actions.size() > 1) {
                action2 = layerData.actions.get(1);
            }
        }
        final ActionData finalAction1 = action1;
        final ActionData finalAction2 = action2;
        // handleClick never receives a null action, because a button is only added when its title
        // is non-empty, and that needs the action to exist.
        showActionDialog(layerData.title, layerData.message,
                action1 != null ? action1.title : null,
                new Runnable() {
                    @Override
                    public void run() {
                        handleClick(layerData, finalAction1);
                    }
                },
                action2 != null ? action2.title : null,
                new Runnable() {
                    @Override
                    public void run() {
                        handleClick(layerData, finalAction2);
                    }
                });

        // Runs after the dialog is shown. Type 4 only flags downloadDialogShow. Type 5 flags
        // playEndDialogShow and close and disconnects the stream with false.
        switch (layerData.type) {
            case 4:
                mPlayStatisticalData.downloadDialogShow = 1;
                break;
            case 5:
                mPlayStatisticalData.playEndDialogShow = 1;
                mPlayStatisticalData.close = 1;
                mH264RawView.disconnect(false);
                break;
        }
    }

    /**
     * Action type 2 only reports 701; the dialog closes itself on any button. Type 3 reports 702
     * or 704 and sets downloadSource to 2 or 3, depending on the layer type, before downloading.
     * Type 5 reports 703 and finishes. Any other type just closes the dialog.
     */
    private void handleClick(LayerData layerData, ActionData actionData) {
        switch (actionData.type) {
            case 2:
                mClickStatisticalData.report(701);
                break;
            case 3:
                if (layerData.type == 4) {
                    mClickStatisticalData.report(702);
                    mPlayStatisticalData.downloadSource = 2;
                } else if (layerData.type == 5) {
                    mClickStatisticalData.report(704);
                    mPlayStatisticalData.downloadSource = 3;
                }
                downloadWithCheckPermission();
                break;
            case 5:
                mClickStatisticalData.report(703);
                finish();
                break;
        }
    }

    /**
     * Requests the app info with the source and item id from the intent. Code 0 is success. A
     * non-zero code and a network error both set status (2, 5) and offer a retry that calls this
     * method again.
     */
    private void loadAppInfo() {
        String baseUrl = String.format("%s/channel/item?source=%s&id=%s",
                "http://www.service.example/api", mSource, mItemId);
        GsonRequest<AppInfoResponse> gsonRequest =
                new GsonRequest<>(baseUrl, AppInfoResponse.class,
                        new Response.Listener<AppInfoResponse>() {
                            @Override
                            public void onResponse(AppInfoResponse response) {
                                if (response.code == 0) {
                                    mPlayStatisticalData.updateStatus(0, 0);
                                    mClickStatisticalData.report(101);
                                    mAppInfo = response.data;
                                    // The package name is copied into the play record before the
                                    // device request, so every later report carries it.
                                    mPlayStatisticalData.packageName = mAppInfo.pack_name;
                                    // 如果是横屏应用
                                    if (!mAppInfo.isVertical()) {
                                        // Forces landscape for apps that are not vertical before
                                        // the stream session is requested.
                                        rotateScreen();
                                    }
                                    requestVirtualDevice();
                                } else {
                                    mPlayStatisticalData.updateStatus(2, 5);
                                    showLoadAppInfoFailedDialog();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mPlayStatisticalData.updateStatus(2, 5);
                                showLoadAppInfoFailedDialog();
                            }
                        });
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
    }

    /**
     * Shows the shutter again, since the failure paths hide it and retry comes back here. It then
     * POSTs appId, platform and channel as a JSON body.
     */
    private void requestVirtualDevice() {
        mShuterLayout.setVisibility(View.VISIBLE);
        String baseUrl = String.format("http://%s/apps", "api.service.example:8081");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", mAppInfo.id);
            jsonObject.put("platform", "android");
            jsonObject.put("channel", mSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GsonRequest<BannerBeanResponse> gsonRequest =
                new GsonRequest<>(Request.Method.POST, baseUrl, jsonObject.toString(), BannerBeanResponse.class,
                        new Response.Listener<BannerBeanResponse>() {
                            @Override
                            public void onResponse(BannerBeanResponse response) {
                                // result 0 is success. The view gets its session, this activity as
                                // listener and the floating layout before it connects;
                                // onFirstFrame or onError follow from there.
                                if (response.result == 0) {
                                    mClickStatisticalData.report(501);
                                    BannerBean bannerBean = response.data;
                                    mH264RawView.config(bannerBean.session_id, bannerBean.ip, bannerBean.port);
                                    mH264RawView.setEventLister(PreviewActivity.this);
                                    mH264RawView.setFloatingLayout(mVDHLayout);

                                    mPlayStatisticalData.sessionId = bannerBean.session_id;
                                    mPlayStatisticalData.ip = bannerBean.ip;
                                    // Example: port 8123 gives deviceId 8123 % 1000 = 123.
                                    mPlayStatisticalData.deviceId = bannerBean.port % 1000;
                                    mPlayStatisticalData.updateStatus(0, 0);
                                    mPlayStatisticalData.onStartConnect();
                                } else {
                                    // A non-zero result records status (2, 1), while a network
                                    // error below records (2, 2), so the two failures stay apart
                                    // in the statistics.
                                    mShuterLayout.setVisibility(View.GONE);
                                    showRequestDeviceFailedDialog();
                                    mPlayStatisticalData.updateStatus(2, 1);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mShuterLayout.setVisibility(View.GONE);
                                showRequestDeviceFailedDialog();
                                mPlayStatisticalData.updateStatus(2, 2);
                            }
                        });
        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(this).addToRequestQueue(gsonRequest);
    }

    /**
     * Called from a Volley callback already on the main thread, so runOnUiThread runs the change
     * at once.
     */
    private void rotateScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
    }

    /**
     * An empty download URL only shows a toast. Otherwise ListenerManager is notified first.
     */
    private void downloadWithCheckPermission() {
        if (TextUtils.isEmpty(mAppInfo.download_url)) {
            UIHelper.showToast(getApplicationContext(), getString(R.string.cannot_download_tips), Toast.LENGTH_LONG);
        } else {
            ListenerManager.getInstance().onDownloadClick();
            // On API 23+ without write permission, the URL is handed to another app through
            // ACTION_VIEW and marked as download and close. With the permission, or on older API
            // levels, the in-app download runs.
            if (Build.VERSION.SDK_INT >= 23 &&
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mPlayStatisticalData.download = 1;
                mPlayStatisticalData.close = 1;
                Uri uri = Uri.parse(mAppInfo.download_url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } else {
                download();
            }
        }
    }

    /**
     * Marks download and close and disconnects the stream before starting the download service.
     */
    private void download() {
        mPlayStatisticalData.download = 1;
        mPlayStatisticalData.close = 1;
        mH264RawView.disconnect();

        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.apkName = mAppInfo.app_name;
        downloadInfo.downloadUrl = mAppInfo.download_url;
        // The md5 is lowercased only when present and is otherwise left unset. The click session
        // ties the download to this preview's session.
        if (!TextUtils.isEmpty(mAppInfo.md5_apk)) {
            downloadInfo.apkMd5 = mAppInfo.md5_apk.toLowerCase();
        }
        downloadInfo.session = mClickStatisticalData.session;
        downloadInfo.channel = mSource;
        Util.startDownloadService(getApplicationContext(), downloadInfo);
        UIHelper.showToast(getApplicationContext(), getString(R.string.download_tips), Toast.LENGTH_LONG);
        // Finishing 2000 ms later leaves the toast on screen. onDestroy removes this callback if
        // the activity goes away first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Retry reports 102 and reloads the app info. Exit reports 103, and showAlertDialog then
     * finishes.
     */
    private void showLoadAppInfoFailedDialog() {
        showAlertDialog(getString(R.string.error_data_failed), new Runnable() {
            @Override
            public void run() {
                mClickStatisticalData.report(102);
                loadAppInfo();
            }
        }, new Runnable() {
            @Override
            public void run() {
                mClickStatisticalData.report(103);
            }
        });
    }

    /**
     * Retry reports 502 and asks for a device again. Exit reports 503 before finishing.
     */
    private void showRequestDeviceFailedDialog() {
        showAlertDialog(getString(R.string.error_no_device), new Runnable() {
            @Override
            public void run() {
                mClickStatisticalData.report(502);
                requestVirtualDevice();
            }
        }, new Runnable() {
            @Override
            public void run() {
                mClickStatisticalData.report(503);
            }
        });
    }

    private void showAlertDialog(String message,
                                 final Runnable positiveRun,
                                 final Runnable negativeRun) {
        // Supplies the fixed dialog title used by both failure dialogs.
        showAlertDialog("提示", message, positiveRun, negativeRun);
    }

    /**
     * The positive button runs its runnable and then increments retry, so every retry click is
     * counted whichever request failed. The negative button always finishes after its runnable.
     * setCancelable(false) means back cannot dismiss the dialog without a choice.
     */
    private void showAlertDialog(String title, String message, final Runnable positiveRun,
                                 final Runnable negativeRun) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("重试",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (positiveRun != null) {
                                        positiveRun.run();
                                    }
                                    mPlayStatisticalData.retry += 1;
                                }
                            })
                    // 设置一个NegativeButton
                    .setNegativeButton("退出",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (negativeRun != null) {
                                        negativeRun.run();
                                    }
                                    finish();
                                }
                            }).show().setCancelable(false);
        }
    }

    /**
     * Adds a button only for a non-empty text. If both texts are empty the dialog has no buttons
     * and, being non-cancelable, stays until another action dialog replaces it or onDestroy
     * dismisses it.
     */
    private void showActionDialog(String title,
                                  String message,
                                  String positiveButtonText,
                                  final Runnable positiveRun,
                                  String negativeButtonText,
                                  final Runnable negativeRun) {
        if (!isFinishing()) {
            AlertDialog.Builder actionDialogBuilder = new AlertDialog.Builder(this);
            actionDialogBuilder.setTitle(title);
            actionDialogBuilder.setMessage(message);
            if (!TextUtils.isEmpty(positiveButtonText)) {
                actionDialogBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveRun != null) {
                            positiveRun.run();
                        }
                    }
                });
            }
            if (!TextUtils.isEmpty(negativeButtonText)) {
                actionDialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeRun != null) {
                            negativeRun.run();
                        }
                    }
                });
            }

            // Only one action dialog is shown at a time: the previous one is closed before the
            // field is reassigned.
            if (mActionDialog != null && mActionDialog.isShowing()) {
                mActionDialog.dismiss();
            }
            mActionDialog = actionDialogBuilder.create();
            mActionDialog.setCancelable(false);
            mActionDialog.show();
        }
    }

    /**
     * The title shows the name of the current quality option. Item 0 picks high and reports 705
     * with "1"; item 1 picks smooth and reports 705 with "0".
     */
    private void showResolutionDialog() {
        mActionDialog = new AlertDialog.Builder(this)
                .setTitle(String.format(Locale.US, "选择清晰度(%s)",
                        Quality.QualityOptions.getOptions(Quality.option()).getName()))
                .setItems(new String[]{"高清", "流畅"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                mClickStatisticalData.report("1", 705);
                                mH264RawView.changeQuality(Quality.QualityOptions.QualityOptionHigh.getIndex());
                                break;
                            case 1:
                                mClickStatisticalData.report("0", 705);
                                mH264RawView.changeQuality(Quality.QualityOptions.QualityOptionSmooth.getIndex());
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Offers only an exit button and cannot be cancelled, so the user must leave the activity
     * after a playback error.
     */
    private void showPlayErrorDialog() {
        if (!isFinishing()) {
            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("试玩已经结束，请退出重新进入!")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * The confirm button calls the given listener, and the cancel button only closes the dialog.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
        if (!isFinishing()) {
            mActionDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton("确定", listener)
                    .setNegativeButton("取消", null)
                    .create();
            mActionDialog.show();
        }
    }

    /**
     * Confirm marks close, disconnects and finishes. Cancel only dismisses, and a touch outside
     * the dialog does not close it.
     */
    private void showExitDialog() {
        if (!isFinishing()) {
            mActionDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("确定退出？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPlayStatisticalData.close = 1;
                            mH264RawView.disconnect();
                            finish();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
            mActionDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag was set in showFixedLayerView; only those overlay buttons use this listener.
        int type = (int) v.getTag();
        switch (type) {
            case ActionData.ActionTypeDownload:
                // A download from an overlay button reports 706 and sets downloadSource to 1,
                // which tells it apart from the dialog sources 2 and 3.
                mClickStatisticalData.report(706);
                mPlayStatisticalData.downloadSource = 1;
                downloadWithCheckPermission();
                break;
            case ActionData.ActionTypeQuality:
                showResolutionDialog();
                break;
            case ActionData.ActionTypeExit:
                showExitDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Exits only on a second press within 2000 ms. Example: a press at 10000 with mExitTime 0
        // shows the toast and stores 10000. A press at 11500 is 1500 ms later, so it marks close,
        // disconnects and exits; a press at 12500 would show the toast again.
        if (currentTime - mExitTime > 2000) {
            UIHelper.showToast(getApplicationContext(), R.string.exit_preview, Toast.LENGTH_SHORT);
            mExitTime = currentTime;
        } else {
            mPlayStatisticalData.close = 1;
            mH264RawView.disconnect();
            super.onBackPressed();
        }
    }
}

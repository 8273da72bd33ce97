/*
 * Shows a raw H.264 stream on a TextureView and plays its audio, both fed by a ProtocolProxy
 * connection, and sends the user's touches back over that connection as text commands. Video
 * packets go to a RenderThread that decodes onto a Surface built from the view's texture, audio
 * packets go to an AudioThread, and JSON protocol packets carry touch settings and video size or
 * quality changes. Connect and error callbacks are posted to a Handler, which starts the threads,
 * or retries once with a reset before ending the session and reporting statistics. config opens
 * the connection and onSurfaceTextureAvailable registers this view as the proxy's listener and
 * builds the decoder. close, or a destroyed texture, tears everything down, and a texture that
 * appears afterwards reconnects.
 */
package com.hy.changxianandroidsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hy.changxianandroidsdk.data.AVPacket;
import com.hy.changxianandroidsdk.data.Banner;
import com.hy.changxianandroidsdk.data.ChangeQualityReq;
import com.hy.changxianandroidsdk.data.ConnectReq;
import com.hy.changxianandroidsdk.data.PlayStatisticalData;
import com.hy.changxianandroidsdk.data.Quality;
import com.hy.changxianandroidsdk.data.Result;
import com.hy.changxianandroidsdk.data.TouchSettings;
import com.hy.changxianandroidsdk.data.VideoInfoData;
import com.hy.changxianandroidsdk.listener.ListenerManager;
import com.hy.changxianandroidsdk.play.AudioThread;
import com.hy.changxianandroidsdk.play.RenderThread;
import com.hy.changxianandroidsdk.protocol.ProtocolProxy;
import com.hy.changxianandroidsdk.statistics.Statistics;
import com.hy.changxianandroidsdk.util.NetworkSpeedMonitor.TrafficProxy;
import com.hy.changxianandroidsdk.util.UIHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * 1.仅支持H264RAW数据解码显示
 */

public class H264RawView extends TextureView implements TextureView.SurfaceTextureListener, ProtocolProxy.IProtocolListener, RenderThread.OnRenderLister, AudioThread.OnAudioLister {
    private static final String TAG = H264RawView.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final int DISCONNECT = 6;

    private boolean mSurfaceCreated = false;
    private RenderThread mRenderThread;
    private AudioThread mAudioThread;

    private ProtocolProxy mProtocolProxy;

    //网络连接连通成功
    private static final int MSG_CONNECTED = 101;
    //视频包
    private static final int MSG_VIDEO_PACKET = 102;
    private static final int MSG_ERROR = 103;
    private static final int TOUCH_SETTING = 100;
    private static final int VIDEO_CHANGED = 101;

    private String mIp;
    private int mPort;
    /**
     * Set once disconnect runs. It stops further protocol errors from being posted and keeps
     * disconnect from running twice in a session. reconnect clears it.
     */
    private boolean mDisconnect;
    private String mSessionId;
    /**
     * True from a reconnect until the next successful connect. handleError uses it to allow a
     * single retry before failing.
     */
    private boolean mReconnect;
    //断线是否重连
    private boolean mClose;
    /**
     * Carries connect and error events from the protocol callbacks to handleConnect and
     * handleError. It also delays the final close in disconnect.
     */
    private Handler mHandler;
    private Gson mGson;
    private ProgressBar mIndicatorView;
    private EventListener mEventLister;

    /**
     * event listener
     */
    public interface EventListener {
        void onError();

        void onFirstFrame();
    }


    /**
     * Called by the RenderThread for each rendered frame with its length in bytes. All the work is
     * in updateDebugInfo.
     */
    @Override
    public void onFrameRender(int len) {
        updateDebugInfo(len);
    }

    /**
     * Called by the AudioThread with each audio frame's length, which is counted both in the
     * traffic monitor and in the play statistics.
     */
    @Override
    public void onAudioFrame(int len) {
        TrafficProxy.getInstance().setAudioSize(len);
        mPlayStatisticalData.onReceiveData(len);
    }

    ///////////////////////////////IProtocol Lister//////////////////////////////////
    @Override
    public void onConnected() {
        // The connect work is not done here but in handleConnect, reached through the handler.
        mHandler.sendEmptyMessage(MSG_CONNECTED);
    }

    /**
     * Errors arriving after disconnect are dropped. Otherwise the code rides in arg1 to
     * handleError, and desc is not passed on.
     */
    @Override
    public void onError(int code, String desc) {
        if (!mDisconnect) {
            Message msg = mHandler.obtainMessage(MSG_ERROR);
            msg.arg1 = code;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * While paused, audio packets are discarded rather than queued, so playback resumes with live
     * data. The return value is always 0.
     */
    @Override
    public int onAudioPacket(AVPacket pkt) {
        if (mPause) {
            return 0;
        }

        if (mAudioThread != null) {
            mAudioThread.putPacket(pkt);
        }

        return 0;
    }

    /**
     * As with audio, video packets are dropped while paused, and also when the RenderThread has
     * been released (null).
     */
    @Override
    public int onVideoPacket(AVPacket pkt) {
        if (mPause) {
            return 0;
        }

        if (mRenderThread != null) {
            mRenderThread.putPacket(pkt);
        }

        return 0;
    }

    /**
     * Handles the text packets of the protocol. It returns 0 for an empty, handled or unknown-id
     * packet, and ProtocolProxy.ERROR_PROTOCOL when JSON parsing fails.
     */
    @Override
    public int onProtocolPacket(String packet) {
        if (!TextUtils.isEmpty(packet)) {
            // The packet is parsed twice: first as Result to read its id, then as the concrete
            // type for that id. A packet that is no JSON object returns -10002 as well.
            Result result;
            try {
                result = mGson.fromJson(packet, Result.class);
            } catch (JsonSyntaxException e) {
                return ProtocolProxy.ERROR_PROTOCOL;
            }
            if (result == null) {
                return ProtocolProxy.ERROR_PROTOCOL;
            }
            switch (result.id) {
                // Touch settings supply the banner that onTouchEvent needs. Until one arrives,
                // touches are not consumed.
                case TOUCH_SETTING:
                    try {
                        TouchSettings touchSettings = mGson.fromJson(packet, TouchSettings.class);
                        banner = touchSettings.data;
                    } catch (JsonSyntaxException e) {
                        //触控信息数据解析异常
                        mPlayStatisticalData.updateStatus(2, 4);
                        return ProtocolProxy.ERROR_PROTOCOL;
                    }
                    break;
                case VIDEO_CHANGED:
                    VideoInfoData videoInfoData;
                    try {
                        videoInfoData = mGson.fromJson(packet, VideoInfoData.class);
                    } catch (JsonSyntaxException e) {
                        //视屏信息数据解析异常
                        mPlayStatisticalData.updateStatus(2, 3);
                        return ProtocolProxy.ERROR_PROTOCOL;
                    }
                    if (videoInfoData != null && videoInfoData.data != null) {
                        // The decoder was initialized at the default 640x1136 when the surface
                        // appeared, so it is rebuilt only when the stream reports a size other
                        // than the one it was last built for.
                        if (videoInfoData.data.width != mVideoWidth || videoInfoData.data.height != mVideoHeight) {
                            mVideoWidth = videoInfoData.data.width;
                            mVideoHeight = videoInfoData.data.height;
                            mRenderThread.stopDecoder();
                            mRenderThread.initDecoder(videoInfoData.data.width, videoInfoData.data.height, mSurface);
                        }
                        // Only the first video info after changeQuality is taken as its answer:
                        // the quality it reports becomes current, the change count rises, and the
                        // loading indicator is hidden. The hiding goes through runOnUiThread, so
                        // the view's context must be an Activity.
                        if (qualityChanging) {
                            currentQualityOptions = Quality.QualityOptions.getOptions(videoInfoData.data.quality);
                            Quality.setOption(currentQualityOptions);
                            mPlayStatisticalData.quality = videoInfoData.data.quality;
                            mPlayStatisticalData.change++;
                            qualityChanging = false;
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mIndicatorView.setVisibility(GONE);
                                }
                            });
                        }
                    }
                    break;
            }
        }

        return 0;
    }

    /**
     * Holds the view weakly so queued messages don't keep a detached view alive. A message for a
     * view that is already collected is ignored.
     */
    private static class LocalHandler extends Handler {
        private WeakReference<H264RawView> mView;

        public LocalHandler(H264RawView view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            H264RawView view = mView.get();
            if (view != null) {
                switch (msg.what) {
                    case MSG_CONNECTED:
                        view.handleConnect();
                        break;
                    case MSG_ERROR:
                        view.handleError(msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public H264RawView(Context context) {
        this(context, null);
    }

    public H264RawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public H264RawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * The render and audio threads are created here, but handleConnect starts them only once the
     * connection is up.
     */
    private void init(Context context) {
        this.setFocusable(true);
        this.setKeepScreenOn(true);

        setSurfaceTextureListener(this);

        mHandler = new LocalHandler(this);

        mGson = new Gson();

        mRenderThread = new RenderThread(this);
        mAudioThread = new AudioThread(this);
        mProtocolProxy = new ProtocolProxy();
    }

    /**
     * Stores the ip and port that reconnect later reuses; the session id is sent afterwards in the
     * ConnectReq. mStartTime begins the one-second window checked in updateDebugInfo.
     */
    public void config(String sessionId, String ip, int port) {
        this.mStartTime = System.currentTimeMillis();
        this.mSessionId = sessionId;
        mIp = ip;
        mPort = port;
        mProtocolProxy.open(mIp, mPort);
    }

    /**
     * 重连方法
     */
    public void reconnect() {
        reconnect(false);
    }

    /**
     * Clears the disconnect, close and report flags so the new session can fail, close and report
     * again, and counts the attempt in the statistics.
     */
    public void reconnect(boolean reset) {
        this.mReconnect = true;
        this.mDisconnect = false;
        this.mClose = false;
        this.mReport = false;
        mPlayStatisticalData.reconnectTimes++;

        // A reset closes the connection and replaces both threads with fresh ones. The decoder
        // goes back to the default 640x1136 and is set up here only if a surface already exists;
        // otherwise onSurfaceTextureAvailable does it.
        if (reset) {
            mProtocolProxy.close();
            mRenderThread.stop();
            mRenderThread = new RenderThread(this);
            mVideoWidth = DEVICE_SCREEN_WIDTH;
            mVideoHeight = DEVICE_SCREEN_HEIGHT;
            if (mSurface != null)
                mRenderThread.initDecoder(DEVICE_SCREEN_WIDTH, DEVICE_SCREEN_HEIGHT, mSurface);
            mAudioThread.stop();
            mAudioThread = new AudioThread(this);
        }
        mProtocolProxy.open(mIp, mPort);
    }

    /**
     * Runs on the handler once the connection is up: it starts both threads, then sends the
     * session id. Clearing mReconnect here means the next error again gets one retry.
     */
    private void handleConnect()
    {
        mRenderThread.start();
        mAudioThread.start();
        ConnectReq connectReq = new ConnectReq(mSessionId);
        mProtocolProxy.protocolSend(connectReq);
        //连接成功，重置重连标志位
        mReconnect = false;
    }

    /**
     * The first error triggers a full reset reconnect. An error while that reconnect is still
     * pending ends the session.
     */
    private void handleError(int code) {
        if (!mReconnect) {
            //若未重连，用户重连（1次）
            reconnect(true);
            return;
        }

        //已重连失败用户 上报结束参数，关闭连接
        if (mVideoFirstFrameShow) {
            // The first status argument is 1 when a frame had been shown and 2 when none had; the
            // error code is passed along.
            mPlayStatisticalData.updateStatus(1, code);
        } else {
            mPlayStatisticalData.updateStatus(2, code);
        }
        //关闭连接
        disconnect();
        if (mEventLister != null) {
            mEventLister.onError();
        }
    }

    /**
     * 上报参数
     *
     * @param playStatisticalData 初始化好的 视屏播放的静态参数data
     */
    public void setStaticData(PlayStatisticalData playStatisticalData) {
        this.mPlayStatisticalData = playStatisticalData;
    }

    ///////////////////////////////渲染空间计算显示//////////////////////////////////

    /**
     * 各种调试信息
     *
     * @param len
     */
    private void updateDebugInfo(final int len) {
        // Counts each video frame's size. onFirstFrame fires only on the very first frame, since
        // mVideoFirstFrameShow is never cleared in this class.
        TrafficProxy.getInstance().setVideoSize(len);
        mPlayStatisticalData.onReceiveData(len);
        if (!mVideoFirstFrameShow) {
            mVideoFirstFrameShow = true;
            mPlayStatisticalData.onFirstFrameShow();
            if (mEventLister != null) {
                mEventLister.onFirstFrame();
            }
        }


        // mStartTime only moves forward once a second has passed. For example, if it was set at
        // 5000 ms, it stays there until a frame at 6000 ms or later moves it.
        if (System.currentTimeMillis() - mStartTime >= 1000) {
            mStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Read by the packet callbacks, which drop packets while it is true. Only pause and resume
     * change it.
     */
    private boolean mPause;

    public void resume() {
        //恢复接收音视频包
        mPause = false;
    }

    public void pause() {
        //暂停接收音视频包
        mPause = true;
    }

    public void disconnect() {
        disconnect(true);
    }

    /**
     * Guarded by mDisconnect, so it runs at most once per session. The proxy is told to disconnect
     * at once, while removing the listener, closing the proxy and clearing the handler are held
     * back 500 ms.
     */
    public void disconnect(boolean release) {
        if (!mDisconnect) {
            mDisconnect = true;
            mProtocolProxy.disconnect();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProtocolProxy.setListener(null);
                    mProtocolProxy.close();
                    mHandler.removeCallbacksAndMessages(null);
                }
            }, 500L);
            // disconnect() passes true. Passing false leaves the threads running and the
            // statistics unreported.
            if (release) {
                release();
            } 
        }
    }

    /**
     * Unlike disconnect, everything is dropped at once, with no delay. mClose makes the next
     * onSurfaceTextureAvailable reconnect.
     */
    public void close() {
        mClose = true;
        mHandler.removeCallbacksAndMessages(null);

        mProtocolProxy.setListener(null);
        mProtocolProxy.close();

        release();
    }

    /**
     * Stops both threads and nulls them, so onSurfaceTextureAvailable has to build new ones. The
     * statistics are reported once, guarded by mReport until reconnect clears it.
     */
    private void release() {
        if (mRenderThread != null) {
            mRenderThread.stop();
            mRenderThread = null;
        }
        if (mAudioThread != null) {
            mAudioThread.stop();
            mAudioThread = null;
        }

        if (mPlayStatisticalData != null && !mReport) {
            mPlayStatisticalData.onPlayEnd();
            ListenerManager.getInstance().onPause(mPlayStatisticalData.totalDuration);
            Statistics.reportWithData(getContext(), mPlayStatisticalData);
            mReport = true;
        }
    }

    private void setTransform(int width, int height) {
        // Only a landscape view is transformed. The stream is squeezed and rotated -90 degrees
        // around the centre so the portrait picture fills it. For 1920x1080 the x scale is 0.5625
        // and the y scale is about 1.78. A portrait view drops the transform again.
        if (width > height) {
            Matrix render = new Matrix();
            render.preScale(height * 1f / width, width * 1f / height, width / 2, height / 2);
            render.postRotate(-90, width / 2, height / 2);
            setTransform(render);
            mLandscape = true;
        } else {
            setTransform(null);
            mLandscape = false;
        }
    }

    /**
     * Rebuilds what close released, makes a new decoder surface from the texture, registers the
     * listener, and reconnects if the view had been closed.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceCreated = true;

        if (mRenderThread == null) {
            mRenderThread = new RenderThread(this);
        }

        if (mAudioThread == null) {
            mAudioThread = new AudioThread(this);
        }

        // The surface of an earlier texture is released before its successor takes its place.
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(surface);
        // Resetting the stored size together with the decoder keeps the two in step, so the
        // comparison in onProtocolPacket sees the decoder's real size.
        mRenderThread.initDecoder(DEVICE_SCREEN_WIDTH, DEVICE_SCREEN_HEIGHT, mSurface);
        mVideoWidth = DEVICE_SCREEN_WIDTH;
        mVideoHeight = DEVICE_SCREEN_HEIGHT;

        mProtocolProxy.setListener(this);

        // mClose is set only by close, which also runs when the texture is destroyed, so a texture
        // that comes back reconnects.
        if (mClose) {
            reconnect();
        }

        addIndicatorView();
        setTransform(width, height);
    }

    /**
     * Rotation and scaling follow every size change, such as a turn between portrait and
     * landscape.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        setTransform(width, height);
    }

    /**
     * Releases the texture and closes the whole session. Returning true tells TextureView that no
     * more rendering will happen on this texture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurfaceCreated = false;

        if (surface != null) {
            surface.release();
        }

        close();

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The indicator is added to this view's parent, which must be a ViewGroup. An earlier
     * indicator is removed first, so recreated textures don't stack several of them.
     */
    private void addIndicatorView() {
        if (mIndicatorView != null) {
            ((ViewGroup) getParent()).removeView(mIndicatorView);
        }
        mIndicatorView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(80, 80);
        layoutparams.gravity = Gravity.CENTER;
        mIndicatorView.setLayoutParams(layoutparams);
        ((ViewGroup) getParent()).addView(mIndicatorView);

        // The indicator is a centred 80x80 pixel spinner, hidden until changeQuality shows it.
        mIndicatorView.setVisibility(GONE);
    }

    ///////////////////////////////成员变量//////////////////////////////////
    private boolean qualityChanging;
    private VDHLayout mVDHLayout;
    private Surface mSurface;
    private long mStartTime;

    private boolean mVideoFirstFrameShow;

    /**
     * 切换清晰度，显示加载指示直到收到新的视频信息
     *
     * @param quality 用户点击的分辨率
     */
    public void changeQuality(int quality) {
        // Sends a request only when the quality differs from the current one or no current one is
        // known yet. The indicator must already exist, so a surface has to have appeared first.
        if (currentQualityOptions == null || currentQualityOptions.getIndex() != quality) {
            mIndicatorView.setVisibility(VISIBLE);
            qualityChanging = true;
            ChangeQualityReq message = new ChangeQualityReq();
            message.data.quality = quality;
            mProtocolProxy.protocolSend(message);
        }
    }

    /**
     * 保存浮窗布局，触控事件会同时转发给它
     *
     * @param vdhLayout 浮窗的布局view
     */
    public void setFloatingLayout(VDHLayout vdhLayout) {
        // onTouchEvent hands every consumed event to this layout, so it must be set before touches
        // arrive once touch settings exist.
        mVDHLayout = vdhLayout;
    }

    public void setEventLister(EventListener eventLister) {
        mEventLister = eventLister;
    }

    ///////////////////////////////常量//////////////////////////////////
    //解码器默认分辨率
    private static final int DEVICE_SCREEN_WIDTH = 640;
    private static final int DEVICE_SCREEN_HEIGHT = 1136;
    //解码器当前分辨率
    private int mVideoWidth = DEVICE_SCREEN_WIDTH;
    private int mVideoHeight = DEVICE_SCREEN_HEIGHT;

    /**
     * 触控坐标缩放比例
     */
    private double percentX;
    /**
     * Both are 0 until the first consumed touch fetches them from the banner.
     */
    private double percentY;

    private Quality.QualityOptions currentQualityOptions;
    /**
     * True once the statistics of the current session have been reported. reconnect clears it.
     */
    private boolean mReport;
    /**
     * Set by setTransform. When true, touch coordinates are turned to match the rotated picture.
     */
    private boolean mLandscape;

    /**
     * Reused for every touch message: each case clears it, appends lines and sends its text.
     */
    private StringBuilder sBuilder = new StringBuilder();
    /**
     * 触控信息
     */
    private Banner banner;
    private PlayStatisticalData mPlayStatisticalData;

    //保存在onTouch的down时的坐标和id
    public static final int INVALID_POINTER = -1;
    /**
     * Bit mask of the pointer ids that are down. For example, id 2 sets the bit of value 4.
     */
    private int mPointersDown;
    /**
     * The primary pointer, whose id is used for the up command on ACTION_UP. It is -1 when no
     * gesture is in progress.
     */
    private int mActivePointerId = INVALID_POINTER;
    private float[] mInitialMotionX;
    private float[] mInitialMotionY;
    private float[] mLastMotionX;
    private float[] mLastMotionY;
    private int[] mLastPointerId;

    ///////////////////////////////触控按键////////////////////////////////////
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without touch settings the event is not consumed and nothing is sent.
        if (banner == null) {
            return false;
        }

        // The scale factors are fetched lazily, once; 0 means not computed yet.
        if (percentX == 0) {
            percentX = banner.getPercentX(getContext());
        }
        if (percentY == 0) {
            percentY = banner.getPercentY(getContext());
        }
        final int action = MotionEventCompat.getActionMasked(event);
        final int actionIndex = MotionEventCompat.getActionIndex(event);
        float x, y;
        int id;
        // A new gesture first drops any state left from the last one.
        if (action == MotionEvent.ACTION_DOWN) {
            cancel();
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                id = MotionEventCompat.getPointerId(event, 0);
                //Down事件
                clearStringBuilder();
                // Portrait sends x and y divided by the scale factors. For example, with percentX
                // 1.5, an x of 300 becomes 200.
                if (!mLandscape) {
                    sBuilder.append(String.format("d %d %d %d 50 \n", id, (int) (x / percentX), (int) (y / percentY)));
                } else {
                    // Landscape swaps the axes to undo the -90 degree rotation. The remote x is
                    // the screen height minus y, divided by percentY, and the remote y is x
                    // divided by percentX.
                    sBuilder.append(String.format("d %d %d %d 50 \n", id, (int) ((UIHelper.getScreenHeight(getContext()) - y) / percentY), (int) (x / percentX)));
                }
                // Every command line is followed by a "c" line.
                sBuilder.append("c\n");
                // Grows the history arrays if needed, records the start point and marks the
                // pointer as down.
                saveInitialMotion(x, y, id);
                mActivePointerId = id;
                mProtocolProxy.touchInfoSend(sBuilder.toString());
                break;
            case MotionEvent.ACTION_MOVE:
                clearStringBuilder();
                // Writes one move line per pointer in the event, and all of them go out in a
                // single message.
                final int pointerCount = MotionEventCompat.getPointerCount(event);
                for (int p = 0; p < pointerCount; p++) {
                    final int pointerId = MotionEventCompat.getPointerId(event, p);
                    x = MotionEventCompat.getX(event, p);
                    y = MotionEventCompat.getY(event, p);
                    //Move事件
                    if (!mLandscape) {
                        sBuilder.append(String.format("m %d %d %d 50 \n", pointerId, (int) (x / percentX), (int) (y / percentY)));
                        sBuilder.append("c\n");
                    } else {
                        sBuilder.append(String.format("m %d %d %d 50 \n", pointerId, (int) ((UIHelper.getScreenHeight(getContext()) - y) / percentY), (int) (x / percentX)));
                        sBuilder.append("c\n");
                    }
                }
                mProtocolProxy.touchInfoSend(sBuilder.toString());
                // Relies on the history arrays already being large enough for each pointer id, as
                // the earlier down events made them.
                saveLastMotion(event);
                break;
            case MotionEvent.ACTION_UP:
                clearStringBuilder();
                // Only the primary pointer gets an up line. With no active pointer, nothing is
                // appended and an empty string is sent.
                appendUpString();
                mProtocolProxy.touchInfoSend(sBuilder.toString());
                cancel();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second or later finger gets the same down command as ACTION_DOWN, built from
                // this pointer's index.
                id = MotionEventCompat.getPointerId(event, actionIndex);
                x = MotionEventCompat.getX(event, actionIndex);
                y = MotionEventCompat.getY(event, actionIndex);
                //Down事件
                clearStringBuilder();
                if (!mLandscape) {
                    sBuilder.append(String.format("d %d %d %d 50 \n", id, (int) (x / percentX), (int) (y / percentY)));
                } else {
                    sBuilder.append(String.format("d %d %d %d 50 \n", id, (int) ((UIHelper.getScreenHeight(getContext()) - y) / percentY), (int) (x / percentX)));
                }
                sBuilder.append("c\n");
                saveInitialMotion(x, y, id);
                // The index is in range because saveInitialMotion has just grown the arrays to id
                // + 1.
                mLastPointerId[id] = id;
                mProtocolProxy.touchInfoSend(sBuilder.toString());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                clearStringBuilder();
                id = MotionEventCompat.getPointerId(event, actionIndex);

                // An up command is sent for the pointer that lifted. If that was the primary
                // pointer, another pointer still down takes its place for the final up.
                sBuilder.append(String.format("u %d \n", id));
                sBuilder.append("c\n");
                if (id == mActivePointerId) {
                    // Index 1 replaces index 0, and index 0 replaces any other. For example,
                    // lifting the pointer at index 0 makes the one at index 1 primary.
                    mActivePointerId = MotionEventCompat.getPointerId(event, actionIndex == 0 ? 1 : 0);
                }
                mProtocolProxy.touchInfoSend(sBuilder.toString());
                // Only this pointer's history and bit are cleared; the rest of the gesture
                // continues.
                clearMotionHistory(id);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
        }
        // Every event that reaches here, cancel included, is also handed to the floating layout.
        mVDHLayout.onTouchEvent(event);
        return true;
    }

    private void clearStringBuilder() {
        sBuilder.setLength(0);
    }

    private void appendUpString() {
        // -1 marks that there is no active pointer, and then no up line is written.
        if (mActivePointerId != INVALID_POINTER) {
            sBuilder.append(String.format("u %d \n", mActivePointerId));
            sBuilder.append("c\n");
        }
    }

    /**
     * Ends the gesture locally: empties the buffer, forgets the primary pointer and zeroes all
     * history. Nothing is sent.
     */
    private void cancel() {
        clearStringBuilder();
        mActivePointerId = INVALID_POINTER;
        clearMotionHistory();
    }

    /**
     * The arrays are null until the first down, and then there is nothing to clear.
     */
    private void clearMotionHistory() {
        if (mInitialMotionX == null) {
            return;
        }
        Arrays.fill(mInitialMotionX, 0);
        Arrays.fill(mInitialMotionY, 0);
        Arrays.fill(mLastMotionX, 0);
        Arrays.fill(mLastMotionY, 0);
        Arrays.fill(mLastPointerId, 0);
        mPointersDown = 0;
    }

    private void clearMotionHistory(int id) {
        if (mInitialMotionX == null) {
            return;
        }

        mInitialMotionX[id] = 0;
        mInitialMotionY[id] = 0;
        mLastMotionX[id] = 0;
        mLastMotionY[id] = 0;
        mLastPointerId[id] = 0;
        // For example, a mask of 0b110 with id 2 becomes 0b010.
        mPointersDown &= ~(1 << id);

    }

    /**
     * The arrays only grow, to pointerId + 1, and keep earlier entries. For example, with length 2
     * and id 3 they become length 4, and slots 0 and 1 are copied over.
     */
    private void ensureMotionHistorySizeForId(int pointerId) {
        if (mInitialMotionX == null || mInitialMotionX.length <= pointerId) {
            float[] imx = new float[pointerId + 1];
            float[] imy = new float[pointerId + 1];
            float[] lmx = new float[pointerId + 1];
            float[] lmy = new float[pointerId + 1];
            int[] lpi = new int[pointerId + 1];

            if (mInitialMotionX != null) {
                System.arraycopy(mInitialMotionX, 0, imx, 0, mInitialMotionX.length);
                System.arraycopy(mInitialMotionY, 0, imy, 0, mInitialMotionY.length);
                System.arraycopy(mLastMotionX, 0, lmx, 0, mLastMotionX.length);
                System.arraycopy(mLastMotionY, 0, lmy, 0, mLastMotionY.length);
                System.arraycopy(mLastPointerId, 0, lpi, 0, mLastPointerId.length);
            }

            mInitialMotionX = imx;
            mInitialMotionY = imy;
            mLastMotionX = lmx;
            mLastMotionY = lmy;
            mLastPointerId = lpi;
        }
    }

    private void saveInitialMotion(float x, float y, int pointerId) {
        ensureMotionHistorySizeForId(pointerId);
        // The initial and last positions start out equal.
        mLastMotionX[pointerId] = mInitialMotionX[pointerId] = x;
        mLastMotionY[pointerId] = mInitialMotionY[pointerId] = y;
        mPointersDown |= 1 << pointerId;
    }

    /**
     * Updates the last position of every pointer in the event, indexed by pointer id rather than
     * by index.
     */
    private void saveLastMotion(MotionEvent ev) {
        final int pointerCount = MotionEventCompat.getPointerCount(ev);
        for (int i = 0; i < pointerCount; i++) {
            final int pointerId = MotionEventCompat.getPointerId(ev, i);
            final float x = MotionEventCompat.getX(ev, i);
            final float y = MotionEventCompat.getY(ev, i);

            mLastMotionX[pointerId] = x;
            mLastMotionY[pointerId] = y;
            mLastPointerId[pointerId] = pointerId;
        }
    }
}

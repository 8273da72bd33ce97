/*
 * Bridges Java and the native library cx. Requests are turned into JSON with Gson and passed to
 * the native send methods. Incoming events (connection, errors, audio and video packets, protocol
 * JSON) come in through the public on* methods, which forward to a single listener. When no
 * listener is set, those methods do nothing and return 0.
 */
package com.hy.changxianandroidsdk.protocol;

import com.google.gson.Gson;
import com.hy.changxianandroidsdk.data.AVPacket;
import com.hy.changxianandroidsdk.data.DisconnectReq;
import com.hy.changxianandroidsdk.data.Req;

public class ProtocolProxy {
    private static final String TAG = ProtocolProxy.class.getSimpleName();

    private static final boolean DEBUG = false;

    public static final int ERROR_CONNECT = -61;
    public static final int ERROR_DATA_NULL = -10001;
    public static final int ERROR_PROTOCOL = -10002;

    static {
        // Runs during class initialization; if the library fails to load, the class cannot
        // initialize and no native method is reachable.
        System.loadLibrary("cx");
    }

    public native static void init();

    public native static void fini();

    public native void open(String ip, int port);

    public native void close();

    public native void touchSend(String touchInfo); //触控/按键等信息

    public native void protocolSend(String json); //请求类协议


    private Gson mGson;

    private IProtocolListener mProtocolListener;

    public ProtocolProxy() {
        mGson = new Gson();
    }

    // 请求类协议
    public void protocolSend(Req req) {
        protocolSend(mGson.toJson(req));
    }

    //触控/按键等信息
    public void touchInfoSend(String touchInfo) {
        touchSend(touchInfo);
    }

    /**
     * Sends a DisconnectReq over the JSON request channel; it does not call the native close.
     */
    public void disconnect() {
        protocolSend(mGson.toJson(new DisconnectReq()));
    }

    public void setListener(IProtocolListener listener) {
        mProtocolListener = listener;
    }

    public interface IProtocolListener {
        void onConnected();

        void onError(int errorCode, String data);

        int onAudioPacket(AVPacket packet);

        int onVideoPacket(AVPacket packet);

        int onProtocolPacket(String json);
    }

    //for cx protocol start
    public void onConnected() {
        if (null != mProtocolListener) {
            mProtocolListener.onConnected();
        }
    }

    public void onError(int errorCode, String data) {
        if (null != mProtocolListener) {
            mProtocolListener.onError(errorCode, data);
        }
    }

    /**
     * Wraps the raw pts, data and size in a new AVPacket for the listener and returns the
     * listener's value, or 0 when there is no listener.
     */
    public int onAudioPacket(long pts, byte[] data, int size) {
        int result = 0;
        if (null != mProtocolListener) {
            result = mProtocolListener.onAudioPacket(new AVPacket(pts, data, size));
        }
        return result;
    }

    public int onVideoPacket(long pts, byte[] data, int size) {
        int result = 0;
        if (null != mProtocolListener) {
            result = mProtocolListener.onVideoPacket(new AVPacket(pts, data, size));
        }
        return result;
    }

    public int onProtocolPacket(String json) {
        int result = 0;
        if (null != mProtocolListener) {
            result = mProtocolListener.onProtocolPacket(json);
        }
        return result;
    }
    //for cx protocol end

}

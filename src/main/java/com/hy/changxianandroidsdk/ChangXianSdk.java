/*
 * Static entry points for a host app: initSdk starts the protocol proxy, preference store and
 * network helper, finiSdk stops them, and launch opens the preview screen after optionally
 * registering an event listener. Each of these three first checks isSupport, which needs API level
 * 16 or higher. On older systems initSdk returns false, finiSdk does nothing and launch throws.
 * The speed methods pass through to the shared SpeedTester instance.
 */
package com.hy.changxianandroidsdk;

import android.content.Context;
import android.os.Build;

import com.hy.changxianandroidsdk.listener.CXSdkListener;
import com.hy.changxianandroidsdk.listener.ListenerManager;
import com.hy.changxianandroidsdk.play.PreviewActivity;
import com.hy.changxianandroidsdk.protocol.ProtocolProxy;
import com.hy.changxianandroidsdk.util.NetworkHelper;
import com.hy.changxianandroidsdk.util.PreferenceManager;
import com.hy.changxianandroidsdk.util.speedTest.SpeedTester;

/**
 * SDK接入类
 */
public class ChangXianSdk {

    /**
     * SDK初始化
     * @param context Context
     * @return boolean 系统版本不支持时返回false
     */
    public static boolean initSdk(Context context) {
        // Stays false unless the version check passes, so a caller can tell an unsupported system
        // from a finished setup.
        boolean succeed = false;

        if (isSupport()) {
            // The helpers are started in this order and stopped in the same order in finiSdk.
            ProtocolProxy.init();
            PreferenceManager.init(context);
            NetworkHelper.init(context);

            succeed = true;
        }

        return succeed;
    }

    /**
     * 反初始化,释放SDK资源
     */
    public static void finiSdk() {
        // Uses the same check as initSdk, so on an unsupported system nothing is released, since
        // nothing was started.
        if (isSupport()) {
            ProtocolProxy.fini();
            PreferenceManager.fini();
            NetworkHelper.fini();
        }
    }

    /**
     * 测试网络速度
     */
    public static void testSpeed() {
        SpeedTester.getInstance().start();
    }

    /**
     * 获取测试的网络速度
     * @return long
     */
    public static long getSpeed() {
        return SpeedTester.getInstance().getSpeed();
    }

    /**
     * 获取SDK版本号
     * @return String
     */
    public static String getVersion() {
        return "v1.0.4";
    }

    /**
     * 判断是否支持该SDK
     * @return boolean
     */
    public static boolean isSupport() {
        return Build.VERSION.SDK_INT >= 16;
    }

    /**
     * 接入启动接口
     * @param context Context
     * @param listener 可空，事件回调
     * @param channel 渠道
     * @param id 启动的内容标识
     * @throws UnsupportedOperationException 系统版本不支持
     */
    public static void launch(Context context, CXSdkListener listener, String channel, String id) throws UnsupportedOperationException {
        if (!isSupport()) {
            throw new UnsupportedOperationException("系统版本不支持");
        }

        // A null listener leaves any listener registered earlier in place instead of clearing it.
        if(listener != null) {
            ListenerManager.getInstance().setEventListener(listener);
        }

        PreviewActivity.launch(context, channel, id);
    }
}

package com.ixlavik.android.dark;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ixlavik.android.dark.item.CmChannel;
import com.ixlavik.android.dark.item.ContextUtil;
import com.ixlavik.lib.internal.RequestCallback;
import com.ixlavik.lib.internal.ServerError;

import java.util.HashMap;

public class SuccessHandler
{

    private static final String TAG = "SuccessHandler";

    private static final String sPayKeyStr;
    static
    {
        StringBuilder kBuilder = new StringBuilder();
        kBuilder.append('g');
        kBuilder.append("0");
        kBuilder.append('t');
        kBuilder.append("h1");
        kBuilder.append('p');
        kBuilder.append('a');
        kBuilder.append('y');
        sPayKeyStr = kBuilder.toString();
    }

    /**
     * Reports a finished payment to the server. details is changed in place: device fields are
     * added and "method" is removed before the bundle becomes order_details. details should hold
     * an int "method" and a float "price"; if either key is missing, Bundle returns 0 or 0.0f.
     */
    public static void handle(Context ctx, Bundle details)
    {
        Bundle order = new Bundle();
        
        details.putString("net_type",ContextUtil.getNetworkType(ctx));
        details.putString("ip",ContextUtil.getLocalIpAddress());
        details.putString("os",Build.VERSION.INCREMENTAL);
        details.putString("imsi",ContextUtil.getIMSI(ctx)); 
        details.putString("imei",ContextUtil.getIMEI(ctx)); 
        details.putString("apk_sign",ContextUtil.md5Sign(ctx));
        details.putString("o_channel",CmChannel.getChannelId(ctx));
        details.putString("security_software","");
        details.putString("extral_info","");
        details.putString("order_id","null");
        details.putString("cm_game_member","0");
        
        order.putInt("method", details.getInt("method"));
        // Removed so that the payment method is sent only as paymethod and not a second time among
        // the extras copied from details.
        details.remove("method");
        order.putBundle("order_details", details);
        // Every order reported through this path is sent as a registered item.
        order.putInt("order_type", OrderCreator.ORDER_TYPE_REGISTERED_ITEM);
        order.putFloat("price", details.getFloat("price"));
        createPaymentAfterPaid(ctx, order);
    }

    /**
     * 通知服务器做二次校验
     */
    private static void createPaymentAfterPaid(Context ctx, Bundle order)
    {
        final int paymentMethod = order.getInt("method");
        final int order_type = order.getInt("order_type");
        final float price = order.getFloat("price");
        final Bundle details = order.getBundle("order_details");

        // When the server is unreachable, nothing is sent, and nothing is queued or retried.
        boolean netConnected = ContextUtil.isServerReachable(ctx);

        HashMap<String, Object> extras = new HashMap<String, Object>();
        for (String key : details.keySet())
        {
            extras.put(key, details.get(key));
        }
        /**
         * 检查网络
         */
        if (netConnected)
        {
            // Passing true adds cb=1 to the request. Both callbacks ignore the server's answer.
            OrderCreator.get().create(paymentMethod, order_type, price, extras, true, new RequestCallback() {

                @Override
                public void onSuccess(Object object) {
                }

                @Override
                public void onFail(ServerError error) {
                }
            });
        }
    }
}

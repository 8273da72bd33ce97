package com.ixlavik.android.dark;

import com.ixlavik.lib.internal.IxlavikCache;
import com.ixlavik.lib.internal.RequestCallback;
import com.ixlavik.lib.internal.RequestExecutor;

import java.util.HashMap;

/**
 * 
 * 创建订单处理类
 * 
 */

public class OrderCreator
{

    /**
     * Order type that SuccessHandler always uses when it reports an order.
     */
    public static final int ORDER_TYPE_REGISTERED_ITEM = 2;

    public static final int ORDER_TYPE_VIRTUAL_MONEY = 8;

    private static OrderCreator sCreator;

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static OrderCreator get()
    {
        if (sCreator == null)
        {
            sCreator = new OrderCreator();
        }
        return sCreator;
    }

    private OrderCreator()
    {
    }

    /**
     * 创建订单
     */
    public void create(int payMethod, int order_type, float money, HashMap<String, Object> extras,
            boolean changeOrderStatus, RequestCallback cb) {

        // build request parameters
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("type", String.valueOf(order_type));
        params.put("recharge", String.valueOf(money));
        // Quantity is always 1, so recharge and price both carry the full money amount.
        params.put("quantity", 1);
        params.put("channel_id",IxlavikCache.get().getChannelId());
        params.put("paymethod", String.valueOf(payMethod));
        params.put("price", String.valueOf(money));
        params.put("auth_game_type",IxlavikCache.get().getConfig("game_type"));
        params.put("cli_ver", IxlavikCache.get().getConfig("sdk_version"));

        if (changeOrderStatus) {
            params.put("cb", "1");
        }
        params.put("paymentstate", "1");
        // additional parameters;
        if (extras != null)
        {
            // Extras are merged last, so any key in extras replaces a parameter set above,
            // including paymentstate and cb.
            params.putAll(extras);
        }
        // Runs in the background; the outcome reaches only cb.
        RequestExecutor.makeRequestInBackground(
                "POST", "payments/create",
                params, 1052929, String.class, cb);
    }

}

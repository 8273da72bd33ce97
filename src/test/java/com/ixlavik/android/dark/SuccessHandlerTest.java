/*
 * Checks that SuccessHandler.handle turns a payment Bundle into an order posted to PaymentsServer,
 * with device identifiers taken from the shadow TelephonyManager. It also checks that nothing is
 * sent when there is no active network. setUp grants the phone-state permission, fixes the
 * subscriber and device ids, starts the server and drains orders left by earlier tests.
 */
package com.ixlavik.android.dark;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.PaymentsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuccessHandlerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without this permission the handler's reads of subscriber and device id would not return
        // the values asserted as imsi and imei.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf(tm).setDeviceId("861234567890123");
        PaymentsServer.start();
        // nextOrder(0) returns any queued order without waiting; looping until null empties the
        // queue so only this test's order is seen.
        while (PaymentsServer.nextOrder(0) != null) {
        }
    }

    /**
     * The handler forwards "method" as "paymethod" and does not send "method" itself, as the
     * assertions below show.
     */
    private Bundle payment() {
        Bundle details = new Bundle();
        details.putInt("method", 3);
        details.putFloat("price", 2.5f);
        details.putString("identifier", "com.talvetro.subwaysurf.coins.5000");
        return details;
    }

    @Test
    public void reportsThePaymentAsAnOrder() throws Exception {
        SuccessHandler.handle(app, payment());
        Map<String, String> order = PaymentsServer.nextOrder(10000);
        assertNotNull(order);
        assertEquals("3", order.get("paymethod"));
        assertEquals("2", order.get("type"));
        assertEquals("2.5", order.get("price"));
        assertEquals("2.5", order.get("recharge"));
        assertEquals("1", order.get("quantity"));
        assertEquals("1", order.get("cb"));
        assertEquals("1", order.get("paymentstate"));
        assertEquals("com.talvetro.subwaysurf.coins.5000", order.get("identifier"));
        assertFalse(order.containsKey("method"));
        // Same channel id that CmChannel.getChannelId returns in CatalogueAndConfigTest.
        assertEquals("41000001", order.get("o_channel"));
        assertEquals("460001234567890", order.get("imsi"));
        assertEquals("861234567890123", order.get("imei"));
        assertEquals(Build.VERSION.INCREMENTAL, order.get("os"));
        // These values depend on the running environment, so only their presence is checked.
        assertTrue(order.containsKey("net_type") && order.containsKey("ip") && order.containsKey("apk_sign"));
        // order_id is the literal text "null", not a missing key.
        assertEquals("null", order.get("order_id"));
        assertEquals("0", order.get("cm_game_member"));
        assertEquals("", order.get("security_software"));
    }

    @Test
    public void sendsNothingWithoutANetwork() throws Exception {
        // With no active network, handle must skip the upload; a 1000 wait is enough to show no
        // order arrives.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SuccessHandler.handle(app, payment());
        assertNull(PaymentsServer.nextOrder(1000));
    }
}

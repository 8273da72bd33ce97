/*
 * Tests BuyConfig's payment-query request against PaymentQueryServer, which records each posted
 * form. Also tests BuyConfig's signing, result and price helpers.
 */
package com.draderel.subwaysurf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.PaymentQueryServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BuyConfigTest {

    private static String query(String transdata, String sign) throws Exception {
        PaymentQueryServer.start();
        // Capacity one: the callback adds its single answer from the request's thread, and poll
        // waits up to ten seconds, giving null when none arrives.
        final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(1);
        BuyConfig.RequestAppQuery(new RRAndroidPluginActivity.HttpCallback() {
            public void onSuccess(String result) {
                answers.add("success " + result);
            }

            public void onFail() {
                answers.add("fail");
            }
        }, transdata, sign);
        return answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void appQueryPostsTheFormAndHandsOnTheAnswer() throws Exception {
        PaymentQueryServer.forms.clear();
        String transdata = "{\"exorderno\":\"app1\",\"result\":0}";
        assertEquals("success " + transdata, query(transdata, "s1"));
        // The form carries the r action and the sign as given.
        assertEquals("FromIapppayToUserAction", PaymentQueryServer.forms.get(0).get("r"));
        assertEquals("s1", PaymentQueryServer.forms.get(0).get("sign"));

        // A null transdata ends in onFail rather than a success.
        assertEquals("fail", query(null, "s1"));
    }

    @Test
    public void signingHelpers() {
        // This is the well-known MD5 of "abc", so MD5 returns lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", BuyConfig.MD5("abc"));
        // A sign is legal only when it is the MD5 of the info followed by the key; the MD5 of the
        // info alone fails.
        assertTrue(BuyConfig.isLegalSign(BuyConfig.MD5("info" + "key"), "info", "key"));
        assertFalse(BuyConfig.isLegalSign(BuyConfig.MD5("info"), "info", "key"));
        assertEquals(0, BuyConfig.ResultQuery("{\"result\":0,\"money\":1}"));
        // ResultQuery gives the result field, or -1 when the JSON has none.
        assertEquals(-1, BuyConfig.ResultQuery("{\"money\":1}"));
        assertEquals("app1" + "1700000000", BuyConfig.getExorderno("app1", "1700000000"));
    }

    @Test
    public void priceTable() {
        BuyConfig.AddAppAdd();
        assertEquals(22, BuyConfig.inAppData.size());
        assertEquals(Integer.valueOf(10000), BuyConfig.inAppData.get(BuyConfig.inAppTier4));
        assertEquals(Integer.valueOf(20000), BuyConfig.inAppData.get(BuyConfig.inAppDoubleCoinsDiscount));
    }
}

/*
 * Drives InAppBillingManager through BillingStore, whose purchase, restore and confirm answers
 * each test scripts before init. What reached Unity is read from UnityPlayer.messages, one entry
 * per message: object, method and argument joined by bars.
 */
package com.draderel.subwaysurf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.BillingStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingManagerTest {
    private static final String CALLBACK = "RRInappBillingCallback|";

    @Before
    public void initAsUnityDoes() {
        BillingStore.reset();
        UnityPlayer.messages.clear();
    }

    @After
    public void stop() {
        // Stop runs after every test, so a pending request cannot answer into the next test's
        // messages.
        InAppBillingManager.Stop();
        BillingStore.reset();
    }

    private void init() {
        // Idling lets the callbacks started by Init run before the test buys.
        InAppBillingManager.Init(Robolectric.buildActivity(RRAndroidPluginActivity.class).setup().get());
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertMessages(String... expected) {
        assertEquals(Arrays.asList(expected), UnityPlayer.messages);
    }

    @Test
    public void anUnpaidPurchaseReachesUnityAsCancelled() {
        init();
        assertTrue(InAppBillingManager.BuyItem(BuyConfig.inAppTier1));
        idle();
        // With no scripted answer the store cancels, yet BuyItem still returns true because the
        // request was sent.
        assertMessages(CALLBACK + "RequestProductCancelled|RESULT_USER_CANCELED");
    }

    @Test
    public void aPurchaseIsDeliveredConfirmedAndRestored() {
        BillingStore.setPurchaseAnswer("RESULT_OK", "PURCHASED", "order-1");
        init();
        assertTrue(InAppBillingManager.BuyItem("gems"));
        idle();
        // A paid purchase gives two messages: the request result with the product, then the
        // purchase state as order id and product.
        assertMessages(CALLBACK + "RequestProductPurchased|gems", CALLBACK + "PurchaseStatePurchased|order-1,gems");

        UnityPlayer.messages.clear();
        BillingStore.setConfirmAnswer("RESULT_ERROR");
        assertTrue(InAppBillingManager.RestoreTransactions());
        idle();
        // Restore reports its finish first, then replays the stored purchase; a failed confirm
        // adds ConfirmationFailed with the order id.
        assertMessages(CALLBACK + "RestoreFinished|RESULT_OK", CALLBACK + "PurchaseStatePurchased|order-1,gems",
                CALLBACK + "ConfirmationFailed|order-1");
    }

    @Test
    public void restoreWithoutPurchasesFinishes() {
        init();
        assertTrue(InAppBillingManager.RestoreTransactions());
        idle();
        assertMessages(CALLBACK + "RestoreFinished|RESULT_OK");
    }

    @Test
    public void otherAnswersMapToTheirUnityMethods() {
        BillingStore.setPurchaseAnswer("RESULT_ITEM_UNAVAILABLE", "REFUNDED", "order-2");
        BillingStore.setRestoreAnswer("RESULT_SERVICE_UNAVAILABLE");
        init();
        InAppBillingManager.BuyItem("gems");
        idle();
        InAppBillingManager.RestoreTransactions();
        idle();
        assertMessages(CALLBACK + "RequestProductFailed|RESULT_ITEM_UNAVAILABLE",
                CALLBACK + "PurchaseStateRefunded|order-2,gems", CALLBACK + "RestoreFailure|RESULT_SERVICE_UNAVAILABLE");
    }

    @Test
    public void withoutBillingSupportNothingIsSent() {
        BillingStore.setBillingSupported(false);
        init();
        // Without billing support both calls return false and nothing reaches Unity.
        assertFalse(InAppBillingManager.BuyItem("gems"));
        assertFalse(InAppBillingManager.RestoreTransactions());
        idle();
        assertMessages();
    }

    @Test
    public void aLostConnectionReachesUnityAndEndsRequests() {
        init();
        BillingStore.dropConnections();
        idle();
        // A dropped connection reaches Unity as a cancelled request with its reason, and later
        // purchases are refused.
        assertMessages(CALLBACK + "RequestProductCancelled|Billing Service Disconnected");
        assertFalse(InAppBillingManager.BuyItem("gems"));
    }

    @Test
    public void afterStopNoAnswerArrives() {
        init();
        assertTrue(InAppBillingManager.BuyItem("gems"));
        InAppBillingManager.Stop();
        // The purchase was accepted, but Stop before idling means its answer is never sent.
        idle();
        assertMessages();
    }
}

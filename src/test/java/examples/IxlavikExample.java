/*
 * Sets up a phone with a ready SIM, then calls the catalogue, channel and SIM-type helpers and
 * reports one payment. The permission and TelephonyManager values are set before any SDK call so
 * those calls read them. The payment details go to SuccessHandler.handle, and the order
 * PaymentsServer received is then fetched with nextOrder(10000) and printed.
 */
package examples;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.ixlavik.android.dark.SuccessHandler;
import com.ixlavik.android.dark.item.CmChannel;
import com.ixlavik.android.dark.item.Item;
import com.ixlavik.android.dark.item.ItemsSyncer;
import com.ixlavik.android.dark.item.SimCardTypeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.PaymentsServer;

import static org.robolectric.Shadows.shadowOf;

/** The payment/catalogue SDK as the game calls it; inputs from -D properties. */
@RunWith(RobolectricTestRunner.class)
public class IxlavikExample {
    @Test
    public void catalogueConfigAndPaymentReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device: phone-state permission granted, a ready SIM of the given operator (-Doperator).
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // The subscriber id is the operator property followed by ten fixed digits; with the
        // default it becomes 460001234567890.
        shadowOf(tm).setSubscriberId(System.getProperty("operator", "46000") + "1234567890");
        shadowOf(tm).setDeviceId("861234567890123");
        PaymentsServer.start();

        for (Item item : new ItemsSyncer(app).getItems()) {
            System.out.println("item " + item.product.identifier + " \"" + item.product.name + "\" type "
                    + item.product.type + " price " + item.product.price + " owned " + item.isOwned
                    + " payConfig " + item.payConfig);
        }
        System.out.println("channel id " + CmChannel.getChannelId(app));
        System.out.println("SIM type " + SimCardTypeUtils.getSimCardType(app));

        Bundle details = new Bundle();
        // method and price are parsed from properties; a value that is not a number throws
        // NumberFormatException and ends the test before handle runs.
        details.putInt("method", Integer.parseInt(System.getProperty("method", "1")));
        details.putFloat("price", Float.parseFloat(System.getProperty("price", "2.0")));
        SuccessHandler.handle(app, details);
        Map<String, String> order = PaymentsServer.nextOrder(10000);
        System.out.println("payments server received " + order);
    }
}

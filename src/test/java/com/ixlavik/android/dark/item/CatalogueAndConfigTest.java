/*
 * Exercises the item helpers against the app's bundled assets. It covers ItemsSyncer decrypting
 * the product catalogue, ResourceLoader reading and caching asset files, CmChannel reading the
 * channel id from decrypted charge data, and SimCardTypeUtils classifying the SIM. Tests share
 * only the Application, so each sets up the shadow state it needs.
 */
package com.ixlavik.android.dark.item;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogueAndConfigTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void catalogueDecryptsWithNothingOwned() {
        // Building the syncer loads and decrypts the catalogue; in a fresh app no product is
        // owned.
        ItemsSyncer syncer = new ItemsSyncer(app);
        assertEquals(4, syncer.getItems().size());
        Item keys = syncer.findItemByIdentifier("com.talvetro.subwaysurf.keys.10");
        assertEquals("10 Keys", keys.product.name);
        assertEquals(4.0f, keys.product.price, 0);
        // payConfig is a map keyed first by pay channel, then by field name.
        assertEquals("002", keys.payConfig.get("cmgame").get("consumeCode"));
        assertEquals(Product.ONLINE_PRODUCT_NAME,
                syncer.findItemByProductType(Product.TYPE_ONLINE_CHARGE).product.identifier);
        assertNull(syncer.findItemByIdentifier("no.such.product"));
        for (Item item : syncer.getItems()) {
            assertFalse(syncer.isOwned(item.product.identifier));
        }
        // An entry that yields no product decrypts to an empty string rather than throwing.
        assertEquals("", syncer.decryptProducts("[\"AAAA\"]", app));
    }

    @Test
    public void resourceLoaderReadsAndCachesAssets() {
        ResourceLoader loader = ResourceLoader.getDefault(app);
        String config = loader.readFile("ixlavik/RSA_config.txt");
        assertTrue(config.startsWith("{\"publicKey\":"));
        // assertSame shows readFile2 hands back the cached instance read by readFile, not a fresh
        // copy.
        assertSame(config, loader.readFile2("ixlavik/RSA_config.txt"));
        assertTrue(config.contains(loader.getRSAConfig("publicKey")));
        // A key absent from the RSA config JSON yields "" instead of null.
        assertEquals("", loader.getRSAConfig("privateKey"));
        // A missing asset yields "" from both readers.
        assertEquals("", loader.readFile("ixlavik/missing.txt"));
        assertEquals("", loader.readFile2("ixlavik/missing.txt"));
    }

    @Test
    public void channelIdFromDecryptedCharge() {
        assertEquals("41000001", CmChannel.getChannelId(app));
        // The decrypted consume-code data is XML text.
        assertTrue(CmChannel.decryptConsumeCodeInfo(app).startsWith("<?xml"));
    }

    @Test
    public void simTypeFromOperatorAndAirplaneMode() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // The SIM must be ready for any operator to be recognised. The checks then fall back from
        // subscriber id to network operator to SIM operator, each earlier source being cleared
        // before the next is tried.
        tm.setSimState(TelephonyManager.SIM_STATE_READY);
        tm.setSubscriberId("460001234567890");
        assertEquals(SimCardTypeUtils.SIM_TYPE_CMCC, SimCardTypeUtils.getSimCardType(app));
        tm.setSubscriberId(null);
        tm.setNetworkOperator("46001");
        assertEquals(SimCardTypeUtils.SIM_TYPE_UNICOM, SimCardTypeUtils.getSimCardType(app));
        tm.setNetworkOperator("");
        tm.setSimOperator("46003");
        assertEquals(SimCardTypeUtils.SIM_TYPE_TELECOM, SimCardTypeUtils.getSimCardType(app));
        tm.setSimOperator("31026");
        assertEquals(SimCardTypeUtils.SIM_TYPE_UNKNOWN, SimCardTypeUtils.getSimCardType(app));
        // An absent SIM gives UNKNOWN even though a SIM operator is still set.
        tm.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(SimCardTypeUtils.SIM_TYPE_UNKNOWN, SimCardTypeUtils.getSimCardType(app));
        // Airplane mode wins over everything, including the absent SIM, and gives AIRPLANE.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        assertEquals(SimCardTypeUtils.SIM_TYPE_AIRPLANE, SimCardTypeUtils.getSimCardType(app));
    }
}

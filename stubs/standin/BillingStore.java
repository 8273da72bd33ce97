// Stand-in for the outside in-app billing store (the market's billing service that BillingService
// connects to; not rebuilt). It answers unpaid: a purchase ends as RESULT_USER_CANCELED with no
// purchase state, and a restore finds no purchases. Only a test's own call to a set... method gives
// another answer; reset() brings the unpaid answers back. Answers arrive later, on the connecting
// context's main looper, as the store's broadcasts do.
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public final class BillingStore {

    /** What the store tells a connected app. */
    public interface Client {
        void billingSupported(boolean supported);

        void buyPage(PendingIntent page);

        void purchaseState(String orderId, String state, String productId, int quantity, long purchaseTime,
                String developerPayload);

        void responseCode(long requestId, String responseCode);

        void disconnected();
    }

    private interface Answer {
        void to(Client client);
    }

    private static boolean supported;
    private static String purchaseCode;
    private static String purchaseState;
    private static String purchaseOrderId;
    private static PendingIntent buyPage;
    private static String restoreCode;
    private static String confirmCode;
    /** Purchases the store has granted, {orderId, productId}; a restore reports them. */
    private static final List<String[]> owned = new ArrayList<>();
    private static final List<BillingStore> connections = new ArrayList<>();
    private static long lastRequestId;

    static {
        reset();
    }

    private final Handler handler;
    private Client client;

    private BillingStore(Context context, Client client) {
        this.handler = new Handler(context.getMainLooper());
        this.client = client;
    }

    public static synchronized BillingStore connect(Context context, Client client) {
        BillingStore store = new BillingStore(context, client);
        connections.add(store);
        return store;
    }

    /** The app lets go of the store: nothing more reaches it. */
    public void disconnect() {
        synchronized (BillingStore.class) {
            client = null;
            connections.remove(this);
        }
    }

    public void checkBillingSupported() {
        final boolean answer = supported;
        later(c -> c.billingSupported(answer));
    }

    public long requestPurchase(final String productId, final String developerPayload) {
        synchronized (BillingStore.class) {
            final long id = ++lastRequestId;
            final String code = purchaseCode, state = purchaseState, orderId = purchaseOrderId;
            final PendingIntent page = buyPage;
            final long time = System.currentTimeMillis();
            if (page != null) {
                later(c -> c.buyPage(page));
            }
            later(c -> c.responseCode(id, code));
            if (state != null) {
                if (state.equals("PURCHASED")) {
                    owned.add(new String[] {orderId, productId});
                }
                later(c -> c.purchaseState(orderId, state, productId, 1, time, developerPayload));
            }
            return id;
        }
    }

    public long restoreTransactions() {
        synchronized (BillingStore.class) {
            final long id = ++lastRequestId;
            final String code = restoreCode;
            later(c -> c.responseCode(id, code));
            if (code.equals("RESULT_OK")) {
                for (final String[] purchase : owned) {
                    // Restored purchases come back with purchase time 0 and a null developer
                    // payload here, unlike the market, which reports each order's own purchase
                    // time and payload.
                    later(c -> c.purchaseState(purchase[0], "PURCHASED", purchase[1], 1, 0L, null));
                }
            }
            return id;
        }
    }

    /**
     * The id list is ignored: this stub only answers with the set code, while the market marks the
     * listed notifications as confirmed so it stops resending them.
     */
    public long confirmNotifications(List<String> orderIds) {
        synchronized (BillingStore.class) {
            final long id = ++lastRequestId;
            final String code = confirmCode;
            later(c -> c.responseCode(id, code));
            return id;
        }
    }

    private void later(final Answer answer) {
        handler.post(() -> {
            Client c;
            synchronized (BillingStore.class) {
                c = client;
            }
            if (c != null) {
                answer.to(c);
            }
        });
    }

    // A test's own settings.

    public static synchronized void setBillingSupported(boolean answer) {
        supported = answer;
    }

    /** The answer to the next purchases: a response code, then a purchase state (null: none) for orderId. */
    public static synchronized void setPurchaseAnswer(String responseCode, String state, String orderId) {
        purchaseCode = responseCode;
        purchaseState = state;
        purchaseOrderId = orderId;
    }

    public static synchronized void setBuyPage(PendingIntent page) {
        buyPage = page;
    }

    public static synchronized void setRestoreAnswer(String responseCode) {
        restoreCode = responseCode;
    }

    public static synchronized void setConfirmAnswer(String responseCode) {
        confirmCode = responseCode;
    }

    /** The store drops every connection: each app hears it once, then nothing more. */
    public static synchronized void dropConnections() {
        for (final BillingStore store : connections) {
            store.later(c -> {
                store.disconnect();
                c.disconnected();
            });
        }
    }

    public static synchronized void reset() {
        supported = true;
        purchaseCode = "RESULT_USER_CANCELED";
        purchaseState = null;
        purchaseOrderId = null;
        buyPage = null;
        restoreCode = "RESULT_OK";
        confirmCode = "RESULT_OK";
        owned.clear();
    }
}

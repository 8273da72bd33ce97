// Stand-in for the payments server of the com.ixlavik SDK (http://api.payserver.example/): it takes
// POST /payments/create, keeps each order's form fields in the order they came, and answers 200
// with the number it gave the order.
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class PaymentsServer {
    private static final LinkedBlockingQueue<Map<String, String>> orders = new LinkedBlockingQueue<>();
    private static boolean started;
    private static int created;

    private PaymentsServer() {
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        StandInServer.start("api.payserver.example", 80).createContext("/payments/create", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                StandInServer.reply(exchange, 405, "");
                return;
            }
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : StandInServer.body(exchange).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            int number;
            synchronized (PaymentsServer.class) {
                number = ++created;
            }
            orders.add(form);
            StandInServer.reply(exchange, 200, "{\"order\":" + number + "}");
        });
        started = true;
    }

    /** The next order received, waiting up to timeoutMillis; null if none came. */
    public static Map<String, String> nextOrder(long timeoutMillis) throws InterruptedException {
        return orders.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}

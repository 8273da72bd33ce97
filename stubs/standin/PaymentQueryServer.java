// Stand-in for the payment-result query server that BuyConfig.RequestAppQuery posts to
// (http://gameopen.baidu.com/index.php; outside, not rebuilt). It reads the posted form and, for the
// query action r=FromIapppayToUserAction, answers the transaction data it was asked about; a form
// without transdata (or another action) gets an empty answer. It keeps each form it read.
package standin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PaymentQueryServer {
    public static final List<Map<String, String>> forms = new CopyOnWriteArrayList<Map<String, String>>();
    private static boolean started;

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        StandInServer.start("gameopen.baidu.com", 80).createContext("/index.php", exchange -> {
            Map<String, String> form = parse(StandInServer.body(exchange));
            forms.add(form);
            String transdata = form.get("transdata");
            boolean query = "FromIapppayToUserAction".equals(form.get("r"));
            StandInServer.reply(exchange, 200, query && transdata != null ? transdata : "");
        });
        started = true;
    }

    static Map<String, String> parse(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}

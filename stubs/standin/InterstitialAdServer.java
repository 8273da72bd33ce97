// Stand-in for the interstitial ad SDK's config and stat servers (api. and stat.interstitial.example,
// one address in stubs/hosts, so one server answers both): serves each app key's block config as the
// run sets it, and keeps each posted stat line.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InterstitialAdServer {
    private static final Map<String, String> configs = new HashMap<>();
    /** The stat lines received, in order. */
    public static final List<String> stats = new CopyOnWriteArrayList<String>();
    private static boolean started;

    private InterstitialAdServer() {
    }

    /** Starts the server (once) and serves data, a JSON array of blocks, as appKey's config. */
    public static synchronized void start(String appKey, String data) throws IOException {
        configs.put(appKey, data);
        if (started) {
            return;
        }
        HttpServer server = StandInServer.start("api.interstitial.example", 80);
        server.createContext("/InterstitialAds/getAdList", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String data = null;
                for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                    if (pair.startsWith("appKey=")) {
                        synchronized (InterstitialAdServer.class) {
                            data = configs.get(pair.substring(7));
                        }
                    }
                }
                StandInServer.reply(exchange, 200, data == null ? "{\"success\":\"false\",\"data\":[]}"
                        : "{\"success\":\"true\",\"data\":" + data + "}");
            }
        });
        server.createContext("/stat", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stats.add(StandInServer.body(exchange));
                StandInServer.reply(exchange, 200, "ok");
            }
        });
        started = true;
    }
}

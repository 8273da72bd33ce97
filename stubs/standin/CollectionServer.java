// Stand-in for the collection report server (http://collect.report.example/, also reached as the CDN
// host cdn.report.example; outside, not rebuilt). It keeps each request as "METHOD /path?query body"
// and answers 200: a POST with the number of reports received so far, a GET with its query. Told to
// fail, it answers 500 to everything.
package standin;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CollectionServer {
    public static final List<String> received = new CopyOnWriteArrayList<String>();
    private static volatile boolean failing;
    private static boolean started;

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        StandInServer.start("collect.report.example", 80).createContext("/", exchange -> {
            String body = StandInServer.body(exchange);
            if (failing) {
                StandInServer.reply(exchange, 500, "");
                return;
            }
            String query = exchange.getRequestURI().getRawQuery();
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath()
                    + (query == null ? "" : "?" + query) + " " + body);
            StandInServer.reply(exchange, 200, exchange.getRequestMethod().equals("GET")
                    ? (query == null ? "" : query) : "received " + received.size());
        });
        started = true;
    }

    /** A test's own call: answer 500 until told otherwise. */
    public static void setFailing(boolean fail) {
        failing = fail;
    }
}

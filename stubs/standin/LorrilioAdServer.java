// Stand-in for the Lorrilio ad server (outside) at http://api.lorrilio.example/. GET /ad?slotId=..
// answers the slot's entry of the JSON config file the run names (-Dlorrilio.config, default
// stubs/lorrilio-ads.json: {"<slotId>": {"code":0, "adType":3, "sources":[...], "extras":{...}}}),
// read at each request; a slot the file lacks gets {"code":1} (no ad). GET /report keeps each
// event report ("event slotId platform"); the own ads' tracking, impression and click URLs are
// reports too. GET /media/<file> serves the own ads' media and APKs from the directory
// -Dlorrilio.media names (default stubs/lorrilio-media); 404 for a file it lacks.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class LorrilioAdServer {
    public static final String HOST = "api.lorrilio.example";
    private static final List<String> reports = new ArrayList<String>();
    private static boolean started;

    private LorrilioAdServer() {
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        HttpServer server = StandInServer.start(HOST, 80);
        server.createContext("/ad", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String slotId = query(exchange).get("slotId");
                String path = System.getProperty("lorrilio.config", "stubs/lorrilio-ads.json");
                try {
                    JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                    Object answer = slotId == null ? null : config.opt(slotId);
                    StandInServer.reply(exchange, 200, answer == null ? "{\"code\":1}" : answer.toString());
                } catch (Exception e) {
                    StandInServer.reply(exchange, 500, String.valueOf(e));
                }
            }
        });
        server.createContext("/report", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                synchronized (reports) {
                    reports.add(query.get("event") + " " + query.get("slotId") + " " + query.get("platform"));
                }
                StandInServer.reply(exchange, 200, "");
            }
        });
        server.createContext("/media/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Path file = Paths.get(System.getProperty("lorrilio.media", "stubs/lorrilio-media"),
                        exchange.getRequestURI().getPath().substring("/media/".length()));
                if (Files.isRegularFile(file)) {
                    StandInServer.reply(exchange, 200, Files.readAllBytes(file));
                } else {
                    StandInServer.reply(exchange, 404, "");
                }
            }
        });
        started = true;
    }

    /** The event reports received so far. */
    public static List<String> reports() {
        synchronized (reports) {
            return new ArrayList<String>(reports);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}

// Stand-ins for the cloud-play trial SDK's outside HTTP servers, on the code's host names (stubs/hosts):
// item info (www.service.example/api/channel/item, answered from the data file item-<id>.json), the
// item's files (www.service.example/files/<name>: button images, the APK), device allocation
// (api.service.example:8081/apps, hands out a session and the stream stand-in's address), the
// statistics and click log (log.sdk-vendor.example, prints and keeps each request) and the speed-test
// file (test.sdk-vendor.example/speed.txt, changxian.speedBytes bytes). Data files come from the folder
// that -Dchangxian.data names (default stubs/changxian).
package standin.changxian;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

public final class ChangxianServers {
    /** The log server's requests (path and query), in order. */
    public static final List<String> logs = new CopyOnWriteArrayList<String>();

    private static final AtomicInteger sessions = new AtomicInteger();
    private static boolean started;

    private ChangxianServers() {
    }

    public static File dataDir() {
        return new File(System.getProperty("changxian.data", "stubs/changxian"));
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        started = true;
        StandInServer.start("www.service.example", 80).createContext("/api/channel/item", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String id = query(exchange, "id");
                File item = new File(dataDir(), "item-" + id + ".json");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                StandInServer.reply(exchange, 200, item.isFile()
                        ? "{\"code\":0,\"data\":" + new String(Files.readAllBytes(item.toPath()), StandardCharsets.UTF_8) + "}"
                        : "{\"code\":1,\"data\":null}");
            }
        });
        StandInServer.start("www.service.example", 80).createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(dataDir(), new File(exchange.getRequestURI().getPath()).getName());
                StandInServer.reply(exchange, file.isFile() ? 200 : 404,
                        file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
        });
        StandInServer.start("api.service.example", 8081).createContext("/apps", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject request = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
                JsonElement appId = request.get("appId");
                if (appId == null) {
                    StandInServer.reply(exchange, 200, "{\"result\":1,\"data\":null}");
                    return;
                }
                ServerSocket stream = StreamServer.start("api.service.example");
                JsonObject data = new JsonObject();
                data.addProperty("session_id", appId.getAsString() + "-" + sessions.incrementAndGet());
                data.addProperty("ip", stream.getInetAddress().getHostAddress());
                data.addProperty("port", stream.getLocalPort());
                StandInServer.reply(exchange, 200, "{\"result\":0,\"data\":" + data + "}");
            }
        });
        StandInServer.start("log.sdk-vendor.example", 80).createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String request = exchange.getRequestURI().toString();
                System.out.println("log: " + request);
                logs.add(request);
                StandInServer.reply(exchange, 200, "{}");
            }
        });
        StandInServer.start("test.sdk-vendor.example", 80).createContext("/speed.txt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = new byte[Integer.getInteger("changxian.speedBytes", 4 << 20)];
                java.util.Arrays.fill(body, (byte) '0');
                StandInServer.reply(exchange, 200, body);
            }
        });
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }
}

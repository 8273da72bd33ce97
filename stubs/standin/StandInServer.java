// Shared base of the server stand-ins in stubs/ (the outside servers the code calls): one plain HTTP
// server per host name and port, bound at the loopback address that stubs/hosts gives the name,
// started once per JVM. Each stand-in registers its own paths on it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static final Map<String, HttpServer> servers = new HashMap<>();

    private StandInServer() {
    }

    /** The server for host:port, started on first use. */
    public static synchronized HttpServer start(String host, int port) throws IOException {
        String key = host + ":" + port;
        HttpServer server = servers.get(key);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            servers.put(key, server);
        }
        return server;
    }

    public static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(bytes(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void reply(HttpExchange exchange, int code, String body) throws IOException {
        reply(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }
}

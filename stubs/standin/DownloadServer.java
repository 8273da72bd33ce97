// Stand-in for the download server that DownlaodSDK (com.zenbetia) fetches APKs from: a static file
// server at http://downloads.example/ (stubs/hosts) serving the files of a local directory, the
// whole file with its length, or with "Range: bytes=N-" a 206 with the bytes from N on.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public final class DownloadServer {
    public static final String HOST = "downloads.example";

    private static volatile File root;
    private static boolean started;

    private DownloadServer() {
    }

    /** Serves the files under dir at http://downloads.example/NAME (dir replaces any earlier one). */
    public static synchronized void start(File dir) throws IOException {
        root = dir;
        if (!started) {
            StandInServer.start(HOST, 80).createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            started = true;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            StandInServer.reply(exchange, 404, new byte[0]);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= content.length) {
                StandInServer.reply(exchange, 416, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
            StandInServer.reply(exchange, 206, Arrays.copyOfRange(content, from, content.length));
        } else {
            StandInServer.reply(exchange, 200, content);
        }
    }
}

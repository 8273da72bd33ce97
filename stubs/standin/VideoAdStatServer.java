// Stand-in for the video ad SDK's stat server (Config.POST_HOST): records the line of each
// POST /stat and answers 200.
package standin;

import com.nordezo.videoAdControlDemo.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class VideoAdStatServer {
    private static final List<String> sLines = new ArrayList<>();
    private static boolean sStarted;

    private VideoAdStatServer() {
    }

    public static synchronized void start() throws IOException {
        if (sStarted) {
            return;
        }
        URI host = URI.create(Config.POST_HOST);
        StandInServer.start(host.getHost(), host.getPort() < 0 ? 80 : host.getPort())
                .createContext(host.getPath() + Config.POST_API, new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        String line = StandInServer.body(exchange);
                        synchronized (sLines) {
                            sLines.add(line);
                        }
                        StandInServer.reply(exchange, 200, "{\"success\":\"true\"}");
                    }
                });
        sStarted = true;
    }

    /** The lines received so far, oldest first. */
    public static List<String> lines() {
        synchronized (sLines) {
            return new ArrayList<>(sLines);
        }
    }
}

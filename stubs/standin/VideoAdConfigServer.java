// Stand-in for the video ad SDK's config server (Config.CONFIG_HOST): answers
// GET /VideoAds/getPicAdList for the requested appKey from the config the run gives, a JSON object
// {"<appKey>": {"data": [<block config>...], "globalConfig": {...}}, ...}; an unknown key gets
// success "false".
package standin;

import com.nordezo.videoAdControlDemo.Config;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;

public final class VideoAdConfigServer {
    private static volatile JSONObject sConfig = new JSONObject();
    private static boolean sStarted;

    private VideoAdConfigServer() {
    }

    /** Serves the given config (JSON text, as in a config file) from now on. */
    public static synchronized void start(String configJson) throws IOException, JSONException {
        sConfig = new JSONObject(configJson);
        if (sStarted) {
            return;
        }
        URI host = URI.create(Config.CONFIG_HOST);
        StandInServer.start(host.getHost(), host.getPort() < 0 ? 80 : host.getPort())
                .createContext(host.getPath() + Config.GET_API, new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        StandInServer.reply(exchange, 200, answer(exchange.getRequestURI().getRawQuery()));
                    }
                });
        sStarted = true;
    }

    private static String answer(String query) {
        String appKey = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("appKey=")) {
                appKey = URLDecoder.decode(pair.substring(7));
            }
        }
        JSONObject app = sConfig.optJSONObject(appKey);
        JSONObject reply = new JSONObject();
        try {
            reply.put("success", app == null ? "false" : "true");
            if (app != null) {
                reply.put("data", app.optJSONArray("data"));
                reply.putOpt("globalConfig", app.optJSONObject("globalConfig"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply.toString();
    }
}

// Stand-in for the banner ad SDK's outside servers (com.jalvelio.adsdk): the ad server
// ga.a.adserver.example answers each ad request (POST) with the text of the data file the run names
// ("1"-"4" error codes, "" or the ads' JSON; "4" also when the request has no public id) and serves the
// files beside that data file (images, APKs) by path; the report hosts s.r., c.r. and d.r.adserver.example
// record each show, click and download report.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BannerAdServer {
    /** The form bodies of the ad requests, in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** The reports, in order, as "host/?query". */
    public static final List<String> reports = new CopyOnWriteArrayList<>();
    private static volatile File answer;
    private static boolean started;

    private BannerAdServer() {
    }

    /** Answers the ad requests from answerFile from now on; starts the servers on first use. */
    public static synchronized void start(File answerFile) throws IOException {
        answer = answerFile;
        if (started) {
            return;
        }
        StandInServer.start("ga.a.adserver.example", 80).createContext("/", BannerAdServer::serve);
        for (final String host : new String[]{"s.r.adserver.example", "c.r.adserver.example", "d.r.adserver.example"}) {
            StandInServer.start(host, 80).createContext("/", exchange -> {
                reports.add(host + exchange.getRequestURI());
                StandInServer.reply(exchange, 200, "");
            });
        }
        started = true;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = StandInServer.body(exchange);
            requests.add(body);
            boolean hasPid = ("&" + body).matches(".*&pid=[^&]+.*");
            StandInServer.reply(exchange, 200, hasPid ? Files.readAllBytes(answer.toPath()) : "4".getBytes());
            return;
        }
        File file = new File(answer.getParentFile(), exchange.getRequestURI().getPath());
        if (file.isFile()) {
            StandInServer.reply(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            StandInServer.reply(exchange, 404, "");
        }
    }
}

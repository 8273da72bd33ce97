/*
 * Drives the collection client end to end against a local CollectionServer: one event report is
 * sent asynchronously and waited on, the same report is sent again by the blocking call, then a
 * GET with query parameters goes to a CDN address, and every request the server recorded is
 * printed last. The path, content, channel and CDN address come from system properties, each with
 * a default.
 */
package examples;

import com.android.coll.utils.AppHttpClientRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.CollectionServer;

/** Collection reports as the collection service sends them: an async and a blocking POST, then a CDN GET. */
@RunWith(RobolectricTestRunner.class)
public class CollExample {
    @Test
    public void reports() throws Exception {
        // The server starts before any request, so its received list holds every request made
        // below by the time it is printed.
        CollectionServer.start();
        String path = System.getProperty("path", "report/event");
        String content = System.getProperty("content", "{\"event\":\"start\",\"app\":\"com.talvetro.subwaysurf.google\"}");
        // The trailing get() is called on what requestData returns, so the asynchronous report is
        // waited on before the blocking one runs and the two reach the server in that order.
        AppHttpClientRequest.requestData(RuntimeEnvironment.getApplication(), path, "event", content,
                new AppHttpClientRequest.RequestResultListener() {
                    public void requestResultEvent(String url, boolean ok, AppHttpClientRequest.ResponseResultObject result) {
                        System.out.println("requestData " + url + ": ok " + ok + ", answer " + result.jsonStr);
                    }
                }).get();
        AppHttpClientRequest.requestDataBlock(RuntimeEnvironment.getApplication(), path, "event", content);
        System.out.println("requestDataBlock " + path + " done");
        Map<String, Object> query = new LinkedHashMap<String, Object>();
        query.put("channel", System.getProperty("channel", "google"));
        // A LinkedHashMap keeps insertion order, so channel always comes before v wherever the
        // query is iterated.
        query.put("v", 2682);
        AppHttpClientRequest.ResponseResultObject cdn =
                AppHttpClientRequest._requestCDNData(System.getProperty("cdn", "http://cdn.report.example/config"), "GET", query);
        System.out.println("CDN GET: " + cdn.responseState + ", answer " + cdn.jsonStr);
        for (String request : CollectionServer.received) {
            System.out.println("server received: " + request);
        }
    }
}

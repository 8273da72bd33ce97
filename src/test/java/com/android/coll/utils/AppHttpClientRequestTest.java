/*
 * Runs AppHttpClientRequest against CollectionServer, which records each request as method, path
 * and body in received and can be told to fail. The tests cover the result listener, the keeping
 * and resending of failed posts, the URL-switch listener, and CDN GETs with their query and pooled
 * connections.
 */
package com.android.coll.utils;

import com.android.report.SkynetReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CollectionServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppHttpClientRequestTest {

    @Before
    public void startServer() throws Exception {
        CollectionServer.start();
        CollectionServer.received.clear();
        // One successful blocking post runs before each test; its record is cleared again so
        // received starts empty.
        AppHttpClientRequest.requestDataBlock(null, "reset", "t", "ok");
        CollectionServer.received.clear();
    }

    @After
    public void reset() {
        CollectionServer.setFailing(false);
        // Restoring the server and removing the switch listener keeps one test's failures from
        // reaching the next.
        AppHttpClientRequest.setSwitchRequestUrlListener(null);
    }

    @Test
    public void aReportReachesTheServerAndTheListenerHearsSuccess() throws Exception {
        final Object[] heard = new Object[3];
        AppHttpClientRequest.requestData(null, "report/event", "event", "{\"id\":1}",
                new AppHttpClientRequest.RequestResultListener() {
                    public void requestResultEvent(String url, boolean ok, AppHttpClientRequest.ResponseResultObject result) {
                        heard[0] = url;
                        heard[1] = ok;
                        heard[2] = result.jsonStr;
                    }
                }).get();
        assertEquals("POST /report/event {\"id\":1}", CollectionServer.received.get(0));
        assertEquals("report/event", heard[0]);
        assertEquals(true, heard[1]);
        assertEquals("received 1", heard[2]);
    }

    @Test
    public void failedPostsAreKeptForResendAndThreeSwitchTheUrl() throws Exception {
        final AtomicInteger switches = new AtomicInteger();
        AppHttpClientRequest.setSwitchRequestUrlListener(new AppHttpClientRequest.SwitchRequestUrlListener() {
            public void switchRequestUrlEvent() {
                switches.incrementAndGet();
            }
        });
        CollectionServer.setFailing(true);
        for (int i = 0; i < 2; i++) {
            AppHttpClientRequest.requestDataBlock(null, "report/lost", "event", "n" + i);
        }
        AppHttpClientRequest.requestData(null, "report/lost", "event", "n2", null).get();
        // Two blocking posts and one asynchronous failing post have not yet switched the URL.
        assertEquals(0, switches.get());
        AppHttpClientRequest.ResponseResultObject result =
                AppHttpClientRequest._requestData(null, "report/lost", true, "event", "n3");
        assertEquals(AppHttpClientRequest.ResponseWrapper.IO_ERROR, result.responseState);
        AppHttpClientRequest.requestData(null, "report/lost", "event", "n4", null).get();
        assertEquals(1, switches.get());

        CollectionServer.setFailing(false);
        SkynetReport.resendPending();
        // Five failing posts give five records on resend, so every entry point kept its post, n0
        // through n4.
        assertEquals(5, CollectionServer.received.size());
        assertTrue(CollectionServer.received.contains("POST /report/lost n0"));
        assertTrue(CollectionServer.received.contains("POST /report/lost n4"));
    }

    @Test
    public void theCdnGetBuildsItsQueryFromTheMap() {
        // LinkedHashMap keeps insertion order, so the query is built as channel then v. The space
        // is encoded as a plus sign, and 2682 as its decimal text.
        Map<String, Object> query = new LinkedHashMap<String, Object>();
        query.put("channel", "google play");
        query.put("v", 2682);
        AppHttpClientRequest.ResponseResultObject result =
                AppHttpClientRequest._requestCDNData("http://cdn.report.example/config", "GET", query);
        assertEquals(AppHttpClientRequest.ResponseWrapper.OK, result.responseState);
        assertEquals("channel=google+play&v=2682", result.jsonStr);
        // The server echoes the query as the body, and the record ends in a space because the GET
        // has an empty body.
        assertEquals("GET /config?channel=google+play&v=2682 ", CollectionServer.received.get(0));
    }

    @Test
    public void failedCdnGetsGiveBackTheirPooledConnections() throws Exception {
        CollectionServer.setFailing(true);
        for (int i = 0; i < 20; i++) {
            assertNull(AppHttpClientRequest._requestCDNData("http://cdn.report.example/config", "GET", null).responseState);
        }
        CollectionServer.setFailing(false);
        Future<AppHttpClientRequest.ResponseResultObject> next = Executors.newSingleThreadExecutor().submit(
                () -> AppHttpClientRequest._requestCDNData("http://cdn.report.example/config", "GET", null));
        assertEquals(AppHttpClientRequest.ResponseWrapper.OK, next.get(10, TimeUnit.SECONDS).responseState);
    }
}

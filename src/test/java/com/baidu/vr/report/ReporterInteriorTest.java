/*
 * Checks how the reporter handles a payload the server rejects. A local HTTP server answers every
 * POST to /report with 400. The reporter is pointed at it and sends one event synchronously. The
 * test then polls until at least two posts have arrived and the pending list, read by reflection,
 * is empty, or until five seconds pass.
 */
package com.baidu.vr.report;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ReporterInteriorTest {

    @Test
    public void payloadRejectedWithClientErrorLeavesTheRetryQueue() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // Port 0 lets the system pick a free port, which the URL below reads back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            exchange.getRequestBody().readAllBytes();
            posts.incrementAndGet();
            // A length of -1 sends the 400 with no response body.
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        });
        server.start();
        try {
            Map<String, Object> header = new HashMap<>();
            header.put(ReporterDefine.REPORT_HEADER_DEVICE_ID, "device");
            header.put(ReporterDefine.REPORT_HEADER_IP_ADDRESS, "127.0.0.1");
            ReporterInterior reporter = ReporterInterior.getInstance();
            reporter.init(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/report", header, new HashMap<>());
            reporter.reportSync(1, "event", "rejected");
            List<?> pending = ReflectionHelpers.getField(reporter, "mPendingPackList");
            long end = System.currentTimeMillis() + 5000;
            // Polls every 50 ms until both conditions hold; after five seconds the assertion fails
            // if either is still unmet.
            while ((posts.get() < 2 || !pending.isEmpty()) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertTrue(posts.get() >= 2 && pending.isEmpty()); // the first send and one resend
        } finally {
            server.stop(0);
        }
    }
}

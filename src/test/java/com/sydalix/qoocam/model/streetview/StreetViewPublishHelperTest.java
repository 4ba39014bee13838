/*
 * Starts an in-process JDK HttpServer on loopback with two contexts. The upload one accepts and
 * the photo one answers 400. It then runs uploadPhotoBytes on a three-byte temp file. The listener
 * records which callback ran and releases a latch. The test waits on that latch and expects the
 * failure callback. The server is stopped in finally even when an assertion fails.
 */
package com.sydalix.qoocam.model.streetview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

/**
 * Street View publishing: the photo bytes go to the upload URL, then the metadata to the photo
 * endpoint, both served here by a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class StreetViewPublishHelperTest {

    @Test
    public void rejectedMetadataIsReportedAsFailure() throws Exception {
        // Port 0 lets the system pick a free port, read back below; a backlog of 0 takes the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            // The body is read in full before replying, and -1 sends a reply with no body.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/v1/photo", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        });
        server.start();
        try {
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            File photo = File.createTempFile("streetview", ".jpg");
            Files.write(photo.toPath(), new byte[]{1, 2, 3});
            CountDownLatch done = new CountDownLatch(1);
            // A one-element array lets the anonymous listener record which callback ran.
            String[] outcome = {null};
            StreetViewPublishHelper helper = new StreetViewPublishHelper(null,
                    new StreetViewPublishHelper.onPublishSuccessListener() {
                        @Override
                        public void onSuccess(Response response) {
                            outcome[0] = "success";
                            done.countDown();
                        }

                        @Override
                        public void onFailure() {
                            outcome[0] = "failure";
                            done.countDown();
                        }
                    });

            // The photo endpoint comes first and the upload URL second.
            helper.uploadPhotoBytes(host + "/v1/photo", host + "/upload", "token", photo.getPath());
            // await returns false after 10 s, so a missing callback fails here instead of hanging.
            // The latch also makes the callback's write to outcome visible to this thread.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals("failure", outcome[0]);
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}

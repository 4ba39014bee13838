/*
 * Runs one OkDownload task end to end against a one-connection HTTP server on a loopback socket.
 * The server thread answers the first request with a fixed 20000-byte body. The task writes it
 * into a temporary folder set as OkDownload's folder. The test then idles Robolectric's main
 * looper until the listener has recorded an error or a finish, and checks the finished file's
 * path, a full fraction and every byte.
 */
package com.lzy.okserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/** A download is handed on to OkHttp and lands in OkDownload's folder (server: a plain socket on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class OkDownloadTest {

    @Test
    public void downloadsIntoFolderAndReportsFinish() throws Exception {
        byte[] payload = new byte[20000];
        // Byte i holds i mod 256 (the cast keeps the low 8 bits), so a shifted or truncated file
        // fails the byte comparison.
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) i;
        // Port 0 picks a free port; a backlog of 1 is enough because only one connection is
        // accepted.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread serve = new Thread(() -> {
                try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                    // Reads and drops up to 4096 bytes of the request without parsing it; the
                    // reply is the same for any path.
                    s.getInputStream().read(new byte[4096]);
                    // Content-Length gives the client the total for the fraction; Connection:
                    // close ends the stream right after the body.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + payload.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                    out.write(payload);
                } catch (Exception ignored) {
                }
            });
            serve.start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/effect.mp4";
            File folder = Files.createTempDirectory("okdownload").toFile();
            OkDownload.getInstance().setFolder(folder.getPath() + File.separator);
            final File[] finished = new File[1];
            final Progress[] last = new Progress[1];
            OkDownload.request(url, OkGo.<File>get(url)).register(new DownloadListener(url) {
                @Override public void onStart(Progress progress) { }
                @Override public void onProgress(Progress progress) { }
                // An error also sets last[0], which ends the polling loop early so the test fails
                // on "no finish" instead of waiting out the deadline.
                @Override public void onError(Progress progress) { last[0] = progress; }
                @Override public void onFinish(File file, Progress progress) { finished[0] = file; last[0] = progress; }
                @Override public void onRemove(Progress progress) { }
            }).fileName("effect.mp4.temp").save().start();

            long deadline = System.currentTimeMillis() + 10000;
            while (last[0] == null && System.currentTimeMillis() < deadline) {
                // Robolectric's main looper runs queued work only when idled, so the loop idles it
                // every 20 ms until a callback sets last[0] or 10 s pass.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertNotNull("no finish", finished[0]);
            assertEquals(new File(folder, "effect.mp4.temp"), finished[0]);
            assertEquals(1f, last[0].fraction, 0f);
            assertArrayEquals(payload, Files.readAllBytes(finished[0].toPath()));
            // Removes the task from the OkDownload singleton so it does not linger after this
            // test.
            OkDownload.getInstance().removeAll();
        }
    }
}

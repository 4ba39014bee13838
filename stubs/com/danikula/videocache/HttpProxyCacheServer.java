// Stands in for AndroidVideoCache 2.x (com.danikula:videocache, not served by Maven Central): a local
// proxy on 127.0.0.1 that fetches a remote file once, serves it while it downloads and keeps it in
// the app's cache dir; a file already cached is handed out as a file:// uri.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike AndroidVideoCache, this stub never evicts anything; the library by default trims its
 * cache to 512 MB, least recently used files first.
 */
public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private final File cacheRoot;
    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);

    public HttpProxyCacheServer(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        cacheRoot = new File(base, "video-cache");
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("proxy cannot listen", e);
        }
        Thread accept = new Thread(this::acceptLoop, "video-cache-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    /** The url to play: the cached file when complete, else the proxy's address for url. */
    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) return Uri.fromFile(cached).toString();
        try {
            // The library pings its proxy first and hands back the original url when that fails;
            // this stub returns the proxy address unchecked.
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public void shutdown() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    private File cacheFile(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String ext = dot >= 0 && path.length() - dot <= 5 ? path.substring(dot) : "";
        try {
            // BigInteger hex drops leading zeros, so a digest starting with a zero nibble names a
            // shorter file than the library's fixed 32-digit MD5 names.
            return new File(cacheRoot, new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16) + ext);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                if (!serverSocket.isClosed()) Log.w(TAG, "accept failed", e);
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            if (requestLine == null) return;
            long offset = 0;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                String lower = line.toLowerCase();
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String from = lower.substring(lower.indexOf("bytes=") + 6).split("-")[0].trim();
                    if (!from.isEmpty()) offset = Long.parseLong(from);
                }
            }
            String target = requestLine.split(" ")[1].substring(1);
            String url = URLDecoder.decode(target, "UTF-8");
            File cached = cacheFile(url);
            OutputStream out = s.getOutputStream();
            if (cached.exists()) {
                try (InputStream in = new FileInputStream(cached)) {
                    writeHead(out, offset, cached.length(), mime(url));
                    skip(in, offset);
                    copy(in, out, null);
                }
            } else {
                // Each request downloads on its own here; the library feeds all clients of one url
                // from a single shared download.
                fetch(url, offset, cached, out);
            }
        } catch (Exception e) {
            Log.w(TAG, "serving failed", e);
        }
    }

    /** Streams url from offset to the client; a whole-file fetch is also written to the cache. */
    private void fetch(String url, long offset, File cached, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0) connection.setRequestProperty("Range", "bytes=" + offset + "-");
        int code = connection.getResponseCode();
        if (code >= 400) {
            out.write(("HTTP/1.1 " + code + " Error\r\nContent-Length: 0\r\n\r\n").getBytes("UTF-8"));
            return;
        }
        long length = connection.getContentLengthLong();
        long total = code == 206 || length < 0 ? -1 : offset + length;
        writeHead(out, offset, total, connection.getContentType());
        File partial = new File(cached.getPath() + ".download");
        // Only fetches from byte 0 fill the cache here; the library also caches a range that
        // starts near what it already holds.
        boolean cache = offset == 0;
        try (InputStream in = connection.getInputStream();
             OutputStream file = cache ? new FileOutputStream(partial) : null) {
            copy(in, out, file);
        } catch (IOException e) {
            partial.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        if (cache && (length < 0 || partial.length() == length)) partial.renameTo(cached);
        else partial.delete();
    }

    private static void writeHead(OutputStream out, long offset, long total, String mime) throws IOException {
        StringBuilder head = new StringBuilder(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (mime != null) head.append("Content-Type: ").append(mime).append("\r\n");
        if (total >= 0) {
            head.append("Content-Length: ").append(total - offset).append("\r\n");
            if (offset > 0) head.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes("UTF-8"));
    }

    private static String mime(String url) {
        String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
        return ext == null ? null : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) throw new IOException("short file");
            count -= skipped;
        }
    }

    private static void copy(InputStream in, OutputStream out, OutputStream copy) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            if (copy != null) copy.write(buffer, 0, len);
        }
        out.flush();
    }
}

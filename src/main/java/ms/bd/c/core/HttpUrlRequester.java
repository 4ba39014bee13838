/*
 * Implements the three requests over HttpURLConnection through one shared method that differs only
 * in its body, content type, target path and POST flag. Each call returns a two-element array: the
 * status code as a string and the body bytes, which are null for downloads, for non-200 responses
 * and for failures. Timing goes through ApiMonitor.Timer, with an SLA report once the status is
 * known and an error report on any exception.
 */
package ms.bd.c.core;

import android.os.Build;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class HttpUrlRequester extends HttpRequester {

    /**
     * Built lazily on the first HTTPS request and then reused by all later ones; creation is
     * guarded by double-checked locking on the class.
     */
    private SSLSocketFactory sslSocketFactory;

    @Override
    public Object[] downloadFile(String urlString, String downloadPath, String headers) {
        // No body and no content type; the response body is streamed into the file at
        // downloadPath.
        return execHttpRequest(urlString, null, null, headers, downloadPath, false);
    }

    @Override
    public Object[] getWithHeaders(String urlString, String acceptType, String headers) {
        return execHttpRequest(urlString, null, acceptType, headers, null, false);
    }

    @Override
    public Object[] postRequest(String urlString, byte[] contentBytes, String contentType, String headers) {
        return execHttpRequest(urlString, contentBytes, contentType, headers, null, true);
    }

    private Object[] execHttpRequest(String urlString, byte[] contentBytes, String contentType, String headers, String downloadPath, boolean isPostRequest){
        ApiMonitor.Timer timer = new ApiMonitor.Timer();
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        OutputStream directly = null;
        int responseCode = -1;
        byte[] responseBytes = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                if (sslSocketFactory == null) {
                    synchronized (HttpUrlRequester.class) {
                        if (sslSocketFactory == null) {
                            // The SDK level picks one of two protocol names from Forwarder.call.
                            // Passing nulls to init makes the context use the default key
                            // managers, trust managers and random source.
                            SSLContext sslContext = SSLContext.getInstance(Build.VERSION.SDK_INT >= 20 ? (String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}) : (String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}));
                            sslContext.init(null, null, null);
                            sslSocketFactory = sslContext.getSocketFactory();
                        }
                    }
                }
                ((HttpsURLConnection) connection).setSSLSocketFactory(Build.VERSION.SDK_INT >= 20 ? sslSocketFactory : new LegacySslSocketFactory(sslSocketFactory));
            }

            // Both values are in milliseconds: 10 s to connect and 5 s per read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}), (String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}));
            connection.setRequestProperty((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}), (String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}));
            connection.setRequestProperty((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}), (String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}));
            connection.setRequestProperty((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}), (String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}));

            // The content type header is set only when the value is not blank; it is formatted
            // through a pattern string with contentType as its single argument.
            if (contentType != null && contentType.trim().length() > 0) {
                connection.setRequestProperty((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}), String.format((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}), contentType));
            }
            if(headers != null && headers.trim().length() > 0){
                connection.setRequestProperty((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}), headers);
            }
            // The timer starts after header setup, so the measured duration covers writing the
            // body and waiting for the status line.
            timer.begin(urlString);
            if (isPostRequest) {// POST
                connection.setRequestMethod((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{}));
                connection.setDoOutput(true);
                out = new DataOutputStream(connection.getOutputStream());
                out.write(contentBytes);
                out.flush();
            }
            // getResponseCode blocks until the status line arrives, and the SLA report uses a
            // response header value as its tag.
            responseCode = connection.getResponseCode();
            timer.endSla(connection.getHeaderField((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{})), responseCode);

            // Only 200 reads the body; for example, a 404 returns {"404", null} with no stream
            // opened.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(connection.getInputStream());
                if(downloadPath != null){
                    directly = new FileOutputStream(downloadPath);
                }else{
                    directly = new ByteArrayOutputStream();
                }
                // Copies in 256-byte chunks until read returns -1 at the end of the stream.
                byte[] bytes = new byte[256];
                int len = 0;
                while ((len = in.read(bytes)) > 0) {
                    directly.write(bytes, 0, len);
                }
                directly.flush();

                // Only the in-memory case yields bytes; for downloads responseBytes stays null and
                // the caller sees the status alone.
                if(directly instanceof ByteArrayOutputStream){
                    responseBytes = ((ByteArrayOutputStream)directly).toByteArray();
                }
                directly.close();
            }
        } catch (Exception e) {
            // Any exception reports an error with the last known status, which is -1 if the
            // failure came before the status line. The result then becomes {"-1", null}; a read
            // failure after a 200 is therefore reported as 200 but returned as -1.
            Forwarder.call(16777217, 0, 0L, "", new byte[]{});
            timer.end(connection!= null ? connection.getHeaderField((String)Forwarder.call(16777217, 0, 0L, "", new byte[]{})) : null, responseCode);
            responseCode = -1;
            responseBytes = null;
        } finally {
            // Streams are closed and the connection is released on both the success and failure
            // paths.
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e2) {
                    Forwarder.call(16777217, 0, 0L, "", new byte[]{});
                }
            }
        }
        return new Object[]{String.valueOf(responseCode), responseBytes};
    }

}

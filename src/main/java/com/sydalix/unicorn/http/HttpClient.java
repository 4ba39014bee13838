/*
 * Sends requests over HttpURLConnection. httpRequest builds the request, sends it when the method
 * is POST, and returns the connection for the caller to read. fetchSimpleData uses httpRequest,
 * reads the whole reply as text and then disconnects.
 */
package com.sydalix.unicorn.http;

import android.util.Log;

import com.sydalix.unicorn.cmdengin.Request;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * This class handle all the http request
 *
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    private static final String HOST ="http://192.168.1.1:80";

    /**
     * @param request The request to be sent
     * @return The response text, or null if the connection failed.
     */
    public static Object fetchSimpleData(Request request) {
        Log.d(TAG, "fetchSimpleData API URL: " + request);
        HttpURLConnection conn = httpRequest(request);
        if (conn == null) {
            Log.e(TAG, " connection failed " + request);
            return null;
        }
        BufferedReader reader;
        StringBuilder jsonBuilder = null;
        try {
            // If opening the response stream fails, jsonBuilder stays null and null is returned; a
            // failure mid-read returns the text read so far. Every line gets a trailing '\n',
            // including the last.
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            jsonBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonBuilder.append(line).append('\n');
            }
            reader.close();
            Log.d(TAG, "API response :" + jsonBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG, "fetchSimpleData close connection ");
            // The connection is disconnected on every path, so it cannot be reused after this
            // call.
            conn.disconnect();
        }

        // The result is the StringBuilder itself, not a String.
        return jsonBuilder;
    }

    public static HttpURLConnection httpRequest(Request request) {
        HttpURLConnection connection = null;
        URL url = null;
        try {
            String _URL = request.getUrl();
            // Any URL not starting with "http" is treated as a path on HOST, so "/status" becomes
            // HOST followed by "/status".
            if (!_URL.startsWith("http")) {
                _URL = HOST + _URL;
            }
            url = new URL(_URL);

            connection = (HttpURLConnection)url.openConnection();
            Log.d("test_send", "===request==" + request);
            if (request.getHeader() != null) {
                Iterator iter;
                iter = request.getHeader().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String)entry.getKey();
                    String val = (String)entry.getValue();
                    Log.d(TAG, "httpRequest Key = " + key + ", Value = " + val);
                    connection.setRequestProperty(key, val);
                }
            }

            // Content-Length is the body's character count. It matches the sent byte count because
            // writeBytes writes one byte per character, the low eight bits.
            connection.setRequestProperty("Content-Length", String.valueOf(request.getBody().length()));
            connection.setRequestMethod(request.getMethod());
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            
            if ("POST".equals(request.getMethod())) {
                connection.setDoOutput(true);
                // The one-minute connect timeout is applied only to POST; other methods keep the
                // default.
                connection.setConnectTimeout(60 * 1000);
                // Opening the output stream connects and sends the request, so all request
                // properties must be set before this point.
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.writeBytes(request.getBody());
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure is only logged. The connection may be null if opening failed, or configured
        // but unsent, and callers must handle both.
        return connection;
    }

}

/*
 * Sends HTTP requests to a backend and returns the parsed JSON reply. The path-based fetchData
 * overloads put the base URL from getApiUrl in front of the path, and getApiUrl also updates
 * Constants.mCurPK and mServerUrl on every call. The four-argument overload instead takes a full
 * URL and a bearer token. All overloads turn the payload into JSON with Gson, send it only for
 * POST, read the whole body and parse it. A network or parse failure gives null, while a reply
 * whose code is not 200 becomes a ServiceException carrying its messages text.
 */
package com.sydalix.qoocam.model.update;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseModelManager {
    private static final String TAG = "BaseModelManager";

    /**
     * Static, so every instance shares it; setServerUrl sets it directly, and each getApiUrl call
     * replaces it with the URL chosen from the stored API id.
     */
    private static String mServerUrl = "https://prod.vendor.example";//default value -> online

    public static void setServerUrl(String url) {
        mServerUrl = url;
    }

    public JSONObject fetchData(String url, Object data) throws ServiceException {
        return fetchData("GET", url, data);
    }

    /**
     * The request goes to getApiUrl() plus the given path, so the path must begin with a slash, as
     * in "/app/v1/check/update?...".
     */
    public JSONObject fetchData(String method, String url, Object data) throws ServiceException {
        JSONObject json = null;
        try {
            URL http_url = new URL(getApiUrl() + url);
            LogU.d(" http_url=" + http_url.toString());
            // Field names become lower case with underscores, so a field named appVersion is sent
            // as app_version.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            String post_data = "";
            if (data != null) {
                post_data = gson.toJson(data);
            }
            HttpURLConnection conn = (HttpURLConnection) http_url.openConnection();
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // Counts the bytes of the default-charset encoding, the same bytes written below for
            // POST, so the header and the body agree.
            conn.setRequestProperty("Content-Length",
                    "" + Integer.toString(post_data.getBytes().length));
            conn.setRequestProperty("Content-Language", "en-US");
            conn.setRequestMethod(method);
            conn.setDefaultUseCaches(false);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                // Only the POST path sets a connect timeout; other methods keep the connection's
                // default.
                conn.setConnectTimeout(60 * 1000);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(post_data.getBytes());
                wr.flush();
                wr.close();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so each line gets a '\n' added back; JSON parsing
            // ignores it.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();

            Log.d(TAG, "API URL: " + http_url);
            Log.d(TAG, "API response " + url + ": " + sb.toString());
            // If the body parses to an array or another non-object value, the cast throws and the
            // catch below leaves json null.
            json = (JSONObject) new JSONTokener(sb.toString()).nextValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If the reply has no integer code, or has a non-200 code but no messages, a
            // JSONException is raised and ignored, so that reply is returned as it is.
            if (json != null && json.getInt("code") != 200) {
                throw new ServiceException(json.getString("messages"));
            }
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Takes a complete URL, so getApiUrl is not called and mCurPK and mServerUrl stay unchanged;
     * the token goes into a Bearer authorization header.
     */
    public JSONObject fetchData(String title_url, String method, String API_Token, Object data) throws ServiceException {
        JSONObject json = null;
        try {
            URL http_url = new URL(title_url);
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            String post_data = "";
            if (data != null) {
                post_data = gson.toJson(data);
            }
            HttpURLConnection conn = (HttpURLConnection) http_url.openConnection();
            // Starts at 0 and is replaced with the real body length only on the POST path; no
            // Content-Type is set in this overload.
            conn.setRequestProperty("Content-Length", "0");
            conn.setRequestProperty("authorization", "Bearer " + API_Token);
            conn.setRequestMethod(method);
            conn.setDefaultUseCaches(false);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            if ("POST".equals(method)) {
                byte[] body = post_data.getBytes();
                conn.setRequestProperty("Content-Length", Integer.toString(body.length));
                conn.setDoOutput(true);
                conn.setConnectTimeout(60 * 1000);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(body);
                wr.flush();
                wr.close();
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();

            Log.d(TAG, "API URL: " + http_url);
            Log.d(TAG, "API response " + title_url + ": " + sb.toString());
            json = (JSONObject) new JSONTokener(sb.toString()).nextValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (json != null && json.getInt("code") != 200) {
                throw new ServiceException(json.getString("messages"));
            }
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Maps the stored API id to a base URL: 1 gives staging, 2 gives the http QA host, and 0 or
     * any other id gives production. Ids 0 to 2 also overwrite Constants.mCurPK (11 for 0, 15 for
     * 1 and 2), while an unknown id leaves its earlier value in place.
     */
    public String getApiUrl() {
        String mUrl;
        switch (SettingSharedPreferences.getApiID()) {
            case 0: {
                mUrl = "https://prod.vendor.example";
                Constants.mCurPK = 11;
                break;
            }
            case 1: {
                mUrl = "https://staging.vendor.example";
                Constants.mCurPK = 15;
                break;
            }
            case 2: {
                mUrl = "http://qa.vendor.example";
                Constants.mCurPK = 15;
                break;
            }
            default: {
                mUrl = "https://prod.vendor.example";
                break;
            }
        }
        mServerUrl = mUrl;
        return mUrl;
    }

}

/*
 * Sends HTTP requests to a JSON API with HttpURLConnection and returns the reply parsed as a
 * JSONObject. Parameters are serialized with Gson, and the body is written only for POST. Both
 * request paths read the whole reply, log it and parse it, then turn a reply whose code is not 200
 * into a ServiceException. Network, parse and cast failures are printed and give null instead of
 * an exception.
 */
package com.sydalix.qoocam.module.update;

import android.content.Context;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseModelManager {
    protected Context mContext;
    /**
     * Static, so setServerUrl changes the base address for every instance at once.
     */
    private static String mServerUrl = "https://api.service.example";
    private static final String TAG = "BaseModelManager";

    public BaseModelManager(Context context) {
        mContext = context;
    }

    public static void setServerUrl(String serverUrlnew) {
        mServerUrl = serverUrlnew;
    }

    /**
     * Shorthand for a GET request; param is still serialized, but only a POST writes it.
     */
    public JSONObject fetchData(String api, Object param) throws ServiceException {
        return fetchData("GET", api, param);
    }

    public JSONObject fetchData(String method, String api, Object param) throws ServiceException {
        JSONObject retJson = null;
        try {
            URL url = null;
            // The api path is appended directly to the base address, so it must begin with "/", as
            // the paths passed by CheckUpdate do.
            url = new URL(getApiUrl() + api);
            // Field names are written in lower case with underscores, so a field named versionCode
            // becomes version_code.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

            String pubParamsJson = "";
            if (param != null) {
                pubParamsJson = gson.toJson(param);
            }

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length comes from the serialized parameters whatever the method. getBytes uses
            // the platform default charset, the same one used when the body is written.
            connection.setRequestProperty("Content-Length", "" + Integer.toString(pubParamsJson.getBytes().length));
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setRequestMethod(method);
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.setDoInput(true);

            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                // The 60-second connect timeout is set only for POST, before getOutputStream opens
                // the connection; other methods keep the default timeout.
                connection.setConnectTimeout(60000);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(pubParamsJson.getBytes());
                wr.flush();
                wr.close();
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line);
                response.append('\n');
            }
            in.close();
            Log.d(TAG, "API URL: " + url);
            Log.d(TAG, "API response " + api + ": " + response.toString());
            // nextValue returns whatever value the text starts with. A reply that is a JSON array
            // or a plain value fails this cast, and the catch below turns that into null.
            retJson = (JSONObject) new JSONTokener(response.toString()).nextValue();
        } catch (Exception e) {
            e.printStackTrace();
            retJson = null;
        }
        try {
            // If the code field is missing, getInt throws a JSONException, which is ignored, so
            // the object is returned as a success. The same happens when code is not 200 but the
            // messages field is missing.
            if (retJson != null && retJson.getInt("code") != 200) {
                throw new ServiceException(retJson.getString("messages"));
            }
        } catch (JSONException e) {
        }
        return retJson;
    }

    /**
     * Same flow as the overload above, except that path is a full URL rather than a suffix of the
     * base address, and the token is sent in a Bearer authorization header.
     */
    public JSONObject fetchData(String path, String method, String token, Object param)
            throws ServiceException {
        JSONObject retJson = null;
        try {
            URL url = new URL(path);
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

            String pubParamsJson = "";
            if (param != null) {
                pubParamsJson = gson.toJson(param);
            }

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Content-Length is 0 unless a POST writes a body.
            connection.setRequestProperty("Content-Length", "0");
            connection.setRequestProperty("authorization", "Bearer " + token);
            connection.setRequestMethod(method);
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.setDoInput(true);

            if ("POST".equals(method)) {
                byte[] body = pubParamsJson.getBytes();
                // For POST, this replaces the zero length set above with the real body size.
                connection.setRequestProperty("Content-Length", Integer.toString(body.length));
                connection.setDoOutput(true);
                connection.setConnectTimeout(60000);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(body);
                wr.flush();
                wr.close();
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line);
                response.append('\n');
            }
            in.close();
            Log.d(TAG, "API URL: " + url);
            Log.d(TAG, "API response " + path + ": " + response.toString());
            retJson = (JSONObject) new JSONTokener(response.toString()).nextValue();
        } catch (Exception e) {
            e.printStackTrace();
            retJson = null;
        }
        try {
            if (retJson != null && retJson.getInt("code") != 200) {
                throw new ServiceException(retJson.getString("messages"));
            }
        } catch (JSONException e) {
        }
        return retJson;
    }

    /**
     * Returns the shared static base address, not a value belonging to this instance.
     */
    public String getApiUrl() {
        return mServerUrl;
    }
}

/*
 * Publishes a photo in two steps. The file's bytes go by POST to the given upload URL with a
 * bearer token, with progress going to the progress listener. On a 2xx reply, a JSON document
 * naming that upload URL, the position and a capture time is posted in a second request. Each step
 * starts a new thread that only enqueues its OkHttp call. The listener gets onFailure on a network
 * error or non-2xx status at either step, and onSuccess only with the second step's reply.
 */
package com.sydalix.qoocam.module.http;

import android.util.Log;

import com.sydalix.qoocam.util.LocationUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StreetViewPublishHelper {
    private final static String TAG = "StreetViewPublishHelper";
    /**
     * Passed unchanged to CountingFileRequestBody for upload progress.
     */
    private CountingFileRequestBody.ProgressListener mProgressListener;
    /**
     * Told the final outcome; may be null, as every use is null-checked.
     */
    private onPublishSuccessListener mSuccessListener;

    /**
     * onFailure carries no cause; details appear only in the log.
     */
    public interface onPublishSuccessListener {
        void onSuccess(Response response);
        void onFailure();
    }

    StreetViewPublishHelper(CountingFileRequestBody.ProgressListener progressListener, onPublishSuccessListener successListener){
        mProgressListener = progressListener;
        mSuccessListener = successListener;
    }

    /**
     * Returns at once; the work runs on a new thread and the outcome arrives later through the
     * listener.
     */
    public void uploadPhotoBytes(final String APIKey, final String uploadUrl, final String token, final String filePath) {
        Log.d(TAG, "dev uploadUrl: " + uploadUrl);
        Log.d(TAG, "dev filePath: " + filePath);
        new Thread(new Runnable() {
            public void run() {
                // A new OkHttpClient per upload, each with its own connection pool.
                OkHttpClient client = new OkHttpClient();
                File svPhotoFile = new File(filePath);
                // The file is sent as octet-stream through the counting body, with the bearer
                // token in Authorization.
                Request request = new Request.Builder()
                        .url(uploadUrl)
                        .addHeader("Authorization", "Bearer " + token)
                        .post(new com.sydalix.qoocam.module.http.CountingFileRequestBody(svPhotoFile, "application/octet-stream",
                                mProgressListener))
                        .build();

                Call call = client.newCall(request);
                // enqueue runs the callbacks on an OkHttp worker thread, so listener calls do not
                // arrive on the UI thread.
                call.enqueue(new Callback() {
                    // A failure at the byte stage is logged and reported to the listener's onFailure.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "upload photo bytes failed." + e.toString());
                        if (mSuccessListener != null) {
                            mSuccessListener.onFailure();
                        }
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Reading the body here consumes it. A non-2xx status ends the publish
                        // before the metadata step.
                        Log.d(TAG, "upload bytes response msg: " + response.body().string());
                        if (!response.isSuccessful()) {
                            if (mSuccessListener != null) {
                                mSuccessListener.onFailure();
                            }
                            return;
                        }
                        // Position comes from fields in LocationUtils shared across the app and
                        // read when the byte upload answers, so they must be set before this
                        // reply.
                        float latitude = LocationUtils.mCurUploadPhotoLatitude;
                        float longitude = LocationUtils.mCurUploadPhotoLongitude;
                        long seconds = LocationUtils.mCurUploadPhotoTime;
                        seconds = System.currentTimeMillis() / 1000;
                        String metadata = getJsonMetadataString(uploadUrl, latitude, longitude, seconds);
                        Log.d(TAG, "generated metadata string: " + metadata);
                        // Starts the metadata step; the listener hears of success only from that
                        // step.
                        uploadPhotoMetadata(APIKey, token, metadata);
                    }
                });
            }
        }).start();
    }

    /**
     * The float position is widened to double for the JSON.
     */
    private String getJsonMetadataString(String uploadUrl, double latitude, double longitude, long seconds) {
        JSONObject metadata = new JSONObject();
        try{
            JSONObject uploadRef = new JSONObject();
            uploadRef.put("uploadUrl", uploadUrl);
            JSONObject latlng = new JSONObject();
            latlng.put("latitude", latitude);
            latlng.put("longitude", longitude);
            JSONObject uploadPose = new JSONObject();
            uploadPose.put("latLngPair", latlng);
            JSONObject capTime = new JSONObject();
            capTime.put("seconds", seconds);

            // Builds {uploadReference:{uploadUrl}, pose:{latLngPair:{latitude, longitude}},
            // captureTime:{seconds}}, with the byte upload URL as the reference.
            metadata.put("uploadReference", new JSONObject().put("uploadUrl", uploadUrl))
                    .put("pose", new JSONObject().put("latLngPair", new JSONObject()
                            .put("latitude", latitude)
                            .put("longitude", longitude)))
                    .put("captureTime", new JSONObject().put("seconds", seconds));
        } catch (JSONException e) {
            // put rejects NaN or infinite doubles: a NaN latitude throws at the first latlng put,
            // before anything is added to metadata, so the string sent is {}.
            e.printStackTrace();
        }
        return metadata.toString();
    }

    /**
     * Posts the metadata JSON from a new thread with the same bearer token; the first parameter is
     * the request URL.
     */
    private void uploadPhotoMetadata(final String uploadUrl, final String token, final String metadataJson){
        new Thread(new Runnable() {
            public void run() {
                OkHttpClient client = new OkHttpClient();

                // Body media type is JSON in UTF-8; the Content-Type header below states the same
                // type.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), metadataJson);
                Request request = new Request.Builder()
                        .url(uploadUrl)
                        .addHeader("Authorization", "Bearer " + token)
                        .addHeader("Content-Type", "application/json")
                        .post(body)
                        .build();

                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure here also reaches onFailure; the log line is shared
                        // with the byte step.
                        Log.e(TAG, "upload photo bytes failed." + e.toString());
                        if (mSuccessListener != null) {
                            mSuccessListener.onFailure();
                        }
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // An error status is a failure, as at the byte step. The listener receives
                        // the Response before its body is read below; if the listener consumes the
                        // body, the string() call here fails.
                        if (mSuccessListener != null) {
                            if (response.isSuccessful()) {
                                mSuccessListener.onSuccess(response);
                            } else {
                                mSuccessListener.onFailure();
                            }
                        }
                        Log.d(TAG, "upload metadata response msg: " + response.body().string());
                    }
                });


            }
        }).start();
    }

}

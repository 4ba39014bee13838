/*
 * Performs the last two steps of a Street View publish: a POST of the raw photo file to the upload
 * URL, then, if that succeeds, a POST of JSON metadata to the photo endpoint. Both requests carry
 * the same bearer token. Each step starts a thread that enqueues an OkHttp call, so results arrive
 * on OkHttp's callback threads. Byte progress flows through CountingFileRequestBody to the
 * progress listener, and the final outcome through onPublishSuccessListener. mCurCall always holds
 * the most recently enqueued call, so cancel reaches whichever step is in flight.
 */
package com.sydalix.qoocam.model.streetview;

import android.util.Log;

import com.sydalix.qoocam.model.location.LocationUtils;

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

    private static final String TAG = "StreetViewPublishHelper";

    private CountingFileRequestBody.ProgressListener mProgressListener = null;
    private onPublishSuccessListener mSuccessListener = null;
    private Call mCurCall = null;
    /**
     * Set only by cancel and checked only in the byte step's failure callback, so a cancelled byte
     * upload reports no failure.
     */
    private boolean mCancleRequst = false;

    StreetViewPublishHelper(CountingFileRequestBody.ProgressListener listener, onPublishSuccessListener success) {
        mProgressListener = listener;
        mSuccessListener = success;
    }

    /**
     * (2) Upload the photo bytes to the upload URL.
     */
    public void uploadPhotoBytes(String APIKey, String uploadUrl, String token, String filePath) {
        Log.d(TAG, "dsj uploadUrl: " + uploadUrl);
        Log.d(TAG, "dsj token present: " + (token != null));
        Log.d(TAG, "dsj filePath: " + filePath);
        // The thread only builds and enqueues the request; enqueue returns at once and OkHttp
        // delivers the result on its own threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient = new OkHttpClient();
                File file = new File(filePath);
                Request request = new Request.Builder()
                        .url(uploadUrl)
                        .addHeader("Authorization", "Bearer " + token)
                        .post(new CountingFileRequestBody(file, "application/octet-stream",
                                mProgressListener))
                        .build();

                // Kept so cancel can reach it; the metadata step later replaces it with its own
                // call.
                mCurCall = okHttpClient.newCall(request);
                mCurCall.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "upload photo bytes failed." + e.toString());
                        if (!mCancleRequst && mSuccessListener != null) {
                            mSuccessListener.onFailure();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Reading the body consumes and closes it. An error status ends the
                        // publish before the metadata step.
                        Log.d(TAG, "upload bytes response msg: " + response.body().string());
                        if (!response.isSuccessful()) {
                            if (mSuccessListener != null) {
                                mSuccessListener.onFailure();
                            }
                            return;
                        }

                        //here, we generate the metadata and upload it.
                        double latitude = LocationUtils.mCurUploadPhotoLatitude;
                        double longitude = LocationUtils.mCurUploadPhotoLongitude;
                        long seconds = LocationUtils.mCurFileShootTime;
                        // A zero shoot time falls back to the current time in whole seconds:
                        // 1,234,567 ms becomes 1,234 s.
                        if (seconds == 0) {
                            seconds = System.currentTimeMillis() / 1000;
                        }
                        String metaDataString = getJsonMetadataString(uploadUrl, latitude, longitude, seconds);
                        Log.d(TAG, "generated metadata string: " + metaDataString);
                        uploadPhotoMetadata(APIKey, token, metaDataString);
                    }
                });
            }
        }).start();
    }

    /**
     * Produces
     * {"uploadReference":{"uploadUrl":…},"pose":{"latLngPair":{"latitude":…,"longitude":…}},"captureTime":{"seconds":…}};
     * after a JSONException, whatever was added before it is returned.
     */
    private String getJsonMetadataString(String uploadUrl, double latitude, double longitude, long seconds) {
        JSONObject metaDataObject = new JSONObject();

        try {
            JSONObject uploadRefObject = new JSONObject().put("uploadUrl", uploadUrl);
            JSONObject latLngPairObject = new JSONObject();
            latLngPairObject.put("latitude", latitude);
            latLngPairObject.put("longitude", longitude);
            JSONObject poseObject = new JSONObject().put("latLngPair", latLngPairObject);
            JSONObject timeObject = new JSONObject().put("seconds", seconds);
            metaDataObject.put("uploadReference", uploadRefObject)
                    .put("pose", poseObject)
                    .put("captureTime", timeObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return metaDataObject.toString();
    }

    /**
     * (3) Upload the metadata to the photo endpoint.
     */
    private void uploadPhotoMetadata(String APIKey, String token, String metaDataString) {
        new Thread(() -> {
            OkHttpClient okHttpClient = new OkHttpClient();
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            RequestBody requestBody = RequestBody.create(JSON, metaDataString);
            Request request = new Request.Builder()
                    .url(APIKey)
                    .addHeader("Authorization", "Bearer " + token)
                    .addHeader("Content-Type", "application/json")
                    .post(requestBody)
                    .build();
            // Replaces the byte-step call so a later cancel targets this request.
            mCurCall = okHttpClient.newCall(request);
            mCurCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "upload photo bytes failed." + e.toString());
                    if (mSuccessListener != null) {
                        mSuccessListener.onFailure();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An error status is a failure, as at the byte step. The listener runs before
                    // the body is read here, so it must not consume the body.
                    if (response.isSuccessful()) {
                        mSuccessListener.onSuccess(response);
                    } else {
                        mSuccessListener.onFailure();
                    }

                    Log.d(TAG, "upload metadata response msg: " + response.body().string());
                }
            });
        }).start();
    }

    public interface onPublishSuccessListener {
        void onSuccess(Response response);

        void onFailure();
    }

    /**
     * Acts only when a call has been enqueued and not already cancelled; before the upload thread
     * assigns mCurCall, there is nothing to cancel.
     */
    public void cancel() {
        if (mCurCall != null) {
            if (mCurCall.isExecuted() && !mCurCall.isCanceled()) {
                mCancleRequst = true;
                mCurCall.cancel();
            }
        }
    }
}

/*
 * Uploads a local photo to Google Street View after signing the user in and making sure the
 * account holds the streetviewpublish scope. Control passes through activity results: the sign-in
 * intent's result goes to handleSignInResult, which either requests the extra scope (its outcome
 * returns through setPublishState) or goes straight to getUploadUrl. GetUploadUrlTask fetches an
 * OAuth token in the background and POSTs to the startUpload endpoint for an upload URL.
 * postPhotoBytes then hands the file, token and URLs to StreetViewPublishHelper. Progress and
 * outcome reach the single UploadCallBack, which must be set before uploading to receive anything.
 */
package com.sydalix.qoocam.model.streetview;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.location.GPSUtil;
import com.sydalix.qoocam.model.location.LocationUtils;
import com.sydalix.qoocam.model.update.BaseModelManager;
import com.sydalix.qoocam.model.update.ServiceException;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import okhttp3.Response;

import org.json.JSONObject;

public class GoogleServiceManager {
    private final String TAG = "GoogleServiceManager";
    /**
     * Checked on the signed-in account and requested when missing; GetUploadUrlTask builds its
     * credential from the same scope URL as a separate string.
     */
    private Scope SCOPE_PUBLISH_STREET_VIEW = new Scope("https://www.googleapis.com/auth/streetviewpublish");

    // Endpoint that receives the photo metadata once the bytes are uploaded.
    private static final String API_KEY = "https://streetviewpublish.googleapis.com/v1/photo?key=YOUR_API_KEY";

    /**
     * A POST here with the bearer token returns JSON whose uploadUrl field is read in
     * GetUploadUrlTask.onPostExecute.
     */
    private static String mServerUrl = "https://streetviewpublish.googleapis.com/v1/photo:startUpload?key=YOUR_API_KEY";

    /**
     * Request codes used with startActivityForResult and requestPermissions; the host activity
     * must route the RC_SIGN_IN result intent to handleSignInResult and the scope outcome to
     * setPublishState, or the flow stops.
     */
    public static final int RC_SIGN_IN = 995;
    public static final int RC_AUTHORIZE_STREETVIEW_PUBLISH = 997;

    private Activity mContext = null;
    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Written on the background thread in GetUploadUrlTask and reused for both the byte and
     * metadata requests.
     */
    private String mAccessToken = null;
    private String mUploadUrl;
    /**
     * Set just before the byte upload so updateProgressBar has a denominator.
     */
    private long mFileSize = 0L;
    /**
     * Holds the local file path of the photo, read by postPhotoBytes for its size and contents.
     */
    private String mShareUrl = null;
    private UploadCallBack mCallBack = null;
    private StreetViewPublishHelper mStreetViewPublishHelper = null;
    private Handler handler = new Handler();

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException; sign-in asks
     * only for email, and the publish scope is added later.
     */
    public GoogleServiceManager(Context context) {
        mContext = (Activity) context;
        mGoogleSignInClient = GoogleSignIn.getClient(mContext, new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
    }

    /**
     * Stores the current upload coordinates into the file before signing in, so the photo carries
     * the same location that is later sent as metadata; sign-in starts on every call.
     */
    public void uploadPhotoToGoogleStreetView(String path) {
        GPSUtil.setLongitudeLatitudeToFile(LocationUtils.mCurUploadPhotoLongitude,
                LocationUtils.mCurUploadPhotoLatitude, path);
        mShareUrl = path;
        googleSignIn();
    }

    private void googleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mContext.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Revocation is chained after sign-out completes, and the toast appears only when revocation
     * completes.
     */
    public void googleSignOut() {
        mGoogleSignInClient.signOut().addOnCompleteListener(mContext,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        revokeAccess();
                    }
                });
    }

    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(mContext,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Toast.makeText(mContext, "Signed Out.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Set by handleSignInResult and read by the scope check, the scope request and getUploadUrl.
     */
    private GoogleSignInAccount mCurAccount = null;

    public void handleSignInResult(Intent completedTask) {
        // Cleared first so a null intent leaves no account from an earlier sign-in, and
        // getUploadUrl then does nothing.
        mCurAccount = null;
        if (completedTask == null) {
            return;
        }
        try {
            mCurAccount = GoogleSignIn.getSignedInAccountFromIntent(completedTask).getResult(
                    ApiException.class);
            LogU.i(TAG, "handleSignInResult  --00--");

            if (mCurAccount != null) {
                if (!hasStreetViewPublishScope()) {
                    LogU.i(TAG, "handleSignInResult  --11--");
                    requestAdditionalScope();
                } else {
                    LogU.i(TAG, "handleSignInResult  --22--");
                    getUploadUrl();
                }
            } else {
                LogU.i(TAG, "handleSignInResult  --33--");
                if (mCallBack != null) {
                    mCallBack.uploadFail();
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    private boolean hasStreetViewPublishScope() {
        return GoogleSignIn.hasPermissions(mCurAccount, SCOPE_PUBLISH_STREET_VIEW);
    }

    private void requestAdditionalScope() {
        GoogleSignIn.requestPermissions(mContext, RC_AUTHORIZE_STREETVIEW_PUBLISH, mCurAccount,
                SCOPE_PUBLISH_STREET_VIEW);
    }

    /**
     * Receives the outcome of the additional-scope request: true continues to the upload URL
     * fetch, false reports failure.
     */
    public void setPublishState(boolean isSuccess) {
        if (isSuccess) {
            getUploadUrl();
        } else {
            if (mCallBack != null) {
                mCallBack.uploadFail();
            }
        }
    }

    /**
     * Without a signed-in account nothing runs and no callback fires.
     */
    private void getUploadUrl() {
        if (mCurAccount != null) {
            LogU.i(TAG, "handleSignInResult  --44--");
            new GetUploadUrlTask(mCurAccount.getAccount()).execute();
        }
    }

    /**
     * Runs the blocking token and startUpload calls off the main thread, then continues the upload
     * chain in onPostExecute.
     */
    private class GetUploadUrlTask extends AsyncTask<Void, Void, JSONObject> {
        Account mAccount;

        public GetUploadUrlTask(Account account) {
            mAccount = account;

            if (mAccount != null) {
                LogU.d("signin===mAccount==" + mAccount.name);
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject jsonObject = null;
            // getToken blocks on the network, which is why this work sits in doInBackground.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(mContext,
                    Collections.singleton("https://www.googleapis.com/auth/streetviewpublish"));
            LogU.i(TAG, "handleSignInResult  --44--");

            if (credential != null) {
                try {
                    credential.setSelectedAccount(mAccount);
                    mAccessToken = credential.getToken();

                    try {
                        LogU.i(TAG, "handleSignInResult  --55--");
                        jsonObject = new BaseModelManager().fetchData(mServerUrl, "POST",
                                mAccessToken, null);
                    } catch (ServiceException e) {
                        LogU.i(TAG, "handleSignInResult  --66--");
                        e.printStackTrace();
                    }
                } catch (GoogleAuthException e) {
                    LogU.i(TAG, "handleSignInResult  --77--");
                    // This callback runs on the background thread, so UploadCallBack
                    // implementations can receive failure off the main thread; toasts are posted
                    // to the UI thread instead.
                    callBackUploadState(false);
                    // Toasts must be shown from the main thread.
                    mContext.runOnUiThread(() -> Toast.makeText(mContext,
                            "getting credential failed. " + e.toString(), Toast.LENGTH_LONG).show());
                } catch (IOException e) {
                    LogU.i(TAG, "handleSignInResult  --88--");
                    callBackUploadState(false);
                    mContext.runOnUiThread(() -> Toast.makeText(mContext,
                            "getting credential failed. " + e.toString(), Toast.LENGTH_LONG).show());
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                LogU.i(TAG, "handleSignInResult  --99--");
                callBackUploadState(false);
                mContext.runOnUiThread(() -> Toast.makeText(mContext,
                        "getting credential failed. credential is null.", Toast.LENGTH_LONG).show());
            }
            // Null unless the startUpload request returned data; onPostExecute then leaves
            // mUploadUrl unchanged.
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if (jsonObject != null) {
                mUploadUrl = jsonObject.optString("uploadUrl");
            }
            LogU.d("GoogleServiceManager==onPostExecute uploadUrl = " + mUploadUrl);
            LogU.i(TAG, "handleSignInResult  --100--mUploadUrl=");
            if (mUploadUrl != null) {
                LogU.i(TAG, "handleSignInResult  --100--mUploadUrl=" + mUploadUrl);
                postPhotoBytes();
            } else {
                LogU.i(TAG, "handleSignInResult  --110--mUploadUrl=");
                mCallBack.uploadFail();
            }
        }
    }

    private void postPhotoBytes() {
        if (mCallBack != null) {
            mCallBack.startUpload();
        }
        // Byte counts from the request body feed the progress bar; only a successful metadata
        // response counts as success.
        mStreetViewPublishHelper = new StreetViewPublishHelper(new CountingFileRequestBody.ProgressListener() {
            @Override
            public void transferred(long num) {
                updateProgressBar(num);
            }
        }, new StreetViewPublishHelper.onPublishSuccessListener() {
            @Override
            public void onSuccess(Response response) {
                // toString on the body object does not read the stream, so the helper can still
                // read the body after this listener returns.
                String msg = response.body().toString();
                LogU.d("GoogleServiceManager===onSuccess=" + msg);
                LogU.i(TAG, "handleSignInResult  --101--msg=" + msg);
                callBackUploadState(true);
            }

            @Override
            public void onFailure() {
                LogU.i(TAG, "handleSignInResult  --102--msg=");
                callBackUploadState(false);
            }
        });
        // Measured before the upload starts so progress callbacks already have the total.
        mFileSize = new File(mShareUrl).length();
        mStreetViewPublishHelper.uploadPhotoBytes(API_KEY, mUploadUrl, mAccessToken, mShareUrl);
    }

    private void updateProgressBar(long totalWritten) {
        // The float division avoids integer truncation: 2,500,000 of 10,000,000 bytes gives 0.25 ×
        // 100 = 25.
        int progress = (int) ((float) totalWritten / (float) mFileSize * 100);
        if (mCallBack != null) {
            mCallBack.uploadProgress(progress);
        }
    }

    private void callBackUploadState(final boolean isSuccess) {
        if (mCallBack != null) {
            if (isSuccess) {
                mCallBack.uploadSuccess();
            } else {
                mCallBack.uploadFail();
            }
        }
    }

    public void setUploadCallBack(UploadCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * True only when Play services reports SUCCESS for the context from Util.getContext().
     */
    public static boolean supportGoogleService() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                Util.getContext()) == ConnectionResult.SUCCESS;
    }

    public interface UploadCallBack {
        void startUpload();

        void uploadSuccess();

        void uploadProgress(int progress);

        void uploadFail();
    }

    /**
     * Does nothing before postPhotoBytes has created the helper, such as during sign-in or the
     * upload URL fetch.
     */
    public void cancle() {
        if (mStreetViewPublishHelper != null) {
            mStreetViewPublishHelper.cancel();
        }
    }

}

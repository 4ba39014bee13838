/*
 * Connects the app to the Kwai open platform for account binding, video sharing and live-stream
 * push addresses, through one lazily created instance. Every server action first goes through
 * generateAccessToken, which reuses an unexpired cached token, exchanges the stored open id
 * through the backend OAuth URL, or falls back to interactive SDK authorization. Results travel
 * back through nested IntegerCallback chains, and the access- or refresh-token expiry codes make
 * an action restart itself from the token step. Sharing gets an upload token and endpoint, sends
 * the file as concurrent byte-range fragments, posts a completion call, then publishes with a
 * cover and caption. Live support requests push URLs, keeps one panoramic and one plane KwaiLive
 * entry, and checks or stops them, while token, open id, user name and live entries are persisted
 * whenever they are set.
 */
package com.sydalix.qoocam.model.account.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.annotations.SerializedName;
import com.hjq.http.EasyHttp;
import com.hjq.http.lifecycle.ActivityLifecycle;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.sydalix.common.easyhttp.api.UploadFileApi;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.common.IntegerCallback;
import com.sydalix.qoocam.model.live.LiveManager;
import com.sydalix.qoocam.model.live.LiveParameter;
import com.sydalix.qoocam.model.live.LiveUtil;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.ui.view.dialog.JumpToKuaiDialog;
import com.kwai.auth.common.InternalResponse;
import com.kwai.opensdk.auth.IKwaiAuthListener;
import com.kwai.opensdk.auth.IKwaiOpenSdkAuth;
import com.kwai.opensdk.auth.KwaiOpenSdkAuth;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiSocialSingleton extends AbsThirdParty implements IPlatformLiveParamV45 {
    private static final String TAG = "KwaiSocialSingleton";
    public static final String KANDAO_OAUTH_URL_PRE_TEST = "https://oauth-pre.example/social/v1/third/kuaishou/oauth";
    public static final String KANDAO_OAUTH_URL_PRD = "https://oauth.example/social/v1/third/kuaishou/oauth";
    /**
     * Backend token-exchange URL used by both the open-id and the auth-code paths. It is static,
     * so setApiId switches it for every caller, and requests already sent keep the URL they were
     * built with.
     */
    private static String mKandaoOauthUrl = KANDAO_OAUTH_URL_PRD;


    /**
     * Local failure codes passed to IntegerCallback.onFailed when no server code applies.
     * ERR_USER_CANCEL is reported by the upload callbacks only while isUserCancelUpload is true,
     * which needs a prior cancelShare(true).
     */
    private static final int ERR_DEFAULT = -1;
    public static final int ERR_USER_CANCEL = -2;
    /**
     * Success value of the result field for the OAuth exchange, user_info and start_upload
     * responses; the live pushUrls and status responses instead treat 0 as success.
     */
    private static final int KWAI_ERR_SUCCESS = 1;

    /**
     * Public codes that callers can compare with the Integer given to onFailed. This class itself
     * produces the risk-control, publishing, live-URL-expired, live-end and living codes, and the
     * refresh-token code comes back from the open-id exchange; other server result codes are
     * forwarded unchanged.
     */
    public static final int KWAI_ERR_RISK_CONTROL = 400020;
    public static final int KWAI_ERR_NO_LIVE_SCOPE = 400006;
    public static final int KWAI_ERR_NO_APP = -1005;
    public static final int KWAI_ERR_LIVE_CAPTION_TOO_LONG = -204;
    public static final int KWAI_ERR_LIVE_URL_EXPIRED = -201;
    public static final int KWAI_ERR_LIVE_END = -202;
    public static final int KWAI_ERR_LIVE_LVING = -203;
    public static final int KWAI_ERR_PUBLISHING = -205;
    public static final int KWAI_ERR_REFRESH_TOKEN_EXPIRED = 100200113;
    /**
     * On the access-token expiry code, shareVideo, generateLiveAddress and checkLiveUrlStatus
     * restart their whole flow. The invalid-token code only clears the stored token in
     * generateUploadVideoToken, so the next generateAccessToken cannot reuse it.
     */
    private static final int KWAI_ERR_ACCESS_TOKEN_EXPIRED = 100200108;
    private static final int KWAI_ERR_AUTH_EXPIRED = 100200110;
    private static final int KWAI_ERR_ACCESS_TOKEN_INVALID = 100200102;

    private static final String KEY_BIZID = "bizId";
    private static final String KEY_CODE = "code";
    private static final String KEY_ENDPOINT = "endpoint";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_UPLOAD_TOKEN = "upload_token";
    private static final String KEY_RESULT = "result";
    private static final String KEY_CAPTION = "caption";
    private static final String KEY_FILE = "file";
    private static final String KEY_PUSH_URL = "pushUrl";
    private static final String KEY_LIVE_STREAM_NAME = "liveStreamName";
    private static final String KEY_PANORAMIC = "panoramic";

    public static final String KWAI_APP_ID = "YOUR_KWAI_APP_ID";
    /**
     * Both cover paths are built during class initialization, so Util.getContext() must already
     * return a context the first time this class is touched. Each publish overwrites the file at
     * VIDEO_COVER_PATH, and unbind deletes the file at LIVE_COVER_PATH.
     */
    public static final String VIDEO_COVER_PATH = Util.getContext().getCacheDir().getAbsolutePath() + File.separator + "kwai_cover" + ".png";
    public static final String LIVE_COVER_PATH = Util.getContext().getCacheDir().getAbsolutePath() + File.separator + "kwai_live_cover" + ".png";

    /**
     * Share parameters written by shareVideo and read later by postPublish; starting a second
     * share before the first publishes overwrites them, so the first publish would use the second
     * share's caption, cover and stereo type.
     */
    private String mFilePath;
    private boolean isPanoVideo;
    private String mEndPoint;
    private String mUploadToken;
    /**
     * Null means no token. Writes should go through setAccessToken so the persisted copy stays in
     * step with this field.
     */
    private Token mAccessToken;
    /**
     * A non-null open id is what isBound checks and what lets generateAccessToken renew a token
     * without user interaction.
     */
    private String mOpenId;
    private String mCaption;
    private Bitmap mCoverBitmap;
    /**
     * Dedicated client for fragment uploads and the publish request, kept apart so cancelShare can
     * cancel exactly those calls through its dispatcher.
     */
    private OkHttpClient mShareClient;
    /**
     * Read by the fragment error paths to choose between ERR_USER_CANCEL and ERR_DEFAULT;
     * shareVideo resets it to false before every new upload task.
     */
    private boolean isUserCancelUpload;
    /**
     * One push-address slot per stream type; setKwaiLive updates the matching slot and persists
     * it, and the constructor reloads both.
     */
    private KwaiLive mKwaiPlaneLive;
    private KwaiLive mKwaiPanoLive;
    public static final String KWAI_OPEN_API_URL = "https://open.kuaishou.com";
    public static final String KWAI_BIZID = "YOUR_KWAI_BIZ_ID";
    private static final int SUCCESS = 1;
    /**
     * Per-mode live parameter sets, built on first request by the matching getter and then reused.
     */
    private LiveParamV45 liveParamV45Mode_app_vlog = null;
    private LiveParamV45 liveParamV45Mode_app_360 = null;
    private LiveParamV45 liveParamV45Mode_cam_180 = null;
    private LiveParamV45 liveParamV45Mode_cam_360_4k = null;
    private LiveParamV45 liveParamV45Mode_cam_360_4k_10bit = null;
    private LiveParamV45 liveParamV45Mode_cam_360_8k = null;
    private LiveParamV45 liveParamV45Mode_cam_360_8k_10bit = null;
    /**
     * Stored and returned through the IPlatformLiveParamV45 accessors; nothing else in this class
     * reads it.
     */
    private boolean is8KResolution = false;

    /**
     * mUserName is the inherited field; every write is also persisted, so a null here clears the
     * saved name too.
     */
    @Override
    public void setUserName(String userName) {
        this.mUserName = userName;
        ThirdPartyUtil.saveKwaiUserName(mUserName);
    }

    /**
     * Always runs the interactive SDK authorization, even when a cached token exists, and reports
     * success only after queryUserName has fetched the display name with that token. Authorization
     * failures go straight to bindCallback.
     */
    @Override
    public void bind(final Activity activity, final IntegerCallback bindCallback) {
        IntegerCallback accessTokenCallback = new IntegerCallback() {
            @Override
            public void onSuccess() {
                queryUserName(bindCallback);
            }
            @Override
            public void onFailed(Integer errCode) {
                super.onFailed(errCode);
                if(bindCallback != null) {
                    bindCallback.onFailed(errCode);
                }
            }
        };
        generateAccessTokenByAuth(activity, accessTokenCallback);
    }

    /**
     * Clears every piece of stored binding state, each through its persisting setter, so a later
     * start finds no token, no open id, no name and no live entries.
     */
    @Override
    public void unbind() {
        setAccessToken(null);
        // The shared live parameter for the "kwai" platform is reset to a default user name with
        // no description or URLs, so no stale addresses survive the unbind.
        LiveParameter liveParam = LiveManager.getInstance().getLiveParameterByPlatform("kwai");
        if (liveParam != null) {
            liveParam.setLiveProUserName("QooCamUser");
            liveParam.setLiveDescription(null);
            liveParam.setLiveProUrl(null);
            liveParam.setLivePlaneUrl(null);
        }
        File f = new File(LIVE_COVER_PATH);
        if (f.exists())
            f.delete();
        setOpenId(null);
        setUserName(null);
        setKwaiLive(null, true);
        setKwaiLive(null, false);
    }

    /**
     * Returns an empty string when the slot is empty; it does not check expiry, so
     * isPanoLiveAvailable must be asked separately.
     */
    public String getPanoLiveUrl() {
        return mKwaiPanoLive == null ? "" : mKwaiPanoLive.getPushUrl();
    }

    public String getPlaneLiveUrl() {
        return mKwaiPlaneLive == null ? "" : mKwaiPlaneLive.getPushUrl();
    }

    public KwaiLive getPanoLive() {
        return mKwaiPanoLive;
    }

    public KwaiLive getPlaneLive() {
        return mKwaiPlaneLive;
    }

    /**
     * Binding is judged by the open id alone, so an expired access token still counts as bound and
     * is renewed through the open id.
     */
    @Override
    public boolean isBound() {
        return mOpenId != null;
    }

    /**
     * Push address and stream name for one live stream, deserialized through the SerializedName
     * keys when loaded by LiveUtil and filled by generateLiveAddress otherwise.
     */
    public static class KwaiLive {
        @SerializedName("push_url")
        private String mPushUrl;

        @SerializedName("stream_name")
        private String mStreamName;

        /**
         * Absolute wall-clock time in milliseconds; generateLiveAddress sets it to 48 hours after
         * creation.
         */
        @SerializedName("expired_time")
        private long mExpiredTime;

        public String getPushUrl() {
            return mPushUrl;
        }

        public void setPushUrl(String mPushUrl) {
            this.mPushUrl = mPushUrl;
        }

        public String getStreamName() {
            return mStreamName;
        }

        public void setStreamName(String mStreamName) {
            this.mStreamName = mStreamName;
        }

        public long getExpiredTime() {
            return mExpiredTime;
        }

        public void setExpiredTime(long mExpiredTime) {
            this.mExpiredTime = mExpiredTime;
        }

        /**
         * Compares the current wall clock with the expiry, so changing the device clock changes
         * the answer.
         */
        public boolean isAvailable() {
            return System.currentTimeMillis() < mExpiredTime;
        }
    }

    /**
     * Inner, non-static class: it reads the outer upload token, access token, caption and share
     * client, so those must be set by generateUploadVideoToken and shareVideo before start is
     * called.
     */
    public class KwaiSocialUploadVideoTask {
        /**
         * Bounds in bytes for fragment size; start aims for ten fragments and clamps the size into
         * this range.
         */
        public static final int MAX_SEGMENT_SIZE = 51200000;
        public static final int MIN_SEGMENT_SIZE = 10240000;

        private ProgressHandler mProgressHandler;
        private IntegerCallback mShareCallback;
        private File mFile;
        private String mEndPoint;
        /**
         * Number of fragments the server has acknowledged; only the success path increments it,
         * under the outer instance's lock.
         */
        private int mCompletedFragment;

        public KwaiSocialUploadVideoTask(String endPoint, File file, IntegerCallback shareCallback, ProgressHandler progressHandler) {
            mEndPoint = endPoint;
            mFile = file;
            mProgressHandler = progressHandler;
            mShareCallback = shareCallback;
        }

        /**
         * Splits the file into fragments and posts all of them at once; the last fragment to
         * succeed triggers postComplete, while any failure goes to the share callback.
         */
        public void start() {
            RequestBody[] segments;
            long contentLen = mFile.length();
            // A file below MIN_SEGMENT_SIZE goes up as one fragment covering the whole file, which
            // includes an empty file as a zero-length fragment.
            if (contentLen < MIN_SEGMENT_SIZE) {
                segments = new RequestBody[]{new UploadFileSegmentRequestBody(mFile, 0, contentLen, mProgressHandler)};
            } else {
                // One tenth of the file, clamped to the range. For 300,000,000 bytes the tenth is
                // 30,000,000 and is used as is; for 50,000,000 bytes the tenth (5,000,000) is
                // raised to 10,240,000; for 1,000,000,000 bytes the tenth (100,000,000) is cut to
                // 51,200,000.
                long segmentSize = contentLen / 10 >= MIN_SEGMENT_SIZE ? (contentLen / 10 > MAX_SEGMENT_SIZE ? MAX_SEGMENT_SIZE : contentLen / 10 ) : MIN_SEGMENT_SIZE;
                LogU.d(TAG, String.valueOf(segmentSize));
                // Ceiling division: 50,000,000 bytes at 10,240,000 gives 4 full fragments plus a
                // remainder, so 5; 1,000,000,000 bytes at 51,200,000 gives 19 plus a remainder, so
                // 20.
                int segmentCount = (int) (contentLen / segmentSize + ((contentLen % segmentSize == 0) ? 0 : 1));
                segments = new RequestBody[segmentCount];
                for (int i = 0; i < segmentCount; i ++) {
                    // Offsets step by segmentSize in long arithmetic. The last fragment gets only
                    // what remains: in the 50,000,000 case, fragment 4 starts at 40,960,000 and
                    // carries 9,040,000 bytes.
                    segments[i] = new UploadFileSegmentRequestBody(
                            mFile,
                            i * segmentSize,
                            (i + 1) * segmentSize <= contentLen ? segmentSize : contentLen - i * segmentSize,
                            mProgressHandler);
                }
            }
            // All fragments are queued in the same loop and may finish in any order, so completion
            // is detected by counting successes rather than by sequence.
            for (int i = 0; i < segments.length; i ++) {
                final RequestBody[] requests = segments;
                // The fragment index goes in the query as fragment_id, and postComplete later
                // reports the same count, so the indices must run from 0 to length minus 1 without
                // gaps.
                OkGo.<String>post("https://" + mEndPoint + "/api/upload/fragment?fragment_id=" + i + "&upload_token=" + mUploadToken)
                        .client(mShareClient)
                        .upRequestBody(segments[i])
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    JSONObject json = new JSONObject(response.body());
                                    LogU.d(TAG, response.body());
                                    if (json.getInt(KEY_RESULT) == 1) {
                                        // Responses can arrive on different threads, so the
                                        // increment and the final check share one lock and exactly
                                        // one response sees the count reach the total.
                                        synchronized (KwaiSocialSingleton.this) {
                                            mCompletedFragment ++;
                                            if (mCompletedFragment == requests.length) {
                                                // Once every fragment succeeded, callers receive
                                                // KWAI_ERR_PUBLISHING through onFailed and then
                                                // postComplete runs; the final onSuccess or onFailed
                                                // comes from postPublish.
                                                mShareCallback.onFailed(KWAI_ERR_PUBLISHING);
                                                postComplete(requests.length);
                                            }
                                        }
                                    } else {
                                        // A non-success result is passed on, and
                                        // cancelShare(false) then cancels every other queued or
                                        // running call on the share client; those cancelled calls
                                        // end up in onError with ERR_DEFAULT.
                                        mShareCallback.onFailed(json.getInt(KEY_RESULT));
                                        cancelShare(false);
                                    }
                                } catch (Exception e) {
                                    LogU.e(e.getMessage());
                                    // An unparsable body or missing result field lands here; the
                                    // cancel flag decides whether the caller sees a user cancel or
                                    // a generic failure.
                                    if (isUserCancelUpload) {
                                        mShareCallback.onFailed(ERR_USER_CANCEL);
                                    } else {
                                        mShareCallback.onFailed(ERR_DEFAULT);
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                // Cancelled calls also arrive here, which is how a
                                // cancelShare(true) surfaces to the caller as ERR_USER_CANCEL.
                                if (isUserCancelUpload) {
                                    mShareCallback.onFailed(ERR_USER_CANCEL);
                                } else {
                                    mShareCallback.onFailed(ERR_DEFAULT);
                                }
                            }
                        });
            }
        }

        /**
         * Reports the fragment count and upload token through UploadFileApi, and only its success
         * leads on to postPublish; any failure ends the share with ERR_DEFAULT.
         */
        private void postComplete(final int fragmentCount) {
            LogU.d("postComplete mEndPoint="+mEndPoint);
            LogU.d("postComplete mUploadToken33="+mUploadToken.length());
            UploadFileApi uploadFileApi = new UploadFileApi(fragmentCount, mUploadToken);
            // The request is tied to the activity on top of the stack at call time, not to the
            // activity that started the share.
            EasyHttp.post(new ActivityLifecycle(ActivityUtils.getTopActivity())).api(uploadFileApi).request(new HttpCallback<Object>(new OnHttpListener<Object>() {
                @Override
                public void onSucceed(Object o) {
                    postPublish();
                }

                @Override
                public void onFail(Exception e) {
                    mShareCallback.onFailed(ERR_DEFAULT);
                }
            }));
        }

        /**
         * Last step of a share: access token, app id and upload token go in the query string,
         * while cover, caption and stereo type go in the request body.
         */
        private void postPublish() {
            StringBuilder url = new StringBuilder()
                    .append(KWAI_OPEN_API_URL)
                    .append("/openapi/photo/publish")
                    .append("?access_token=").append(mAccessToken.getToken())
                    .append("&app_id=").append(KWAI_APP_ID)
                    .append("&upload_token=").append(mUploadToken);
            LogU.d(TAG, KWAI_OPEN_API_URL + "/openapi/photo/publish");
            // The panoramic flag from shareVideo picks the 360-degree stereo type; everything else
            // is sent as a flat video.
            String panoramic = isPanoVideo ? "SPHERICAL_VIDEO_360" : "NOT_SPHERICAL_VIDEO";
            File coverFile = new File(VIDEO_COVER_PATH);
            LogU.i(TAG, "postPublish VIDEO_COVER_PATH=" + VIDEO_COVER_PATH);
            LogU.i(TAG, "postPublish mCoverBitmap=" + mCoverBitmap);
            LogU.i(TAG, "postPublish mFilePath=" + mFilePath);
            // With no cover supplied, a micro thumbnail is taken from the video file if it still
            // exists, and kept in mCoverBitmap.
            if (mCoverBitmap == null && FileUtils.checkFileExist(mFilePath)) {
                mCoverBitmap = ThumbnailUtils.createVideoThumbnail(mFilePath, MediaStore.Video.Thumbnails.MICRO_KIND);
            }
            // A failed save is only logged; the publish still goes ahead with whatever is at the
            // cover path, possibly a file from an earlier share.
            try {
                FileUtils.savePNGImage(mCoverBitmap, coverFile.getAbsolutePath(),false);
            } catch (IOException e) {
                LogU.e(TAG, e.getMessage());
            }
            LogU.i(TAG, "postPublish coverFile=" + coverFile.exists());
            // Because one parameter is a File, OkGo sends this as a multipart body.
            OkGo.<String>post(url.toString())
                    .client(mShareClient)
                    .params("cover", coverFile)
                    .params(KEY_CAPTION, mCaption)
                    .params("stereo_type", panoramic)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogU.d(response.body());
                            try {
                                JSONObject json = new JSONObject(response.body());
                                // Only a result of 1 counts as success; any other result code is
                                // forwarded unchanged.
                                if (json.getInt(KEY_RESULT) != 1) {
                                    mShareCallback.onFailed(json.getInt(KEY_RESULT));
                                } else {
                                    mShareCallback.onSuccess();
                                }
                            } catch (Exception e) {
                                LogU.e(e.getMessage());
                                mShareCallback.onFailed(ERR_DEFAULT);
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            mShareCallback.onFailed(ERR_DEFAULT);
                        }
                    });
        }
    }

    /**
     * Turns a running byte count for the whole file into whole percentages and calls
     * onProgressChanged only when the percentage changes.
     */
    public static abstract class ProgressHandler {
        private long mContentLength;
        private long mProcessedLength;
        private int mProgress;

        public ProgressHandler(long contentLength) {
            this.mContentLength = contentLength;
        }

        public long getProcessedLength() {
            return mProcessedLength;
        }

        /**
         * Integer division keeps the percentage whole: with a content length of 2,000 and 1,024
         * bytes processed, 102,400 / 2,000 gives 51, and more bytes produce no new call until the
         * value reaches 52.
         */
        public synchronized void setProcessedLength(long processedLength) {
            this.mProcessedLength = processedLength;
            if (mProcessedLength * 100 / mContentLength != mProgress) {
                mProgress = (int) (mProcessedLength * 100 / mContentLength);
                onProgressChanged(mProgress);
            }
        }

        public abstract void onProgressChanged(int progress);
    }

    /**
     * Streams one byte range of a file as an octet-stream body; each fragment gets its own
     * instance while sharing one ProgressHandler, so progress covers the whole file.
     */
    public static class UploadFileSegmentRequestBody extends RequestBody {
        private File mFile;
        private long mOffset;
        private long mContentLength;
        private ProgressHandler mHandler;

        public UploadFileSegmentRequestBody(File file, long offset, long contentLength, ProgressHandler handler) {
            this.mFile = file;
            this.mOffset = offset;
            this.mContentLength = contentLength;
            this.mHandler = handler;
        }

        @Nullable
        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        /**
         * Seeks to the fragment start and copies exactly mContentLength bytes, in 1024-byte blocks
         * followed by one smaller remainder block.
         */
        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            RandomAccessFile raf = new RandomAccessFile(mFile, "r");
            raf.seek(mOffset);
            byte[] buffer = new byte[1024];
            long uploadedLength = 0;

            // Full blocks only while a whole block still fits: a 2,500-byte fragment copies two
            // blocks (2,048 bytes) here, and progress advances by 1,024 after each.
            while (uploadedLength + 1024 <= mContentLength) {
                raf.read(buffer);
                sink.buffer().write(buffer);
                sink.buffer().flush();
                uploadedLength += 1024;
                mHandler.setProcessedLength(mHandler.getProcessedLength() + 1024);
            }
            // The remainder is sized to what is left, 452 bytes in that example, and may be zero
            // when the fragment length is a multiple of 1024.
            buffer = new byte[(int) (mContentLength - uploadedLength)];
            raf.read(buffer);
            sink.buffer().write(buffer);
            sink.buffer().flush();
            mHandler.setProcessedLength(mHandler.getProcessedLength() + (int) (mContentLength - uploadedLength));
        }
    }

    /**
     * Initializes the Kwai SDK with the application context and restores the persisted token, open
     * id, user name and both live entries before any call can use them.
     */
    private KwaiSocialSingleton () {
        KwaiOpenSdkAuth.init(Utils.getApp());
        mAccessToken = ThirdPartyUtil.loadKwaiSocialAccessToken();
        mOpenId = ThirdPartyUtil.loadKwaiOpenId();
        mUserName = ThirdPartyUtil.loadKwaiUserName();
        mKwaiPanoLive = LiveUtil.loadKwaiLiveParam(true);
        mKwaiPlaneLive = LiveUtil.loadKwaiLiveParam(false);
        // The interceptor is left at its default level, and all three timeouts are 60 seconds so
        // large fragments have time to finish.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        mShareClient = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialization guarantees a single instance even when first calls race.
     */
    private static class SingletonHolder {
        private static final KwaiSocialSingleton INSTANCE = new KwaiSocialSingleton();
    }

    public static KwaiSocialSingleton getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Instance field initializers run before the constructor body, so this object is created
     * before KwaiOpenSdkAuth.init is called; it is only used later by sendAuthReqToKwai.
     */
    private IKwaiOpenSdkAuth mKwaiOpenSdkAuth = new KwaiOpenSdkAuth();

    /**
     * Runs access token, then upload token, then the fragment upload; the arguments are kept in
     * fields for postPublish. Expiry codes restart the whole method with the same arguments.
     */
    public void shareVideo(final Activity activity, final String filePath, final boolean isPanoramic, final Bitmap cover, final String caption, final IntegerCallback shareCallback) {
        mCoverBitmap = cover;
        mCaption = caption;
        isPanoVideo = isPanoramic;
        mFilePath = filePath;
        IntegerCallback accessTokenCallback = new IntegerCallback() {
            @Override
            public void onSuccess() {
                // Refreshes the stored user name without waiting for it; the upload token request
                // starts at once, whatever the name query returns.
                queryUserName(null);
                IntegerCallback uploadTokenCallback = new IntegerCallback() {
                    @Override
                    public void onSuccess() {
                        // Cleared before each upload so a cancel from an earlier share does not
                        // turn this share's failures into user cancels.
                        isUserCancelUpload = false;
                        File file = new File(filePath);
                        KwaiSocialUploadVideoTask task = new KwaiSocialUploadVideoTask(
                                mEndPoint,
                                file,
                                shareCallback,
                                new ProgressHandler(file.length()) {
                                    @Override
                                    public void onProgressChanged(int progress) {
                                        shareCallback.onProgress(progress);
                                    }
                                });
                        // start only queues asynchronous requests, so onStart is delivered right
                        // after queueing and before any fragment has finished.
                        task.start();
                        shareCallback.onStart();
                    }

                    @Override
                    public void onFailed(Integer errCode) {
                        super.onFailed(errCode);
                        // An expired access token while getting the upload token clears the cached
                        // token and restarts, so the retry renews it through the open id or
                        // through authorization.
                        if (errCode != KWAI_ERR_ACCESS_TOKEN_EXPIRED) {
                            shareCallback.onFailed(errCode);
                        } else {
                            setAccessToken(null);
                            shareVideo(activity, filePath, isPanoramic, cover, caption, shareCallback);
                        }
                    }
                };
                generateUploadVideoToken(uploadTokenCallback);
            }

            @Override
            public void onFailed(Integer errCode) {
                super.onFailed(errCode);
                // Both expiry codes restart the share; after a refresh-token expiry the open id
                // has been cleared, so the retry goes through interactive authorization.
                if (errCode != KWAI_ERR_ACCESS_TOKEN_EXPIRED && errCode != KWAI_ERR_REFRESH_TOKEN_EXPIRED) {
                    shareCallback.onFailed(errCode);
                } else {
                    shareVideo(activity, filePath, isPanoramic, cover, caption, shareCallback);
                }
            }
        };
        generateAccessToken(activity, accessTokenCallback);
    }

    /**
     * Gets a token, fetches the user name, then asks the open platform for a push URL for the
     * given cover and panoramic value. The result is stored in both the operating live parameter
     * and the matching KwaiLive slot.
     */
    public void generateLiveAddress(final Activity activity, final String decription /*caption*/, final int panoramic, final File cover, final IntegerCallback getPushUrlCallback) {

        IntegerCallback accessTokenCallback = new IntegerCallback() {
            @Override
            public void onSuccess() {
                LogU.i(TAG, "generateLiveAddress accessTokenCallback onSuccess");
                // The push-URL request is only sent after the user name query succeeds, so a
                // failed name lookup ends the call with that failure code.
                queryUserName(new IntegerCallback() {
                    @Override
                    public void onSuccess() {
                        // Access token and app id travel in the query; biz id, cover file and
                        // panoramic value are form parts.
                        PostRequest request = OkGo.<String>post(KWAI_OPEN_API_URL + "/openapi/kwaiUser/live/pushUrls?app_id=" + KWAI_APP_ID + "&access_token=" + mAccessToken.getToken())
                                .params(KEY_BIZID, KWAI_BIZID)
                                .params(KEY_FILE, cover)
                                .params(KEY_PANORAMIC, panoramic);
                        LogU.i(TAG, "app_id=" + KWAI_APP_ID);
                        LogU.i(TAG, "bizId=" + KWAI_BIZID + " ,file=" + cover + " ,panoramic=" + panoramic);
                        // The caption is sent only when it is non-empty; a null or empty
                        // description leaves the field out of the request.
                        if (!TextUtils.isEmpty(decription)) {
                            request.params(KEY_CAPTION, decription);
                            LogU.i(TAG, "caption=" + decription);
                        }
                        request.execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    JSONObject json = new JSONObject(response.body());
                                    int errCode = json.getInt(KEY_RESULT);
                                    LogU.i(TAG, "generateLiveAddress queryUserName errCode=" + errCode);
                                    // This endpoint reports success as 0, unlike the token
                                    // endpoints, which use 1.
                                    if (errCode != 0){
                                        // Every failure path blanks the push URL on the operating
                                        // live parameter before reporting, so a stale address
                                        // cannot be used to start streaming.
                                        if(errCode == KWAI_ERR_RISK_CONTROL) {
                                            // 风控：需前往快手完成人脸认证
                                            LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_kwai)).setPushUrl("");
                                            JSONObject contentJson = json.getJSONObject("content");
                                            awakeKwaiApp(activity, contentJson, getPushUrlCallback);
                                        } else {
                                            LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_kwai)).setPushUrl("");
                                            getPushUrlCallback.onFailed(errCode);
                                        }
                                    }
                                    else {
                                        JSONObject contentJson = json.getJSONObject("content");
                                        KwaiLive kwaiLive = new KwaiLive();
                                        // 正常流程
                                        String pushUrlStr = contentJson.getString(KEY_PUSH_URL);
                                        kwaiLive.setPushUrl(pushUrlStr);
                                        LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_kwai)).setPushUrl(pushUrlStr);
                                        kwaiLive.setStreamName(contentJson.getString(KEY_LIVE_STREAM_NAME));
                                        // 48 * 60 * 60 * 1000 = 172,800,000 ms, which fits in an
                                        // int before being added to the long timestamp.
                                        kwaiLive.setExpiredTime(System.currentTimeMillis()+ 48 * 60 * 60 * 1000);
                                        // Only a panoramic value of 2 fills the panoramic slot;
                                        // any other value replaces the plane slot.
                                        setKwaiLive(kwaiLive, panoramic == 2);
                                        getPushUrlCallback.onSuccess();
                                    }
                                } catch (JSONException e) {
                                    // A body without the expected keys also lands here, so it is
                                    // reported as ERR_DEFAULT after the push URL is blanked.
                                    LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_kwai)).setPushUrl("");
                                    LogU.i(TAG, "generateLiveAddress queryUserName JSONException=" + e.toString());
                                    getPushUrlCallback.onFailed(ERR_DEFAULT);
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                LiveManager.getInstance().getOperatingLiveParamV45(StringUtils.getString(R.string.str_kwai)).setPushUrl("");
                                getPushUrlCallback.onFailed(ERR_DEFAULT);
                            }
                        });
                    }

                    @Override
                    public void onFailed(Integer errCode) {
                        super.onFailed(errCode);
                        if (errCode != KWAI_ERR_ACCESS_TOKEN_EXPIRED) {
                            getPushUrlCallback.onFailed(errCode);
                        } else {
                            setAccessToken(null);
                            generateLiveAddress(activity, decription, panoramic, cover, getPushUrlCallback);
                        }
                    }
                });
            }

            @Override
            public void onFailed(Integer errCode) {
                super.onFailed(errCode);
                LogU.i(TAG, "generateLiveAddress errCode=" + errCode);
                if (errCode != KWAI_ERR_ACCESS_TOKEN_EXPIRED && errCode != KWAI_ERR_REFRESH_TOKEN_EXPIRED) {
                    getPushUrlCallback.onFailed(errCode);
                } else {
                    generateLiveAddress(activity, decription, panoramic, cover, getPushUrlCallback);
                }
            }
        };
        generateAccessToken(activity, accessTokenCallback);
    }

    /**
     * Handles the risk-control response by offering to open the verification link in the Kwai app;
     * either dialog choice ends with KWAI_ERR_RISK_CONTROL, so the live address is never produced
     * on this path.
     */
    private void awakeKwaiApp(final Activity activity, final JSONObject contentJson, final IntegerCallback getPushUrlCallback) {
        try {
            // Both keys must be present: a missing one throws into the catch below, which only
            // logs, so no dialog is shown.
            contentJson.getString("verifyErrorMsg");
            final String riskKwaiFaceUrl = contentJson.getString("envokeKwaiFaceVerifyUrl");
            JumpToKuaiDialog dialog = new JumpToKuaiDialog(activity);
            dialog.setContent(activity.getString(R.string.go_to_kuai));
            dialog.setCallBack(new JumpToKuaiDialog.IPrivacyPolicyCallBack() {
                @Override
                public void agree() {
                    // Lists launcher activities to find out whether the app with the package name
                    // checked below is installed before sending the link to it.
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    final PackageManager pm = activity.getPackageManager();
                    final List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
                    if (resolveInfoList.isEmpty()) {
                        return;
                    }
                    Collections.sort(resolveInfoList, new ResolveInfo.DisplayNameComparator(pm));
                    Map<String, String> installedAppMap = new HashMap<>();
                    for (ResolveInfo resolveInfo : resolveInfoList) {
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        LogU.i(TAG, "awakeKwaiApp sourcePackage=" + activityInfo.packageName + " ,入口类=" + activityInfo.name + " ,nonLocalizedLabel=" + resolveInfo.loadLabel(pm));
                        String sourcePackage = activityInfo.packageName;
                        // Only that package is recorded; the map holds at most one entry, which is
                        // all the containsKey check below needs.
                        if (sourcePackage.equals("com.smile.gifmaker")) {
                            if (!installedAppMap.containsKey(sourcePackage)) {
                                installedAppMap.put(sourcePackage, sourcePackage);
                            }
                        }
                    }
                    if (installedAppMap.containsKey("com.smile.gifmaker")) {
                        // The verification link is opened with a plain ACTION_VIEW intent, leaving
                        // the choice of handler to the system.
                        Uri uri = Uri.parse(riskKwaiFaceUrl);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } else {
                        ToastUtils.showShort(activity.getString(R.string.not_install_app_hint, activity.getString(R.string.str_kwai)));
                    }
                    // The failure is reported right after opening the link or showing the toast,
                    // without waiting for the verification result; the caller has to start
                    // generateLiveAddress again afterwards.
                    getPushUrlCallback.onFailed(KWAI_ERR_RISK_CONTROL);
                }

                @Override
                public void fail() {
                    getPushUrlCallback.onFailed(KWAI_ERR_RISK_CONTROL);
                }
            });
            dialog.show();
        }
        catch (Exception e) {
            LogU.i(TAG, "awakeKwaiApp Exception=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Chooses the cheapest way to a usable token: the cached one, then the open-id exchange, then
     * the SDK login, which needs the activity.
     */
    private void generateAccessToken(Activity activity, IntegerCallback accessTokenCallback) {
        if (isAccessTokenAvailable()) {
            LogU.d(TAG, "accessTokenAvailable");
            // The cached path calls back synchronously on the caller's thread, while the other two
            // call back after a network response.
            accessTokenCallback.onSuccess();
        } else if (mOpenId != null) {
            generateAccessTokenByOpenId(accessTokenCallback);
        } else {
            generateAccessTokenByAuth(activity, accessTokenCallback);
        }
    }

    /**
     * This exchanges the stored open id for a fresh access token through the backend OAuth URL. It
     * needs no user interaction, and a network error is reported as ERR_DEFAULT.
     */
    private void generateAccessTokenByOpenId(IntegerCallback accessTokenCallback) {
        LogU.d(TAG, "generateAccessTokenByOpenId");
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_OPEN_ID, mOpenId);
        JSONObject paramsJson = new JSONObject(params);
        PostRequest request = OkGo.<String>post(mKandaoOauthUrl)
                .upJson(paramsJson);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    int errCode = json.getInt(KEY_RESULT);
                    if (errCode != KWAI_ERR_SUCCESS) {
                        // A refresh-token expiry clears the open id and user name, so the next
                        // generateAccessToken falls through to interactive authorization and
                        // isBound turns false.
                        if (errCode == KWAI_ERR_REFRESH_TOKEN_EXPIRED) {
                            setOpenId(null);
                            setUserName(null);
                            accessTokenCallback.onFailed(errCode);
                        } else {
                            accessTokenCallback.onFailed(errCode);
                        }
                    } else {
                        Token accessToken = new Token();
                        accessToken.setToken(json.getString(KEY_ACCESS_TOKEN));
                        // expires_in is in seconds: with a value of 7,200 the token is treated as
                        // valid until 7,200,000 ms after the response is handled.
                        accessToken.setExpTimeMs(System.currentTimeMillis() + json.getLong(KEY_EXPIRES_IN) * 1000);
                        setAccessToken(accessToken);
                        accessTokenCallback.onSuccess();
                    }
                } catch (Exception e) {
                    accessTokenCallback.onFailed(ERR_DEFAULT);
                    LogU.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                accessTokenCallback.onFailed(ERR_DEFAULT);
            }
        });
    }

    /**
     * Runs the Kwai SDK login and trades the returned authorization code at the backend for an
     * access token and open id. This is the only place an open id is obtained, so bind and
     * first-time use pass through here.
     */
    private void generateAccessTokenByAuth(final Activity activity, final IntegerCallback accessTokenCallback) {
        LogU.d(TAG, "generateAccessTokenByAuth");
        IKwaiAuthListener listener = new IKwaiAuthListener() {
            @Override
            public void onSuccess(InternalResponse response) {
                Map<String, Object> params = new HashMap<>();
                // Only the one-time code from the SDK is sent; the backend answers with the token,
                // its lifetime in seconds and the open id.
                params.put(KEY_CODE, response.getCode());
                JSONObject paramsJson = new JSONObject(params);
                PostRequest request = OkGo.<String>post(mKandaoOauthUrl)
                        .upJson(paramsJson);
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogU.e("error code is: " + "onSuccess");
                        try {
                            JSONObject json = new JSONObject(response.body());
                            int errCode = json.getInt(KEY_RESULT);
                            if (errCode != KWAI_ERR_SUCCESS) {
                                accessTokenCallback.onFailed(errCode);
                            } else {
                                Token accessToken = new Token();
                                accessToken.setToken(json.getString(KEY_ACCESS_TOKEN));
                                accessToken.setExpTimeMs(System.currentTimeMillis() + json.getLong(KEY_EXPIRES_IN) * 1000);
                                setAccessToken(accessToken);
                                // The open id is stored after the token, and isBound becomes true
                                // from this point.
                                setOpenId(json.getString(KEY_OPEN_ID));
                                accessTokenCallback.onSuccess();
                            }
                        } catch (Exception e) {
                            accessTokenCallback.onFailed(ERR_DEFAULT);
                            LogU.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        accessTokenCallback.onFailed(ERR_DEFAULT);
                    }
                });
            }

            @Override
            public void onFailed(String state, int errCode, String errMsg) {
                LogU.e("error code is: " + errCode + " errMsg is: " + errMsg);
                accessTokenCallback.onFailed(errCode);
            }

            @Override
            public void onCancel() {
                // A user cancel in the SDK is reported as ERR_DEFAULT, not as ERR_USER_CANCEL.
                accessTokenCallback.onFailed(ERR_DEFAULT);
            }
        };
        // The scope string asks for user info, video publishing and live permissions in one
        // authorization.
        mKwaiOpenSdkAuth.sendAuthReqToKwai(activity, "user_info,user_video_publish,user_video_live", 1, listener, new String[]{"kwai_app"});
    }

    /**
     * Does nothing when the requested slot is empty; otherwise it forgets the entry locally and
     * then asks the open platform to stop the stream by its name.
     */
    public void stopLive(boolean panoramic) {
        KwaiLive kwaiLive = (panoramic ? mKwaiPanoLive : mKwaiPlaneLive);
        if (kwaiLive != null) {
            // The slot is cleared and persisted before the request, so the local entry is gone
            // even if the stop request fails; the response is only logged.
            setKwaiLive(null, panoramic);
            // isSpliceUrl(true) puts the form parameters into the URL as well as posting them.
            OkGo.<String>post(KWAI_OPEN_API_URL + "/openapi/kwaiUser/live/stopPush")
                    .isSpliceUrl(true)
                    .params(KEY_LIVE_STREAM_NAME, kwaiLive.getStreamName())
                    .params(KEY_BIZID, KWAI_BIZID)
                    .params(KEY_APP_ID, KWAI_APP_ID)
                    .params(KEY_ACCESS_TOKEN, mAccessToken.getToken())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogU.d(response.body());
                        }
                    });
        }
    }

    /**
     * Reports success only when the stored stream has not started yet; a missing entry fails at
     * once as an expired URL without any network call, while expiry time is not checked here.
     */
    public void checkLiveUrlStatus(final Activity activity, final boolean panoramic, final IntegerCallback checkUrlCallback) {
        final KwaiLive kwaiLive = panoramic ? mKwaiPanoLive : mKwaiPlaneLive;
        if (kwaiLive == null) {
            checkUrlCallback.onFailed(KWAI_ERR_LIVE_URL_EXPIRED);
        } else {
            IntegerCallback accessTokenCallback = new IntegerCallback() {
                @Override
                public void onSuccess() {
                    OkGo.<String>get(KWAI_OPEN_API_URL + "/openapi/kwaiUser/live/status/" + kwaiLive.getStreamName())
                            .params(KEY_APP_ID, KWAI_APP_ID)
                            .params(KEY_ACCESS_TOKEN, mAccessToken.getToken())
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    try {
                                        JSONObject resultJson = new JSONObject(response.body());
                                        int errCode = resultJson.getInt(KEY_RESULT);
                                        // Maps the stream status: not started passes, living and
                                        // ended give their own codes, and any other status gives
                                        // ERR_DEFAULT.
                                        if (errCode == 0) {
                                            JSONObject contentJson = resultJson.getJSONObject("content");
                                            String status = contentJson.getString("status");
                                            if ("LIVE_NOT_START".equals(status)) {
                                                checkUrlCallback.onSuccess();
                                            } else if ("LIVING".equals(status)) {
                                                checkUrlCallback.onFailed(KWAI_ERR_LIVE_LVING);
                                            } else if ("LIVE_END".equals(status)) {
                                                LogU.d(TAG, "KwaiLiveUrl is end");
                                                checkUrlCallback.onFailed(KWAI_ERR_LIVE_END);
                                            } else {
                                                checkUrlCallback.onFailed(ERR_DEFAULT);
                                            }
                                        } else if (errCode == KWAI_ERR_ACCESS_TOKEN_EXPIRED) {
                                            setAccessToken(null);
                                            checkLiveUrlStatus(activity, panoramic, checkUrlCallback);
                                        } else {
                                            checkUrlCallback.onFailed(errCode);
                                        }
                                    } catch (JSONException e) {
                                        checkUrlCallback.onFailed(ERR_DEFAULT);
                                    }
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    super.onError(response);
                                    checkUrlCallback.onFailed(ERR_DEFAULT);
                                }
                            });
                }

                @Override
                public void onFailed(Integer errCode) {
                    super.onFailed(errCode);
                    if (errCode != KWAI_ERR_ACCESS_TOKEN_EXPIRED && errCode != KWAI_ERR_REFRESH_TOKEN_EXPIRED) {
                        checkUrlCallback.onFailed(errCode);
                    } else {
                        checkLiveUrlStatus(activity, panoramic, checkUrlCallback);
                    }
                }
            };
            generateAccessToken(activity, accessTokenCallback);
        }

    }

    /**
     * Fetches the display name with the current access token and persists it through setUserName.
     * A null callback is allowed, so callers may fire it without waiting.
     */
    public void queryUserName(final IntegerCallback callback) {
        OkGo.<String>get(KWAI_OPEN_API_URL + "/openapi/user_info")
                .params(KEY_APP_ID, KWAI_APP_ID)
                .params(KEY_ACCESS_TOKEN, mAccessToken.getToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject resultJson = new JSONObject(response.body());
                            // user_info must contain a name field, otherwise the JSONException
                            // path reports ERR_DEFAULT.
                            if (resultJson.getInt(KEY_RESULT) == KWAI_ERR_SUCCESS) {
                                JSONObject userInfoJson = resultJson.getJSONObject("user_info");
                                setUserName(userInfoJson.getString("name"));
                                LogU.d(mUserName);
                                if(null!=callback) callback.onSuccess();
                            } else {
                                // Any non-success server result is reported as ERR_DEFAULT, so
                                // callers never see the server's code from this method.
                                LogU.i(TAG, "KwaiSocialSingleton onFailed ERR_DEFAULT="+ERR_DEFAULT);
                                if(null!=callback) callback.onFailed(ERR_DEFAULT);
                            }
                        } catch (JSONException e) {
                            LogU.i(TAG, "KwaiSocialSingleton onFailed JSONException="+e.toString());
                            LogU.e(TAG, e);
                            if(null!=callback) callback.onFailed(ERR_DEFAULT);
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if(null!=callback) callback.onFailed(ERR_DEFAULT);
                    }
                });
    }

    /**
     * Asks the open platform to begin an upload and stores the returned upload token and endpoint
     * host in the outer fields that the upload task and postPublish read.
     */
    public void generateUploadVideoToken(final IntegerCallback uploadTokenCallback) {

        LogU.d("postComplete mAccessToken 00="+mAccessToken.getToken().length());
        OkGo.<String>post( KWAI_OPEN_API_URL + "/openapi/photo/start_upload")
                .isSpliceUrl(true)
                .params(KEY_ACCESS_TOKEN, mAccessToken.getToken())
                .params(KEY_APP_ID, KWAI_APP_ID)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            int errCode = json.getInt(KEY_RESULT);
                            if (errCode != KWAI_ERR_SUCCESS) {
                                // Both the invalid and the expired access-token codes clear the
                                // cached token before the code is passed on, so a retry cannot
                                // reuse it.
                                if (errCode == KWAI_ERR_ACCESS_TOKEN_INVALID || errCode == KWAI_ERR_ACCESS_TOKEN_EXPIRED) {
                                    setAccessToken(null);
                                    uploadTokenCallback.onFailed(errCode);
                                }
                                else
                                    uploadTokenCallback.onFailed(errCode);
                            } else {
                                mUploadToken = json.getString(KEY_UPLOAD_TOKEN);
                                mEndPoint = json.getString(KEY_ENDPOINT);
                                LogU.d("postComplete mUploadToken11="+mUploadToken.length());
                                uploadTokenCallback.onSuccess();
                            }
                        } catch (Exception e) {
                            uploadTokenCallback.onFailed(ERR_DEFAULT);
                            LogU.e(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        uploadTokenCallback.onFailed(ERR_DEFAULT);
                    }
                });
    }

    /**
     * A token with an expiry time equal to or before now counts as unavailable, as does a null
     * token.
     */
    public boolean isAccessTokenAvailable() {
        return mAccessToken != null && mAccessToken.getExpTimeMs() > System.currentTimeMillis();
    }

    /**
     * 0 selects the production URL and 1 or 2 the pre-release URL; any other value leaves the
     * current URL unchanged.
     */
    public static void setApiId(int apiId) {
        switch (apiId) {
            case 0:
                mKandaoOauthUrl = KANDAO_OAUTH_URL_PRD;
                break;
            case 1:
            case 2:
                mKandaoOauthUrl = KANDAO_OAUTH_URL_PRE_TEST;
                break;
            default:
                break;
        }
    }

    /**
     * Memory and persisted copy change together; passing null removes the persisted token as well.
     */
    public void setAccessToken(Token accessToken) {
        mAccessToken = accessToken;
        ThirdPartyUtil.saveKwaiSocialAccessToken(accessToken);
    }

    /**
     * Persisted at once, so binding state survives a restart through the constructor's load.
     */
    public void setOpenId(String openId) {
        mOpenId = openId;
        ThirdPartyUtil.saveKwaiOpenId(openId);
    }

    /**
     * Cancels every queued and running call on the share client, fragment uploads and publish
     * alike; calls made through other clients, such as the completion request, are not touched.
     */
    public void cancelShare(boolean isUserCancel) {
         this.isUserCancelUpload = isUserCancel;

        for (Call call : mShareClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : mShareClient.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    /**
     * True only while the panoramic entry exists and its 48-hour lifetime has not passed.
     */
    public boolean isPanoLiveAvailable() {
        return mKwaiPanoLive != null && mKwaiPanoLive.isAvailable();
    }

    public boolean isPlaneLiveAvailable() {
        return mKwaiPlaneLive != null && mKwaiPlaneLive.isAvailable();
    }

    /**
     * Updates the chosen slot and persists the same value, so null both clears memory and removes
     * the saved entry.
     */
    public void setKwaiLive(KwaiLive kwaiLive, boolean panoramic) {
        if (panoramic) {
            mKwaiPanoLive = kwaiLive;
        } else {
            mKwaiPlaneLive = kwaiLive;

        }
        LiveUtil.saveKwaiLiveParam(kwaiLive, panoramic);
    }

    /**
     * Each mode getter builds its parameter set from PlatformLiveParamV45 on the first call and
     * returns that same object afterwards, so changes callers make to it last for the life of the
     * instance.
     */
    @Override
    public LiveParamV45 getLiveParamV45Mode_app_vlog() {
        if (liveParamV45Mode_app_vlog == null) {
            liveParamV45Mode_app_vlog = PlatformLiveParamV45.newKwaiLiveParamV45_app_vlog();
        }
        return liveParamV45Mode_app_vlog;
    }

    @Override
    public LiveParamV45 getLiveParamV45Mode_app_360() {
        if (liveParamV45Mode_app_360 == null) {
            liveParamV45Mode_app_360 = PlatformLiveParamV45.newKwaiLiveParamV45_app_360();
        }
        return liveParamV45Mode_app_360;
    }

    @Override
    public LiveParamV45 getLiveParamV45Mode_cam_180() {
        if (liveParamV45Mode_cam_180 == null) {
            liveParamV45Mode_cam_180 = PlatformLiveParamV45.newKwaiLiveParamV45_cam_180();
        }
        return liveParamV45Mode_cam_180;
    }

    @Override
    public LiveParamV45 getLiveParamV45Mode_cam_360_4k() {
        if (liveParamV45Mode_cam_360_4k == null) {
            liveParamV45Mode_cam_360_4k = PlatformLiveParamV45.newKwaiLiveParamV45_cam_360_4k();
        }
        return liveParamV45Mode_cam_360_4k;
    }

    @Override
    public LiveParamV45 getLiveParamV45Mode_cam_360_4k_10bit() {
        if (liveParamV45Mode_cam_360_4k_10bit == null) {
            liveParamV45Mode_cam_360_4k_10bit = PlatformLiveParamV45.newKwaiLiveParamV45_cam_360_4k_10bit();
        }
        return liveParamV45Mode_cam_360_4k_10bit;
    }

    @Override
    public LiveParamV45 getLiveParamV45Mode_cam_360_8k() {
        if (liveParamV45Mode_cam_360_8k == null) {
            liveParamV45Mode_cam_360_8k = PlatformLiveParamV45.newKwaiLiveParamV45_cam_360_8k();
        }
        return liveParamV45Mode_cam_360_8k;
    }

    @Override
    public LiveParamV45 getLiveParamV45Mode_cam_360_8k_10bit() {
        if (liveParamV45Mode_cam_360_8k_10bit == null) {
            liveParamV45Mode_cam_360_8k_10bit = PlatformLiveParamV45.newKwaiLiveParamV45_cam_360_8k_10bit();
        }
        return liveParamV45Mode_cam_360_8k_10bit;
    }

    @Override
    public void set8KResolution(boolean _8KResolution) {
        this.is8KResolution = _8KResolution;
    }

    @Override
    public boolean is8KResolution() {
        return is8KResolution;
    }
}

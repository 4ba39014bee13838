/*
 * Uploads one media file to a cloud album as a chain of asynchronous steps: hash the file with
 * Etag on an io thread, ask the server whether that hash and size are already known, fetch an
 * upload token, put the file through UploadManager, then save the resulting resource info on the
 * server. Each step starts the next from its success callback, and failures reach Callback.onError
 * with a server code, -1 or 90010. The fields mCurrentMedia, mode and mCallback belong to the
 * current upload and are overwritten by each uploadMedia call. Every request joins one
 * CompositeDisposable, and the volatile isCancelled flag is checked between steps and also serves
 * as the upload's cancellation signal.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

import android.util.Log;

import com.google.gson.internal.LinkedTreeMap;
import com.sydalix.qoocam.model.api.MapParamsBuilder;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.UploadMediaToCloud;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 上传媒体到云相册
 */

public class UploadCloudManager {
    private static final String TAG = "UploadCloudManager";
    /**
     * Holds every request the chain starts. Once dispose has been called, RxJava disposes anything
     * added later straight away, so this manager can't run another upload after that.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private final AccountApi mAccountApi = new AccountApi();
    private final UploadManager uploadManager = new UploadManager();
    private Callback mCallback;
    private Media mCurrentMedia;
    /**
     * Stored from uploadMedia and sent unchanged as the "mode" entry of the saved resource info.
     */
    private int mode;

    /**
     * Volatile so that a write from cancel is seen by later reads on other threads, including the
     * upload's cancellation check.
     */
    private volatile boolean isCancelled = false;

    public void uploadMedia(Media currentMedia, int upload_mode, Callback callback) {
        // A null callback or media returns silently, without calling onStart.
        if (callback == null || currentMedia == null) {
            return;
        }
        mode = upload_mode;
        mCurrentMedia = currentMedia;
        mCallback = callback;
        if (mCallback != null) {
            mCallback.onStart();
        }
        // Reset after onStart so that an earlier cancel doesn't stop this new upload.
        isCancelled = false;
        //询问服务器文件是否存在;
        mCompositeDisposable.add(Observable.just(currentMedia).map(media ->
                Etag.file(media.getUri())).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::uploadMediaToCloud,
                        throwable -> {
                            if (mCallback != null) {
                                mCallback.onError(-1);
                            }
                        }
                ));
    }


    /**
     * Sends the hash and the file length in bytes to the server. It returns early if the upload
     * was cancelled or no media is set.
     */
    public void uploadMediaToCloud(String hash) {
        if (isCancelled) {
            return;
        }
        if (mCurrentMedia == null) {
            return;
        }
        File file = new File(mCurrentMedia.getUri());
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("resource_hash", hash);
        builder.put("size", String.valueOf(file.length()));
        mCompositeDisposable.add(mAccountApi.checkFileAlreadyUploaded(builder.build()).subscribe(resp -> {
                    if (isCancelled) {
                        return;
                    }
                    int code = resp.getCode();
                    switch (code) {
                        // Code 200 moves on to fetching the upload token. Code 90005 goes through
                        // AccountApi.updateToken, which passes its error code or login-again on to
                        // the callback. Any other code is reported as it is.
                        case 200:
                            loadAlbumUpToken(mCurrentMedia);
                            break;
                        case 90005:
                            UploadMediaToCloud updateTokenCallback = new UploadMediaToCloud(this);
                            mCompositeDisposable.add(mAccountApi.updateToken(updateTokenCallback, new AccountApi.UpdateTokenCallback() {
                                @Override
                                public void onError(int error_code) {
                                    if (mCallback != null) {
                                        mCallback.onError(error_code);
                                    }

                                }

                                @Override
                                public void onLoginAgain() {
                                    if (mCallback != null) {
                                        mCallback.onLoginAgain();
                                    }
                                }
                            }));
                            break;
                        default:
                            if (mCallback != null) {
                                mCallback.onError(code);
                            }
                            break;
                    }
                },
                throwable -> {
                    if (mCallback != null) {
                        mCallback.onError(90010);
                    }
                }));
    }


    /**
     * 获取上传token
     */

    private void loadAlbumUpToken(Media currentMedia) {
        // Asks for an upload token with the fixed policy value. A non-200 code is passed to the
        // callback.
        MapParamsBuilder builder = new MapParamsBuilder();
        builder.put("policy", "CLOUD_ALBUM_QINIU");
        mCompositeDisposable.add(mAccountApi.loadUptoken(builder.build()).subscribe(resp -> {
                    if (isCancelled) {
                        return;
                    }
                    if (resp.getCode() == 200) {

                        Object object = resp.getResult();
                        // The result is used as a string map only when it is a LinkedTreeMap, the
                        // type Gson builds for a JSON object.
                        if (object instanceof LinkedTreeMap) {
                            //noinspection unchecked
                            qiniuUploadAlbum(currentMedia, (Map<String, String>) object);
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onError(resp.getCode());
                        }
                    }
                }, throwable -> {
                    if (mCallback != null) {
                        mCallback.onError(90010);
                    }
                }
        ));


    }

    private void qiniuUploadAlbum(Media media, Map<String, String> uptoken) {
        // The token, domain and path come from the token map. The storage key is the path followed
        // by the file name, so a path "a/" and a file "x.mp4" give "a/x.mp4".
        String token = uptoken.get("uptoken");
        String domain = uptoken.get("domain");
        String path = uptoken.get("path");

        Map<String, Object> resourceInfoMap = new HashMap<>();
        resourceInfoMap.put("domain", domain);
        resourceInfoMap.put("anti_shaken", mCurrentMedia.getAntiShaken());
        resourceInfoMap.put("corrected", mCurrentMedia.getCorrected());
        File file = new File(media.getUri());
        // The MIME type is guessed from the file name through URLConnection's file name map and
        // given to the upload options.
        String type = URLConnection.getFileNameMap().getContentTypeFor(media.getUri());
        uploadManager.put(file, path + file.getName(), token, (key, info, response) -> {
                    // A missing response or info counts as a failed upload, reported as -1.
                    if (response == null || info == null) {
                        if (mCallback != null) {
                            mCallback.onError(-1);
                        }
                        return;
                    }
                    if (info.statusCode == 200) {
                        try {
                            float duration = 0;
                            // A missing or non-numeric "fduration" leaves the duration at 0 and
                            // does not fail the upload.
                            try {
                                duration = Float.parseFloat((String) response.get("fduration"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String hash = response.optString("hash");
                            // The hash returned by the storage service becomes both the media's id
                            // and the "source_id" saved on the server.
                            mCurrentMedia.setId(hash);
                            resourceInfoMap.put("source_id", hash);
                            // JSONObject.get throws JSONException when a key is absent, and that
                            // is reported below as -1.
                            resourceInfoMap.put("key", response.get("key"));
                            resourceInfoMap.put("size", response.get("fsize"));
                            resourceInfoMap.put("fduration", duration);
                            resourceInfoMap.put("type", response.get("mimeType"));
                            resourceInfoMap.put("is_share", 0);
                            resourceInfoMap.put("fname", file.getName());
                            resourceInfoMap.put("mode", mode);
                            saveResourceInfo(resourceInfoMap);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mCallback != null) {
                                mCallback.onError(-1);
                            }
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onError(-1);
                        }
                    }
                }, new UploadOptions(null, type, true, (key, percent) -> {
                    if (mCallback != null) {
                        mCallback.onProgress(percent);
                    }
                }, () -> isCancelled)
        );
    }

    /**
     * 保存资源信息到服务器
     */
    private void saveResourceInfo(Map<String, Object> resourceInfoMap) {
        // Skips the save step once the upload has been cancelled.
        if (isCancelled) {
            return;
        }
        Log.e(TAG, "saveResourceInfo: " + resourceInfoMap);
        mCompositeDisposable.add(mAccountApi.saveResourceInfo(resourceInfoMap).subscribe(defaultResp -> {
                    // A non-200 code after cancellation is not reported. On success the full map
                    // sent to the server is given to onUploadSuccess.
                    if (defaultResp.getCode() != 200) {
                        if (isCancelled) {
                            return;
                        }
                        if (mCallback != null) {
                            mCallback.onError(defaultResp.getCode());
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onUploadSuccess(resourceInfoMap);
                        }
                    }
                }, throwable -> {
                    if (mCallback != null) {
                        mCallback.onError(90010);
                    }
                }
        ));
    }


    /**
     * 不要在非pause或者destroy中调用
     */
    public void dispose() {
        // Disposes every pending request. Because the CompositeDisposable stays disposed, this
        // object can't upload again afterwards.
        mCompositeDisposable.dispose();
    }

    public void cancel() {
        // Only sets the flag. Requests in flight are not disposed, and the callback is not told;
        // later steps see the flag and stop.
        isCancelled = true;
    }

    /**
     * onError receives a server response code, -1 for local hashing or upload failures, or 90010
     * when a request itself fails.
     */
    public interface Callback {
        void onStart();

        void onProgress(double percent);

        void onUploadSuccess(Map<String, Object> resourceInfoMap);

        void onError(int errorCode);

        void onLoginAgain();
    }
}

/*
 * Obtains a shareable room link for a WebRTC session through two chained HTTP requests. startShare
 * makes sure a user id exists, reusing one cached in SharedPreferences or fetching and caching a
 * new one. createNewRoom then requests a room for that user and builds the share URL from the
 * returned room id. Every failure path, including bad JSON, a non-zero code or missing data, ends
 * in IShareUrlCallback.onFail with an empty reason.
 */
package com.sydalix.qoocam.model.util;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.sydalix.common.util.LogU;
import com.sydalix.webrtc.base.WebRTCUrls;
import com.sydalix.webrtc.bean.CurrentUser;
import com.sydalix.webrtc.bean.RoomInfo;
import com.sydalix.webrtc.bean.UserBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;

public class UserHelper {
    private static UserHelper mInstance = null;
    private static final String TAG = UserHelper.class.getName();

    private UserHelper() {
    }

    /**
     * The instance is created lazily on first call and reused afterwards; the check and assignment
     * are not synchronised.
     */
    public static UserHelper getInstance() {
        if (mInstance == null) {
            mInstance = new UserHelper();
        }

        return mInstance;
    }

    /**
     * All failures collapse to onFail with an empty string, so callers cannot tell which step
     * failed.
     */
    private void onFailed(IShareUrlCallback shareUrlCall) {
        if (shareUrlCall != null) {
            LogU.i(TAG, "onFailed");
            shareUrlCall.onFail("");
        }
    }

    public void startShare(final IShareUrlCallback mShareUrlCall) {
        LogU.i(TAG, "crateUserId");
        // A cached user id skips the user-id request entirely, so only the first share on a device
        // costs two requests.
        String localUserId = SPUtils.getInstance().getString("local_userId", "");
        if (StringUtils.isEmpty(localUserId)) {
            OkGo.<String>get(WebRTCUrls.getUserIdUrl()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String userId = "";
                    try {
                        LogU.i(TAG, "onSuccess");
                        // Parsing into JSONObject first makes a non-JSON body throw here and reach
                        // the catch block, which reports failure instead of passing bad input to
                        // Gson.
                        JSONObject jsonObject = new JSONObject(response.body());
                        String params = jsonObject.toString();
                        UserBean bean = GsonUtils.fromJson(params, UserBean.class);
                        if (bean != null && bean.getCode() == 0) {
                            if (bean.getData() != null) {
                                userId = bean.getData().getUserid();
                                LogU.i(TAG, "crateUserId userId=" + userId);
                                // The new id is cached and set on CurrentUser before the room
                                // request, because createNewRoom reads the user id from
                                // CurrentUser.
                                SPUtils.getInstance().put("local_userId", userId);
                                CurrentUser.getInstance().setUserId(userId);
                                createNewRoom(mShareUrlCall);
                            } else {
                                onFailed(mShareUrlCall);
                            }
                        } else {
                            onFailed(mShareUrlCall);
                        }

                    } catch (Exception e) {
                        LogU.i(TAG, "crateUserId userId=" + e.toString());
                        onFailed(mShareUrlCall);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    String params = response.body();
                    onFailed(mShareUrlCall);
                    LogU.i(TAG, "onError=" + params);
                }
            });
        } else {
            CurrentUser.getInstance().setUserId(localUserId);
            createNewRoom(mShareUrlCall);
        }
    }

    /**
     * Requests a room for the current user, sending the app version name and user id as query
     * parameters. On a zero code with data, the share link is the H5 share host plus "?room_id="
     * and the room id.
     */
    private void createNewRoom(IShareUrlCallback mShareUrlCall) {
        OkGo.<String>get(WebRTCUrls.getRoomIdUrl()).
                params("appVersion", AppUtils.getAppVersionName()).
                params("userId", CurrentUser.getInstance().getUserId()).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String roomId = "";
                            JSONObject jsonObject = new JSONObject(response.body());
                            String params = jsonObject.toString();
                            RoomInfo roomInfo = GsonUtils.fromJson(params, RoomInfo.class);
                            LogU.i(TAG, "createRoomId " + " roomId  params=" + params);
                            if (roomInfo != null && roomInfo.getCode() == 0) {
                                if (roomInfo.getData() != null) {
                                    roomId = roomInfo.getData().getRoomid();
                                    LogU.i(TAG, "createRoomId " + " roomId=" + roomId);
                                    // The room id is stored in CurrentUser and under
                                    // "local_roomid" only inside this branch, so it is saved only
                                    // when a callback was supplied.
                                    if (mShareUrlCall != null) {
                                        String shareUrl = WebRTCUrls.getH5ShareHost() + "?room_id=" + roomId;
                                        mShareUrlCall.onSuccess(shareUrl);
                                        LogU.i(TAG, "createRoomId " + " roomId  success=" + shareUrl);
                                        CurrentUser.getInstance().setRoomId(roomId);
                                        SPUtils.getInstance().put("local_roomid", roomId);
                                    } else {
                                        LogU.i(TAG, "createRoomId " + " mShareUrlCall null");
                                    }
                                } else {
                                    LogU.i(TAG, "createRoomId " + " roomInfo.getData null");
                                    onFailed(mShareUrlCall);
                                }
                            } else {
                                LogU.i(TAG, "createRoomId " + " roomInfo null");
                                onFailed(mShareUrlCall);
                            }
                        } catch (Exception e) {
                            LogU.i(TAG, "createRoomId Exception=" + e.toString());
                            onFailed(mShareUrlCall);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogU.i(TAG, "createRoomId onError=" + response.body());
                        onFailed(mShareUrlCall);
                    }
                });
    }

    /**
     * Receives the result of startShare: the full share URL on success, or a reason string on
     * failure; this helper always passes an empty reason.
     */
    public interface IShareUrlCallback {
        void onSuccess(String shareUrl);

        void onFail(String rason);
    }


}

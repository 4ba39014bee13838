/*
 * Makes the signed HTTP calls behind DouyinLiveApi: create a room, close a room and read the
 * current user's profile. The create and close methods first report a click event, then build
 * their parameters and call sendSignedRequest. That method adds bearer-token headers, common
 * device and app parameters and security-feature headers, then sends the request through
 * NetworkClient. The JSON reply is mapped onto a response model, and an empty reply or unparsable
 * JSON yields null. The single instance shares its configuration fields, which setConfig fills
 * once AppLog reports an install ID, and its event reporter, which DouyinLiveApi.init sets.
 */
package com.bytedance.android.openlive.broadcast;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.android.dy.saas.auth.DouyinAuthManager;
import com.bytedance.android.openlive.broadcast.event.EventReporter;
import com.bytedance.android.openlive.broadcast.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.model.CamType;
import com.bytedance.android.openlive.broadcast.model.EndLiveResp;
import com.bytedance.android.openlive.broadcast.model.LiveAngle;
import com.bytedance.android.openlive.broadcast.model.StartLiveResp;
import com.bytedance.android.openlive.network.NetworkClient;
import com.bytedance.applog.AppLog;
import com.bytedance.mobsec.metasec.ml.AwoMSManager;
import com.bytedance.mobsec.metasec.ml.AwoMSManagerUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LiveApiClient {
    private static final String BASE_URL = "https://webcast-open.douyin.com";
    private static final String CREATE_ROOM_PATH = "/webcast/openapi/lightweight_room/create/";
    private static final String CLOSE_ROOM_PATH = "/webcast/openapi/lightweight_room/close/";
    private static final String USER_INFO_PATH = "/webcast/openapi/user/me/";

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely the first time getInstance
     * touches this class.
     */
    private static final class SingletonHolder {
        private static final LiveApiClient INSTANCE = new LiveApiClient();
    }

    public static LiveApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * These fields are filled by setConfig and sent with every signed request; until then they
     * keep Java defaults, 0 or null.
     */
    private long appId;
    private long webcastAppId;
    private String installId;
    private long versionCode;
    private String sdkId;
    private String clientKey;
    /**
     * Set by DouyinLiveApi.init and called directly by the report helpers and by the
     * security-manager fallback in sendSignedRequest.
     */
    EventReporter eventReporter;

    public EventReporter getEventReporter() {
        return eventReporter;
    }

    public void setEventReporter(EventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }

    /**
     * Overwrites all six fields together on each call; it is called again whenever AppLog reports
     * an install ID.
     */
    public void setConfig(String installId, long versionCode, long webcastAppId, String clientKey, long appId, String sdkId) {

        this.installId = installId;
        this.versionCode = versionCode;
        this.webcastAppId = webcastAppId;
        this.clientKey = clientKey;
        this.appId = appId;
        this.sdkId = sdkId;
    }

    /**
     * Returns the raw reply string from NetworkClient, or a locally built unauthorized JSON when
     * no token is stored. The given map is modified in place with the common parameters.
     */
    private String sendSignedRequest(boolean isPost, String url, HashMap<String, String> param) {
        if(DouyinAuthManager.INSTANCE.fetchToken()==null){
            // No request is sent without a token. Callers parse this synthetic reply, so they get
            // a response with status_code USER_UNAUTHORIZED rather than null.
            return unauthorizedResponse();
        }
        // Headers carry "Bearer " plus the access token, the client key and the open ID;
        // toHeaderMap drops any of these that are empty.
        HashMap<String, String> headers = RequestHeaders.builder().setAuthorization("Bearer " + DouyinAuthManager.INSTANCE.fetchToken().getAccessToken()).setClientKey(this.clientKey)
                .setOpenId(DouyinAuthManager.INSTANCE.fetchToken().getOpenId()).build().toHeaderMap();

        if (param==null){
            // fetchAccountInfo passes null, so a fresh map is created to hold the common
            // parameters.
            param = new HashMap<>();
        }
        // These common parameters replace any caller entries that use the same keys.
        param.put("webcast_app_id", String.valueOf(this.webcastAppId));
        param.put("version_code", String.valueOf(this.versionCode));
        param.put("webcast_sdk_version", "10003");
        param.put("bd_did", AppLog.getDid());
        param.put("aid", String.valueOf(this.appId));
        param.put("iid", this.installId);
        param.put("device_type", Build.MODEL);
        param.put("device_platform", "android");

        StringBuilder paramBuilder = new StringBuilder();
        // Values are URL encoded when appended, and HashMap order is not fixed, so the query
        // order may vary between calls.
        for(Map.Entry<String ,String> item:param.entrySet()){
            paramBuilder.append("&");
            paramBuilder.append(item.getKey());
            paramBuilder.append("=");
            paramBuilder.append(Uri.encode(item.getValue()));
        }
        // the leading "&" becomes the start of the query string
        if(paramBuilder.length()>0){
            paramBuilder.replace(0,1,"?");
        }
        // For example, with entries aid=1 and iid=x the url gains "?aid=1&iid=x", though the order
        // may differ. The map is never empty at this point, so a query is always appended.
        String urlWithParams = url + paramBuilder;

        AwoMSManager msManager = AwoMSManagerUtils.get(sdkId);
        if (msManager != null) {
            // The feature hash is computed over urlWithParams, the same string passed to
            // NetworkClient below. Its entries are merged over the auth headers and replace any
            // with the same names.
            Map<String, String> msDataMap = msManager.getFeatureHash(urlWithParams, new byte[]{});
            headers.putAll(msDataMap);
            msManager.report("sendTinyBroadcastRequest");
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("live_type", "video_live");
            bundle.putString("aid", String.valueOf(appId));
            bundle.putString("bd_did", AppLog.getDid());
            bundle.putString("webcast_app_id", String.valueOf(webcastAppId));
            bundle.putString("device_type",Build.MODEL);
            bundle.putString("bd_did",AppLog.getDid());
            eventReporter.report("tobsdk_livesdk_live_msmanager_init_error", bundle);

        }
        return NetworkClient.getInstance().request(isPost, urlWithParams, param, headers);
    }

    /**
     * resp may be null, in which case only the fixed shoot_way and live_type fields are sent.
     */
    private void reportStartFailure(StartLiveResp resp) {
        Bundle bundle = new Bundle();
        bundle.putString("shoot_way", "direct_shoot");
        bundle.putString("live_type", "video_live");
        if (resp != null) {
            bundle.putString("error_code", String.valueOf(resp.statusCode));
            bundle.putString("message", String.valueOf(resp.prompts));
        }
        eventReporter.report("tobsdk_livesdk_live_take_failure", bundle);
    }

    /**
     * A null or non-CAM camType is recorded as "app", and the angle goes through angleToString, so
     * a null angle is recorded as "vlog".
     */
    private void reportStartClick(LiveAngle angle, CamType camType) {
        Bundle bundle = new Bundle();
        bundle.putString("shoot_way", "direct_shoot");
        bundle.putString("event_type", "click");
        bundle.putString("live_type", "video_live");
        String angleStr = angleToString(angle);
        bundle.putString("steaming_method", camType == CamType.CAM ? "cam" : "app");
        bundle.putString("live_mode", angleStr);
        bundle.putString("_param_live_platform", "live");
        eventReporter.report("tobsdk_livesdk_live_action", bundle);
    }

    private void reportEndClick(String openRoomId) {
        Bundle bundle = new Bundle();
        bundle.putString("live_type", "video_live");
        bundle.putString("room_id", openRoomId);
        eventReporter.report("tobsdk_livesdk_live_overclick", bundle);
    }

    /**
     * Builds {status_code: USER_UNAUTHORIZED, data: {prompts: ...}} so the callers' parsers read
     * it like a server reply. If a put throws, the exception is only printed and whatever was
     * already added is returned.
     */
    private String unauthorizedResponse(){
        JSONObject res = new JSONObject();
        try {
            res.put("status_code", ResponseCode.USER_UNAUTHORIZED);
            JSONObject data = new JSONObject();
            data.put("prompts", "未授权");
            res.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }

    public EndLiveResp closeRoom(String openRoomId) {
        // The click event is reported before the request, so it is logged even when the request
        // then fails or is unauthorized.
        reportEndClick(openRoomId);
        HashMap<String, String> param = new HashMap<>();
        param.put("open_room_id", openRoomId);

        String path = BASE_URL + CLOSE_ROOM_PATH;
        String resultStr = sendSignedRequest(true, path, param);
        // An empty or null reply yields null. A reply without a data object still returns
        // statusCode, with prompts left unset.
        if (TextUtils.isEmpty(resultStr)) {
            return null;
        }
        try {
            JSONObject resJson = new JSONObject(resultStr);
            EndLiveResp res = new EndLiveResp();
            res.statusCode = resJson.optInt("status_code");
            JSONObject dataJson = resJson.optJSONObject("data");
            if (dataJson != null) {
                res.prompts = dataJson.optString("prompts");
            }
            return res;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * ANGLE_180 and ANGLE_360 map to "180" and "360". Any other value, including STANDARD and
     * null, maps to "vlog".
     */
    private String angleToString(LiveAngle angle) {
        String degreeStr;
        if (angle == LiveAngle.ANGLE_180) {
            degreeStr = "180";
        } else if (angle == LiveAngle.ANGLE_360) {
            degreeStr = "360";
        } else {
            degreeStr = "vlog";
        }
        return degreeStr;
    }

    public StartLiveResp createRoom(LiveAngle angle, CamType camType) {
        reportStartClick(angle, camType);
        HashMap<String, String> param = new HashMap<>();
        // viewing_angle is left out only for STANDARD. A null angle fails this equality test too,
        // so it sends "vlog".
        if (angle != LiveAngle.STANDARD) {
            param.put("viewing_angle", angleToString(angle));
        }

        String path = BASE_URL + CREATE_ROOM_PATH;
        String resultStr = sendSignedRequest(true, path, param);
        if (TextUtils.isEmpty(resultStr)) {
            return null;
        }
        try {
            JSONObject resJson = new JSONObject(resultStr);
            StartLiveResp res = new StartLiveResp();
            res.statusCode = resJson.optInt("status_code");
            JSONObject dataJson = resJson.optJSONObject("data");
            if (dataJson != null) {
                res.openRoomId = dataJson.optString("open_room_id");
                res.rtmpPushUrl = dataJson.optString("rtmp_push_url");
                res.prompts = dataJson.optString("prompts");
            }
            // Failure is reported whenever the data object or the push URL is missing, whatever
            // status_code says, and the response is still returned to the caller.
            if (dataJson == null || TextUtils.isEmpty(res.rtmpPushUrl)) {
                reportStartFailure(res);
            }
            return res;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Sends a GET with only the common parameters. Each avatar size takes the first entry of its
     * url_list, and a missing object or an empty list leaves that field unset.
     */
    public AccountInfoResp fetchAccountInfo() {
        HashMap<String, String> param = null;

        String path = BASE_URL + USER_INFO_PATH;
        String resultStr = sendSignedRequest(false, path, param);
        if (TextUtils.isEmpty(resultStr)) {
            return null;
        }
        try {
            JSONObject resJson = new JSONObject(resultStr);
            AccountInfoResp res = new AccountInfoResp();
            res.statusCode = resJson.optInt("status_code");
            JSONObject dataJson = resJson.optJSONObject("data");
            if (dataJson != null) {
                res.prompts = dataJson.optString("prompts");
                res.nickName = dataJson.optString("nickname");

                JSONObject avatar_thumb = dataJson.optJSONObject("avatar_thumb");
                JSONArray url_list;
                if (avatar_thumb != null) {
                    url_list = avatar_thumb.optJSONArray("url_list");
                    if (url_list != null && url_list.length() > 0) {
                        res.avatarThumb = url_list.get(0).toString();
                    }
                }
                JSONObject avatar_medium = dataJson.optJSONObject("avatar_medium");
                if (avatar_medium != null) {
                    url_list = avatar_medium.optJSONArray("url_list");
                    if (url_list != null && url_list.length() > 0) {
                        res.avatarMedium = url_list.get(0).toString();
                    }
                }

                JSONObject avatar_large = dataJson.optJSONObject("avatar_large");
                if (avatar_large != null) {
                    url_list = avatar_large.optJSONArray("url_list");
                    if (url_list != null && url_list.length() > 0) {
                        res.avatarLarge = url_list.get(0).toString();
                    }
                }
            }
            return res;
        } catch (JSONException e) {
            return null;
        }
    }
}

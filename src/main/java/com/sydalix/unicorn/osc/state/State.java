/*
 * Polls camera status. getRequestCommand builds a GET command whose response returns to
 * handleResponse. handleResponse parses the JSON and copies each field into one shared StateItem.
 * For the fields that raise an ICameraEventCallBack event, it fires the event only when the value
 * differs from the one stored by the previous response; temperature is the exception. After
 * parsing, the command's own callback, if set, receives that same StateItem. Each request takes a
 * fresh session id from a counter that cycles within a fixed range. Events are dropped until
 * setEventCallBack supplies a listener.
 */
package com.sydalix.unicorn.osc.state;

import com.sydalix.bean.StateItem;
import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.camera.KDEvent;
import com.sydalix.unicorn.adapter.UnicornAdapter;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;
import com.sydalix.unicorn.cmdengin.Request;
import com.sydalix.unicorn.cmdengin.Session;
import com.sydalix.unicorn.http.PresetHttpHeader;
import com.sydalix.unicorn.http.receiver.SimpleMsgResponseReceiver;
import com.sydalix.unicorn.osc.SessionID;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class State implements IResponseProcessor, SessionID {
    // 请求的相关配置
    private final String API = "/osc/state";
    /**
     * Session ids cycle between these bounds. The counter is incremented before use and reset to
     * the start on reaching the end, so ids run from 0x1001 up to 0x1FFF and then wrap to 0x1000.
     */
    private short START_STATE_GET_SESSION_ID = 0x1000;
    private short END_STATE_GET_SESSION_ID = 0x2000;
    /**
     * Holds the last id handed out, so the first request gets 0x1001 because getCurSessionId
     * increments first.
     */
    private short mCurSetSessionId = START_STATE_GET_SESSION_ID; // 当前已设置的sessionId
    /**
     * Overwritten on every parsed response; an absent key yields an empty string.
     */
    private String fingerprint;
    /**
     * A single instance mutated in place by every response, so references returned by getStateItem
     * or passed to callbacks see later updates.
     */
    private StateItem mStateItem = new StateItem();
    private ICameraEventCallBack mCameraEventCallBack = null;

    /**
     * 获取 State 的请求
     */
    public Command getRequestCommand() {
        // Every call consumes a new session id from the cycling counter and registers this object
        // as the response processor.
        Command cmd = new Command(getRequest(), this);
        cmd.setHttpResponseReceiver(new SimpleMsgResponseReceiver(cmd));
        cmd.setSession(new Session(getCurSessionId(), Session.STATE_START_AND_END, Session.TYPE_MSG));
        return cmd;
    }

    /**
     * 构建请求
     *
     * @return request
     */
    private Request getRequest() {
        // The body is empty because state is fetched with a plain GET that uses the shared message
        // header.
        Request request = new Request(API, "");
        request.setMethod("GET");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        return request;
    }

    public void setEventCallBack(ICameraEventCallBack mCameraEventCallBack) {
        this.mCameraEventCallBack = mCameraEventCallBack;
    }

    /**
     * Returns the live object, not a snapshot; its fields change whenever a later response is
     * handled.
     */
    public StateItem getStateItem() {
        return mStateItem;
    }

    /**
     * 处理 state 的请求回应
     */
    @Override
    public boolean handleResponse(Object response, Command command) {
        // Only String and ByteBuffer responses are parsed. Any other type, or null, skips parsing
        // and the command callback, yet true is still returned.
        String responseStr = null;
        if (response instanceof String) {
            responseStr = (String) response;
        } else if (response instanceof ByteBuffer) {
            // Decoding reads from the buffer's position to its limit and advances the position, so
            // the same buffer yields nothing if decoded again without rewinding.
            responseStr = Charset.
                    forName("utf-8").decode((ByteBuffer) response).toString();
        }

        if (responseStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                fingerprint = jsonObject.optString("fingerprint");
                JSONObject stateJsonObject = jsonObject.optJSONObject("state");
                if (stateJsonObject != null) {
                    // The camera reports a fraction, so 0.5 becomes 50. A missing key makes
                    // optDouble return NaN, which casts to 0.
                    int batteryLevel = (int) (stateJsonObject.optDouble("batteryLevel") * 100);
                    if (batteryLevel != mStateItem.batteryRemainCapacity) {
                        mStateItem.batteryRemainCapacity = batteryLevel;
                        eventNotify(KDEvent.EVENT_BATTERY_ELETRIC_CHANGED, mStateItem.batteryRemainCapacity);
                    }
                    mStateItem.storageChanged = stateJsonObject.optBoolean("storageChanged");
                    mStateItem.storageUri = stateJsonObject.optString("storageUri");
                    mStateItem.curDelayTime = stateJsonObject.optInt("_curDelayTime");
                    boolean isShooting = stateJsonObject.optBoolean("_isShooting");
                    // The event is sent before the stored flag is updated, so a listener reading
                    // getStateItem during it still sees the old shooting state.
                    if (isShooting != mStateItem.isShooting) {
                        eventNotify(KDEvent.EVENT_SHOOTING_CHANGED, isShooting);
                    }
                    mStateItem.isShooting = isShooting;
                    // A missing key defaults to true, so an absent value is treated as connected.
                    boolean networkAvailable = stateJsonObject.optBoolean("_networkAvailable", true);
                    if (networkAvailable != mStateItem.networkAvailable) {
                        if (networkAvailable) {
                            eventNotify(KDEvent.EVENT_NETWORK_CABLE_INSERT, true);
                        } else {
                            eventNotify(KDEvent.EVENT_NETWORK_CABLE_REMOVE, false);
                        }
                        mStateItem.networkAvailable = networkAvailable;
                    }
                    String storagemode = stateJsonObject.optString("_storageMode");
                    // In sd_card mode a missing _SDCardAvailable reads as false and can raise a
                    // removal event. In other modes the flag is compared only when the key is
                    // present; otherwise it is forced to true without any event.
                    if (storagemode != null && storagemode.equals("sd_card")) {
                        boolean sd_card_available = stateJsonObject.optBoolean("_SDCardAvailable");
                        // The SD card events carry mTimeLapseCount, which here still holds the
                        // previous response's count because that count is updated further down.
                        if (mStateItem.existSDCard != sd_card_available) {
                            mStateItem.existSDCard = sd_card_available;
                            if (mStateItem.existSDCard) {
                                eventNotify(KDEvent.EVENT_SDCARD_INSERT, mStateItem.mTimeLapseCount);
                            } else {
                                eventNotify(KDEvent.EVENT_SDCARD_REMOVED, mStateItem.mTimeLapseCount);
                            }
                        }
                    } else {
                        if (stateJsonObject.has("_SDCardAvailable")) {
                            boolean sd_card_available = stateJsonObject.optBoolean("_SDCardAvailable");
                            if (mStateItem.existSDCard != sd_card_available) {
                                mStateItem.existSDCard = sd_card_available;
                                if (mStateItem.existSDCard) {
                                    eventNotify(KDEvent.EVENT_SDCARD_INSERT, mStateItem.mTimeLapseCount);
                                } else {
                                    eventNotify(KDEvent.EVENT_SDCARD_REMOVED, mStateItem.mTimeLapseCount);
                                }
                            }
                        } else {
                            mStateItem.existSDCard = true;
                        }
                    }
                    // Unlike the other fields, temperature fires an event on every response that
                    // contains it, changed or not.
                    if (stateJsonObject.has("_temperature")) {
                        mStateItem.temperature = stateJsonObject.optInt("_temperature");
                        eventNotify(KDEvent.EVENT_TEMPERATURE, mStateItem.temperature);
                    }
                    String captureMode = stateJsonObject.optString("_captureMode");
                    // Both calls map the same string, so the comparison and the stored mode use
                    // the same value.
                    if (UnicornAdapter.getCameraModeByValue(captureMode) != mStateItem.captureMode) {
                        mStateItem.captureMode = UnicornAdapter.getCameraModeByValue(captureMode);
                        eventNotify(KDEvent.EVENT_CAPTURE_MODE, mStateItem.captureMode);
                    }

                    int timeLapseCount = stateJsonObject.optInt("_timeLapseCount");
                    // Any change fires a completion event with the new count, and moving to
                    // exactly 1 fires a start event first. For example, 0 to 1 yields start then
                    // completed(1), 1 to 2 yields only completed(2), and a drop from 5 to 0 still
                    // fires completed(0).
                    if (timeLapseCount != mStateItem.mTimeLapseCount) {
                        mStateItem.mTimeLapseCount = timeLapseCount;
                        if (timeLapseCount == 1) {
                            eventNotify(KDEvent.EVENT_CAPTURE_START, 1);
                        }
                        eventNotify(KDEvent.EVENT_CAPTURE_COMPLETED, mStateItem.mTimeLapseCount);
                    }
                    int hdrCount = stateJsonObject.optInt("_superHdrCount");
                    if (hdrCount != mStateItem.mHdrPhotoCount) {
                        mStateItem.mHdrPhotoCount = hdrCount;
                        eventNotify(KDEvent.EVENT_HDR_COMPLETED, mStateItem.mHdrPhotoCount);
                    }
                    double sdcard_total_memery = stateJsonObject.optDouble("_sdcardTotalMemery");
                    boolean batteryCharging = stateJsonObject.optBoolean("_batteryCharging", false);
                    if (mStateItem.batteryCharging != batteryCharging) {
                        mStateItem.batteryCharging = batteryCharging;
                        eventNotify(KDEvent.EVENT_BATTERY_CHARGING, mStateItem.batteryCharging);
                    }
                    // Missing capacity keys give NaN from optDouble, and NaN never equals itself,
                    // so a response that omits them fires these events every time.
                    if (mStateItem.sdcardTotalCapacity != sdcard_total_memery) {
                        mStateItem.sdcardTotalCapacity = sdcard_total_memery;
                        eventNotify(KDEvent.EVENT_SDCARD_TOTAL_CAPACITY, mStateItem.sdcardTotalCapacity);
                    }
                    double sdcard_available_memery = stateJsonObject.optDouble("_sdcardAvailableMemery");
                    if (sdcard_available_memery != mStateItem.sdcardRemainCapacity) {
                        mStateItem.sdcardRemainCapacity = sdcard_available_memery;
                        eventNotify(KDEvent.EVENT_SDCARD_REMAIN_CAPACITY, mStateItem.sdcardRemainCapacity);
                    }
                    int recordingTime = stateJsonObject.optInt("_recordingKeepTime");
                    // The recording time event fires only while shooting in capture mode 8 and
                    // only when the time moved. The value is stored unconditionally afterwards so
                    // the next comparison uses the latest reading.
                    if (mStateItem.isShooting && mStateItem.captureMode == 8
                            && recordingTime != mStateItem.RecordingKeepTime) {
                        eventNotify(KDEvent.EVENT_RECORD_TIME, recordingTime);
                    }
                    mStateItem.RecordingKeepTime = recordingTime;

                    // An absent key gives an empty string, so mLive180Pro is true only for the
                    // exact value 180live.
                    String liveProMode = stateJsonObject.optString("_liveProMode");
                    if (liveProMode != null && liveProMode.equals("180live")) {
                        mStateItem.mLive180Pro = true;
                    } else {
                        mStateItem.mLive180Pro = false;
                    }

                    boolean mHdmiIn = stateJsonObject.optBoolean("_hdmiIn", false);
                    if (mHdmiIn != mStateItem.mHdmiIn) {
                        mStateItem.mHdmiIn = mHdmiIn;
                        // Different event ids are used for the true and false transitions.
                        eventNotify(mHdmiIn ? 32 : 33, mStateItem.mHdmiIn);
                    }
                    // This is separate from batteryRemainCapacity: optInt truncates the raw value,
                    // so a fractional level such as 0.5 stores 0 here.
                    int batterylv = stateJsonObject.optInt("batteryLevel", 0);
                    mStateItem.batteryLevel = batterylv;

                    // These two fields are overwritten only when present, so earlier values
                    // persist through responses that omit them.
                    if (stateJsonObject.has("_batteryPresent")) {
                        mStateItem.batteryPresent = stateJsonObject.optBoolean("_batteryPresent");
                    }
                    if (stateJsonObject.has("_batteryMode")) {
                        mStateItem.batteryMode = stateJsonObject.optInt("_batteryMode");
                    }
                }
                // 在获取sate项中，不处理time_stamp项
                if (command.getCommandCallBack() != null) {
                    command.getCommandCallBack().onResult(0, 0.0F, mStateItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Always returns true, whether parsing succeeded, failed or was skipped.
        return true;
    }

    private void eventNotify(int eventId, Object msg) {
        if (mCameraEventCallBack != null) {
            mCameraEventCallBack.eventNotify(eventId, msg);
        }
    }

    /**
     * Increments first, then wraps. From 0x1FFE it returns 0x1FFF; the next call reaches 0x2000,
     * which is reset, so 0x1000 is returned.
     */
    private short getCurSessionId() {
        mCurSetSessionId++;
        if (mCurSetSessionId >= END_STATE_GET_SESSION_ID) {
            mCurSetSessionId = START_STATE_GET_SESSION_ID;
        }
        return mCurSetSessionId;
    }
}

package com.sydalix.unicorn.osc.action;

import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;
import com.sydalix.unicorn.cmdengin.Request;
import com.sydalix.unicorn.cmdengin.Session;
import com.sydalix.unicorn.http.PresetHttpHeader;
import com.sydalix.unicorn.http.receiver.SimpleMsgResponseReceiver;
import com.sydalix.unicorn.osc.SessionID;
import com.sydalix.unicorn.osc.file.response.ListFileResponse;
import com.sydalix.unicorn.osc.response.ExecuteResponseProcessor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Camera actions sent as OSC execute commands:
 * {"name":"camera.takePicture","parameters":{}}.
 * Capture results ({"fileUrl":..} or {"fileUrls":[..]}) are turned into FileEntity lists.
 */
public class Action implements SessionID {

    private static final String API = "/osc/commands/execute";
    private static final long CAPTURE_TIME_OUT = 60000;

    private short mCurSessionId = START_ACTION_SESSION_ID;

    /**
     * @param object optional extra parameters (a Map) for the picture, or null
     */
    public Command takePicture(Object object) {
        Map<String, Object> parameters = new HashMap<>();
        if (object instanceof Map) {
            parameters.putAll((Map<String, Object>) object);
        }
        Command command = wrapCommand("camera.takePicture", parameters,
                new ExecuteResponseProcessor(new ListFileResponse()));
        command.getSession().setTimeout(CAPTURE_TIME_OUT);
        return command;
    }

    public Command startCapture() {
        return wrapCommand("camera.startCapture", new HashMap<>(), new ExecuteResponseProcessor(null));
    }

    public Command stopCapture() {
        Command command = wrapCommand("camera.stopCapture", new HashMap<>(),
                new ExecuteResponseProcessor(new ListFileResponse()));
        command.getSession().setTimeout(CAPTURE_TIME_OUT);
        return command;
    }

    public Command startLive() {
        return wrapCommand("camera._startLive", new HashMap<>(), new ExecuteResponseProcessor(null));
    }

    public Command stopLive() {
        return wrapCommand("camera._stopLive", new HashMap<>(), new ExecuteResponseProcessor(null));
    }

    public Command handShake() {
        return wrapCommand("camera._handShake", new HashMap<>(), new ExecuteResponseProcessor(null));
    }

    public Command imuCalibrate() {
        Command command = wrapCommand("camera._imuCalibrate", new HashMap<>(),
                new ExecuteResponseProcessor(null));
        command.getSession().setTimeout(CAPTURE_TIME_OUT);
        return command;
    }

    /**
     * @param wifiMode "ap" or "sta"
     */
    public Command changeWifiMode(String wifiMode) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("_wifiMode", wifiMode);
        return wrapCommand("camera._changeWifiMode", parameters, new ExecuteResponseProcessor(null));
    }

    public Command enterSTAMode(String ssid, String password) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("_ssid", ssid);
        parameters.put("_password", password);
        return wrapCommand("camera._enterStaMode", parameters, new ExecuteResponseProcessor(null));
    }

    private Command wrapCommand(String name, Map<String, Object> parameters, IResponseProcessor processor) {
        Map<String, Object> root = new HashMap<>();
        root.put("name", name);
        root.put("parameters", parameters);
        Request request = new Request(API, new JSONObject(root).toString());
        request.setMethod("POST");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        Command command = new Command(request, processor);
        command.setHttpResponseReceiver(new SimpleMsgResponseReceiver(command));
        command.setSession(new Session(getCurSessionId(), Session.STATE_START_AND_END, Session.TYPE_MSG));
        return command;
    }

    private short getCurSessionId() {
        mCurSessionId += 0x1;
        if (mCurSessionId >= END_ACTION_SESSION_ID) {
            mCurSessionId = (short) (START_ACTION_SESSION_ID + 1);
        }
        return mCurSessionId;
    }
}

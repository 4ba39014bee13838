/*
 * Builds Command objects for camera settings requests, each a POST of
 * {"name":...,"parameters":...} to the execute endpoint. Each command is paired with an
 * ExecuteResponseProcessor and a SimpleMsgResponseReceiver and tagged with a fresh Session id. Set
 * requests take ids from 0x5000..0x57FF, and getOptions and enterPlaybackNet take them from
 * 0x5800..0x5FFF, each cycling within its range. The counters are plain fields of each instance,
 * so ids are distinct only among commands from one Option. The methods return the Command without
 * sending it.
 */
package com.sydalix.unicorn.osc.setting;

import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;
import com.sydalix.unicorn.cmdengin.Session;
import com.sydalix.unicorn.http.receiver.SimpleMsgResponseReceiver;
import com.sydalix.unicorn.osc.SessionID;
import com.sydalix.unicorn.osc.response.ExecuteResponseProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 相机设置参数
 * <p>
 * {"name": "camera.setOptions","parameters": {"options": {"clientVersion": 2}}}
 * <p>
 * {"name": "camera.getOptions","parameters":{"optionNames": ["sleepDelay","shutterVolume"]}}
 * <p>
 * {"options":{"shutterVolume":80,"sleepDelay":600}}
 */

public class Option implements SessionID, IResponseProcessor {
    private String TAG = Option.class.getSimpleName();
    /**
     * Every request posts to this one path, and the command name travels in the body.
     */
    private String API = "/osc/commands/execute";

    /**
     * The set range ends where the get range starts, so set and get ids never coincide; both
     * bounds fit in a short.
     */
    private short START_SET_SESSION_ID = 0x5000;
    private short END_SET_SESSION_ID = 0x5800;
    private short mCurSetSessionId = START_SET_SESSION_ID;

    private short START_GET_SESSION_ID = 0x5800;
    private short END_GET_SESSION_ID = 0x6000;
    private short mCurGetSessionId = START_GET_SESSION_ID;

    /**
     * 设置option
     * 返回{"results":{},"state":"done"}
     */
    public Command setOption(Map<String, Object> optionsMap) {
        // Produces {"name":"camera.setOptions","parameters":{"options":optionsMap}}, with
        // optionsMap keys taken from OptionKey.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("name", "camera.setOptions");
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("options", optionsMap);
        requestMap.put("parameters", parameterMap);

        JSONObject request = new JSONObject(requestMap);

        com.sydalix.unicorn.cmdengin.Request req = new com.sydalix.unicorn.cmdengin.Request(API, request.toString());
        req.setMethod("POST");

        // Wrapping this class sends done results to handleResponse below, which forwards them to
        // the callback unchanged.
        IResponseProcessor responseProcessor = new ExecuteResponseProcessor(this);
        Command command = new Command(req, responseProcessor);

        SimpleMsgResponseReceiver responseReceiver = new SimpleMsgResponseReceiver(command);
        command.setHttpResponseReceiver(responseReceiver);

        Session session = new Session(getCurSetSessionId(), Session.STATE_START_AND_END, Session.TYPE_MSG);
        command.setSession(session);

        return command;
    }

    /**
     * 获取option
     * 返回{"results":{"options":{"clientVersion":2}},"state":"done"}
     */
    public Command getOption(String... optionNames) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("name", "camera.getOptions");
        Map<String, Object> parameterMap = new HashMap<>();
        List<String> nameList = new ArrayList<>();
        // Calling with no names sends an empty optionNames list.
        for (int i = 0; i < optionNames.length; i++) {
            nameList.add(optionNames[i]);
        }
        parameterMap.put("optionNames", nameList);
        requestMap.put("parameters", parameterMap);
        JSONObject request = new JSONObject(requestMap);

        com.sydalix.unicorn.cmdengin.Request req = new com.sydalix.unicorn.cmdengin.Request(API, request.toString());
        req.setMethod("POST");

        // GetOptionsResponse splits the done results into one callback per option, plus one for
        // the support lists.
        IResponseProcessor responseProcessor = new ExecuteResponseProcessor(new GetOptionsResponse());
        Command command = new Command(req, responseProcessor);

        SimpleMsgResponseReceiver responseReceiver = new SimpleMsgResponseReceiver(command);
        command.setHttpResponseReceiver(responseReceiver);

        Session session = new Session(getCurGetSessionId(), Session.STATE_START_AND_END, Session.TYPE_MSG);
        command.setSession(session);

        return command;
    }

    public Command enterPlaybackNet() {
        // Sends an empty parameters object.
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("name", "camera._enterPlaybackNet");
        requestMap.put("parameters", new HashMap<String, String>());
        JSONObject request = new JSONObject(requestMap);

        com.sydalix.unicorn.cmdengin.Request req = new com.sydalix.unicorn.cmdengin.Request(API, request.toString());
        req.setMethod("POST");

        // No sub-processor, so a done reply hands its results object to the callback directly.
        IResponseProcessor responseProcessor = new ExecuteResponseProcessor(null);
        Command command = new Command(req, responseProcessor);

        SimpleMsgResponseReceiver responseReceiver = new SimpleMsgResponseReceiver(command);
        command.setHttpResponseReceiver(responseReceiver);

        // Draws its id from the get range; there is no separate range for this command.
        Session session = new Session(getCurGetSessionId(), Session.STATE_START_AND_END, Session.TYPE_MSG);
        command.setSession(session);

        return command;
    }

    public Command setGps(double lat, double lng) {
        // Becomes a setOptions call with options {"gpsInfo":{"lat":lat,"lng":lng}}.
        Map<String, Object> gpsMap = new HashMap<>();
        gpsMap.put("lat", lat);
        gpsMap.put("lng", lng);
        JSONObject gpsJson = new JSONObject(gpsMap);
        Map<String, Object> optionsMap = new HashMap<>();
        optionsMap.put(OptionKey.GPS_INFO, gpsJson);
        return setOption(optionsMap);
    }

    @Override
    public boolean handleResponse(Object response, Command command) {
        // Passes the results object on with code 0 and progress 0. A null command or callback is
        // skipped.
        if (command != null) {
            if (command.getCommandCallBack() != null)
                command.getCommandCallBack().onResult(0, 0, response);
        }
        return false;
    }

    /**
     * Increments before returning, so the first id is 0x5001. When it reaches 0x5800 it wraps and
     * returns 0x5000, giving …0x57FE, 0x57FF, 0x5000, 0x5001.
     */
    private short getCurSetSessionId() {
        mCurSetSessionId += 0x1;
        if (mCurSetSessionId >= END_SET_SESSION_ID)
            mCurSetSessionId = START_SET_SESSION_ID;
        return mCurSetSessionId;
    }

    /**
     * Same scheme on 0x5800..0x5FFF: the first id is 0x5801, and after 0x5FFF it returns 0x5800.
     */
    private short getCurGetSessionId() {
        mCurGetSessionId += 0x1;
        if (mCurGetSessionId >= END_GET_SESSION_ID)
            mCurGetSessionId = START_GET_SESSION_ID;
        return mCurGetSessionId;
    }
}

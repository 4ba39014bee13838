/*
 * Builds camera._playback requests for the execute endpoint and wraps each one in a Command that
 * the caller dispatches. Every public method passes an action name and value to wrapRequest, pairs
 * the request with a response processor and attaches a Session whose id matches the reply to the
 * request. Pause, resume, stop, set-file and seek use fixed session ids. start takes a rotating id
 * from the reserved range through getCurSessionId, so each instance keeps a counter across calls.
 */
package com.sydalix.unicorn.osc.playback;

import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;
import com.sydalix.unicorn.cmdengin.Request;
import com.sydalix.unicorn.cmdengin.Session;
import com.sydalix.unicorn.osc.response.ExecuteResponseProcessor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Use this command to start and stop playback.
 */

@SuppressWarnings("unused")


public class Playback {
    private String API = "/osc/commands/execute";

    //公共资源
    private String COMMANDS_PLAYBACK = "camera._playback";
    /**
     * Fixed ids for the one-shot actions lie below the rotating range that starts at 0x7005, so
     * they never collide with a start session.
     */
    private short SESSION_PAUSE = 0x7001;
    private short SESSION_RESUME = 0x7002;
    private short SESSION_STOP = 0x7003;
    private short SESSION_SET_FILE = 0x7004;

    //0x7005-0x7320为本机内部保留sessionid段
    private short START_SESSION_ID = 0x7005;
    private short END_SESSION_ID = 0x7320;
    private short mCurStartSessionId = START_SESSION_ID;


    /**
     * The caller supplies the processor because start replies are handled outside this class. The
     * session never times out, and every call uses up a fresh id, so two consecutive starts get
     * different session ids.
     */
    public Command start(IResponseProcessor responseProcessor, boolean useProxy) {
        Request request = wrapRequest("start", "", useProxy);
        Command command = new Command(request, responseProcessor);
        Session session = new Session(getCurSessionId(), Session.STATE_START_AND_END, Session.TYPE_MSG);
        session.setTimeout(Session.NEVER_TIME_OUT);
        command.setSession(session);

        return command;
    }


    /**
     * The file name travels as the "value" parameter. Only when useProxy is true does the body
     * gain transportType "proxy".
     */
    public Command setDataSource(String fileName, boolean useProxy) {
        ExecuteResponseProcessor responseProcessor = new ExecuteResponseProcessor(null);
        Request request = wrapRequest("setFileName", fileName, useProxy);
        Command command = new Command(request, responseProcessor);
        Session session = new Session(SESSION_SET_FILE, Session.STATE_START_AND_END, Session.TYPE_MSG);
        command.setSession(session);
        return command;
    }

    /**
     * pause, resume and stop send an empty-string value and never use the proxy transport. Their
     * replies go to an ExecuteResponseProcessor built with a null argument.
     */
    public Command pause() {
        ExecuteResponseProcessor responseProcessor = new ExecuteResponseProcessor(null);
        Request request = wrapRequest("pause", "", false);
        Command command = new Command(request, responseProcessor);
        Session session = new Session(SESSION_PAUSE, Session.STATE_START_AND_END, Session.TYPE_MSG);
        command.setSession(session);
        return command;
    }

    public Command resume() {
        ExecuteResponseProcessor responseProcessor = new ExecuteResponseProcessor(null);
        Request request = wrapRequest("resume", "", false);
        Command command = new Command(request, responseProcessor);
        Session session = new Session(SESSION_RESUME, Session.STATE_START_AND_END, Session.TYPE_MSG);
        command.setSession(session);
        return command;
    }

    public Command stop() {
        ExecuteResponseProcessor responseProcessor = new ExecuteResponseProcessor(null);
        Request request = wrapRequest("stop", "", false);
        Command command = new Command(request, responseProcessor);
        Session session = new Session(SESSION_STOP, Session.STATE_START_AND_END, Session.TYPE_MSG);
        command.setSession(session);
        return command;
    }

    /**
     * The long is put into the map as a number, so the JSON value is numeric rather than a string,
     * for example "value":5000.
     */
    public Command seekTo(long seekTo) {
        ExecuteResponseProcessor responseProcessor = new ExecuteResponseProcessor(null);
        Request request = wrapRequest("seekTo", seekTo, false);
        Command command = new Command(request, responseProcessor);
        Session session = new Session(SESSION_STOP, Session.STATE_START_AND_END, Session.TYPE_MSG);
        command.setSession(session);
        return command;
    }


    /**
     * For pause the body is
     * {"name":"camera._playback","parameters":{"action":"pause","value":""}}. Key order may differ
     * because HashMap has no fixed order. The request is always a POST to the execute API.
     */
    private Request wrapRequest(String action, Object value, boolean useProxy) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("name", COMMANDS_PLAYBACK);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("action", action);
        parameters.put("value", value);
        if (useProxy) {
            parameters.put("transportType", "proxy");
        }

        requestMap.put("parameters", parameters);
        JSONObject jsonObject = new JSONObject(requestMap);
        String body = jsonObject.toString();
        Request request = new Request(API, body);
        request.setMethod("POST");
        return request;
    }

    /**
     * The counter is incremented before it is returned, so the first call on a new instance yields
     * 0x7006. At 0x7320 the increment gives 0x7321, which is past the end, so 0x7005 is returned.
     * 0x7005 therefore appears only after a wrap. All values stay below the short maximum, so the
     * arithmetic cannot overflow.
     */
    private short getCurSessionId() {
        mCurStartSessionId++;
        if (mCurStartSessionId > END_SESSION_ID) {
            mCurStartSessionId = START_SESSION_ID;
        }
        return mCurStartSessionId;
    }
}

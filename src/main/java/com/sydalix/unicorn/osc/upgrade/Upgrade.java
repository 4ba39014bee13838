/*
 * Builds commands for file upload, firmware upgrade and logo upload. Each is a POST to the OSC
 * execute endpoint whose JSON body names a camera command and nests its settings under
 * parameters.options. Every command gets a new ExecuteResponseProcessor and a fixed session id.
 * The upload-end, upgrade and logo commands are set to never time out. Uploads use three actions
 * on one command name: begin from startUploadFile, end from uploadFileComplete and stop from
 * stopUploadFile. The begin request carries the transfer session id that getTransferFileSessionId
 * returns.
 */
package com.sydalix.unicorn.osc.upgrade;

import com.sydalix.common.util.StringUtil;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;
import com.sydalix.unicorn.cmdengin.Request;
import com.sydalix.unicorn.cmdengin.Session;
import com.sydalix.unicorn.osc.SessionID;
import com.sydalix.unicorn.osc.response.ExecuteResponseProcessor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 升级和上传文件
 */
public class Upgrade implements IResponseProcessor, SessionID {
    // 区分各个请求的session
    private final short SESSION_UPLOADFILE_BEGIN = 0x6001;
    private final short SESSION_UPLOADFILE_END = 0x6002;
    private final short SESSION_UPLOADFILE_STOP = 0x6003;
    private final short SESSION_UPGRADE_START = 0x6004;
    /**
     * Never attached to a Command here. It is sent as the decimal string 24581 in the begin
     * request's sessionId option and returned by getTransferFileSessionId.
     */
    private final short SESSION_TRANSFER_FILE = 0x6005;
    private final short SESSION_SET_BOTTOM_LOGO_FILE = 0x6006;
    private final String COMMANDS_UPLOAD = "camera._uploadFile";
    private final String COMMANDS_UPGRADE = "camera._updateFirmware";
    private final String COMMANDS_UPLOAD_LOGO = "camera._setLive360Logo";
    /**
     * The single execute endpoint that every command built here posts to.
     */
    private String API = "/osc/commands/execute";

    public Upgrade() {
    }

    public Command startUploadFile(String path, String endPoint) {
        ExecuteResponseProcessor executeResponseProcessor = new ExecuteResponseProcessor(null);
        // path becomes options.fileName and endPoint becomes options.fileType, which is dropped
        // when empty. For example, path a.bin and endPoint x give options {action: begin,
        // fileName: a.bin, sessionId: 24581, fileType: x}.
        Command cmd = new Command(wrapRequest(
                COMMANDS_UPLOAD,
                getParameters("begin", path, null, String.valueOf(SESSION_TRANSFER_FILE), endPoint)),
                executeResponseProcessor);
        cmd.setSession(new Session(SESSION_UPLOADFILE_BEGIN, Session.STATE_START_AND_END, Session.TYPE_MSG));
        return cmd;
    }

    /**
     * @param crc CRC32 校验值，为空时不传
     * @param needExecUpgrade 对应请求中的 execCRC
     */
    public Command uploadFileComplete(String crc, boolean needExecUpgrade) {
        ExecuteResponseProcessor executeResponseProcessor = new ExecuteResponseProcessor(null);
        // Only crc and needExecUpgrade reach the body: options become {action: end, execCRC:
        // needExecUpgrade}, plus CRC32 when crc is non-null.
        Command cmd = new Command(wrapRequest(
                COMMANDS_UPLOAD,
                getUploadFileCompleteParameters("end", null, crc,
                        null, null, needExecUpgrade)), executeResponseProcessor);
        Session session = new Session(SESSION_UPLOADFILE_END, Session.STATE_START_AND_END, Session.TYPE_MSG);
        // 不设置超时
        session.setTimeout(Session.NEVER_TIME_OUT);
        cmd.setSession(session);
        return cmd;
    }

    public Command stopUploadFile() {
        ExecuteResponseProcessor executeResponseProcessor = new ExecuteResponseProcessor(null);
        Command cmd = new Command(wrapRequest(
                COMMANDS_UPLOAD,
                getParameters("stop", null, null, null, null)), executeResponseProcessor);
        cmd.setSession(new Session(SESSION_UPLOADFILE_STOP, Session.STATE_START_AND_END, Session.TYPE_MSG));
        return cmd;
    }

    public Command startUpgrade(String path, Map<String, Object> parameters) {
        ExecuteResponseProcessor executeResponseProcessor = new ExecuteResponseProcessor(null);
        Map<String, Object> requestParameters = getParameters("_startUpgrade", path, null, null, null);
        // Caller entries are merged after the defaults, so a key such as action or fileName
        // supplied here replaces the generated one.
        if (parameters != null) {
            ((Map<String, Object>) requestParameters.get("options")).putAll(parameters);
        }
        Command cmd = new Command(wrapRequest(
                COMMANDS_UPGRADE,
                requestParameters), executeResponseProcessor);
        Session session = new Session(SESSION_UPLOADFILE_STOP, Session.STATE_START_AND_END, Session.TYPE_MSG);
        // 不设置超时
        session.setTimeout(Session.NEVER_TIME_OUT);
        cmd.setSession(session);
        return cmd;
    }

    public Command startUploadBottomLogo(String name, String endPoint) {
        ExecuteResponseProcessor executeResponseProcessor = new ExecuteResponseProcessor(null);
        // name is sent as options.subName and endPoint as options.fileName, with no action key.
        Command cmd = new Command(wrapRequest(
                COMMANDS_UPLOAD_LOGO,
                getUploadLogoParameters(name, endPoint)),
                executeResponseProcessor);
        Session session = new Session(SESSION_UPLOADFILE_STOP, Session.STATE_START_AND_END, Session.TYPE_MSG);
        // 不设置超时
        session.setTimeout(Session.NEVER_TIME_OUT);
        cmd.setSession(session);
        return cmd;
    }

    /**
     * 构建请求
     *
     * @return request
     */
    private Request wrapRequest(String name, Map<String, Object> parameters) {
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("name", name);
        // Without parameters the body carries only name. Every caller here passes a non-null map,
        // so parameters is present for all commands built here.
        if (parameters != null) {
            bodyMap.put("parameters", parameters);
        }
        // JSONObject converts the nested maps into a body such as {name: camera._uploadFile,
        // parameters: {options: {...}}}. Key order follows HashMap iteration and is not fixed.
        JSONObject obj = new JSONObject(bodyMap);
        Request request = new Request(API, obj.toString());
        request.setMethod("POST");
        return request;
    }

    /**
     * 构建请求参数
     *
     * @return map
     */
    private Map<String, Object> getUploadLogoParameters(String subname, String name) {
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("fileName", name);
        options.put("subName", subname);
        Map<String, Object> mOptions = new HashMap<String, Object>();
        mOptions.put("options", options);
        return mOptions;
    }

    /**
     * 构建请求参数
     *
     * @return map
     */
    private Map<String, Object> getParameters(String action, String endpoint, String crc, String sessionId, String fileType) {
        // Null fileName, CRC32 and sessionId values are omitted rather than sent as JSON null.
        // fileType is omitted whenever StringUtil.isEmpty reports it empty.
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("action", action);
        if (endpoint != null) {
            options.put("fileName", endpoint);
        }
        if (crc != null) {
            options.put("CRC32", crc);
        }
        if (sessionId != null) {
            options.put("sessionId", sessionId);
        }
        if (!StringUtil.isEmpty(fileType)) {
            options.put("fileType", fileType);
        }
        if (!StringUtil.isEmpty(fileType)) {
            options.put("fileType", fileType);
        }
        // The options are wrapped one level so wrapRequest can place the result directly under
        // parameters.
        Map<String, Object> mOptions = new HashMap<String, Object>();
        mOptions.put("options", options);
        return mOptions;
    }

    /**
     * 构建请求参数
     *
     * @return map
     */
    private Map<String, Object> getUploadFileCompleteParameters
    (String action, String endpoint, String crc, String sessionId, String fileType, boolean execCrcUpgrade) {
        // The action, endpoint, sessionId and fileType arguments do not reach the result; it
        // always starts from action end with only crc.
        Map<String, Object> mOptions = getParameters("end", null, crc, null, null);
        Map<String, Object> options = (Map<String, Object>) mOptions.get("options");
        options.put("execCRC", execCrcUpgrade);
        mOptions.put("options", options);
        return mOptions;
    }

    /**
     * Returns the same 0x6005 value that startUploadFile sends as sessionId.
     */
    public short getTransferFileSessionId() {
        return SESSION_TRANSFER_FILE;
    }

    /**
     * 处理回应
     */
    @Override
    public boolean handleResponse(Object response, Command command) {
        // Returns false without reading the response. The commands built here are given an
        // ExecuteResponseProcessor rather than this object.
        return false;
    }
}

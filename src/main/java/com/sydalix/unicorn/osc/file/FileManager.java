/*
 * Builds Command objects that ask the camera to list, size, tag, download, delete or format its
 * stored media, and to stop downloads. Each builder puts a command name and a parameters map into
 * a JSON body and attaches the common message header. It then pairs the Request with a response
 * processor, and in some methods with a response receiver and a Session. List, delete, format and
 * stop commands use fixed session ids. Size, tag, thumbnail, USB and proxy downloads draw a
 * rotating id from a per-instance counter, so each such id depends on how many of these commands
 * this instance built before. Nothing here sends a command; the caller runs the returned Command.
 */
package com.sydalix.unicorn.osc.file;

import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;
import com.sydalix.unicorn.cmdengin.Request;
import com.sydalix.unicorn.cmdengin.Session;
import com.sydalix.unicorn.http.PresetHttpHeader;
import com.sydalix.unicorn.http.receiver.FileResponseReceiver;
import com.sydalix.unicorn.http.receiver.SimpleMsgResponseReceiver;
import com.sydalix.unicorn.osc.SessionID;
import com.sydalix.unicorn.osc.file.response.DeleteResponse;
import com.sydalix.unicorn.osc.file.response.DownloadFileResponse;
import com.sydalix.unicorn.osc.file.response.ListFileResponse;
import com.sydalix.unicorn.osc.response.ExecuteResponseProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManager implements SessionID {

    private final String TAG = FileManager.class.getSimpleName();
    /**
     * Every command in this class goes to this one path, and the operation is chosen by the name
     * field in the JSON body, not by the URL.
     */
    private final String API = "/osc/commands/execute";

    /**
     * Fixed session ids for list, stop-download, delete and format commands; every command of that
     * kind built by this instance reuses the same id.
     */
    private short SESSION_FILE_LIST = 12289;
    private short SESSION_FILE_DOWNLOAD_STOP = 12290;
    private short SESSION_FILE_DELETE = 12291;
    private short SESSION_FORMAT_STORAGE = 12292;

    /**
     * Lower and upper bounds of the rotating id range walked by getCurSessionId; after the first
     * wrap, ids run from 12293 to 16384 inclusive.
     */
    private short SESSION_FILE_DOWNLOAD_START = 12293;

    private short END_DOWNLOAD_SESSION_ID = 16384;

    /**
     * Last id handed out; it starts at the lower bound, and since getCurSessionId increments
     * before returning, the first call returns 12294.
     */
    private short mCurDownloadSessionId = SESSION_FILE_DOWNLOAD_START;

    public static final String FILE_TYPE_ALL = "all";
    public static final String FILE_TYPE_IMAGE = "image";
    public static final String FILE_TYPE_VIDEO = "video";

    /**
     * The method is to list files in the camera
     * @param fileType file type
     * @param startPosition start position
     * @param ecount entry count
     * @return the list request command
     * */
    public Command listFile(String fileType, int startPosition, int ecount) {
        // The body is name plus parameters; for example, listFile("image", 0, 20) sends fileType
        // image, startPosition 0, entryCount 20 and maxThumbSize 640, and JSONObject turns the
        // nested maps into nested objects.
        Map root = new HashMap();
        root.put("name", "camera.listFiles");
        Map p = new HashMap();
        p.put("fileType", fileType);
        p.put("startPosition", startPosition);
        p.put("entryCount", ecount);
        p.put("maxThumbSize", 640);
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        // Only listFile, deleteFile and formatStorage use POST; every other builder here sends the
        // same kind of JSON body with GET.
        request.setMethod("POST");

        ExecuteResponseProcessor processor = new ExecuteResponseProcessor(new ListFileResponse());
        Command command = new Command(request, processor);
        command.setHttpResponseReceiver(new SimpleMsgResponseReceiver(command));
        // The 120000 ms timeout is the longest finite one in this class, against 30000 for
        // single-file queries and 60000 for delete and format.
        Session session = new Session(SESSION_FILE_LIST, Session.STATE_START_AND_END, Session.TYPE_MSG);
        session.setTimeout(120000);
        command.setSession(session);
        return command;
    }

    /**
     * The method is to list files in the 360Ego camera
     * @param fileType file type
     * @param startPosition start position
     * @param ecount entry count
     * */
    public Command listFileEgo(String fileType, int startPosition, int ecount) {
        // Unlike listFile, only fileType is sent and the request is a GET, so there is no paging
        // or thumbnail size; the same ListFileResponse parser and session id are reused.
        Map root = new HashMap();
        root.put("name", "camera.listFiles");
        Map p = new HashMap();
        p.put("fileType", fileType);
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        request.setMethod("GET");

        ExecuteResponseProcessor processor = new ExecuteResponseProcessor(new ListFileResponse());
        Command command = new Command(request, processor);
        command.setHttpResponseReceiver(new SimpleMsgResponseReceiver(command));
        Session session = new Session(SESSION_FILE_LIST, Session.STATE_START_AND_END, Session.TYPE_MSG);
        session.setTimeout(120000);
        command.setSession(session);
        return command;
    }

    /**
     * The method is to get files size of any type
     * @param fileList file arraylist
     * */
    public Command getMediasSize(List<String> fileList) {
        Map root = new HashMap();
        root.put("name", "camera._getMediasSize");
        Map p = new HashMap();
        // The list is serialized as a JSON array of names under medias, and an empty list sends an
        // empty array.
        p.put("medias", fileList);
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setMethod("GET");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        Command command = new Command(request, new IResponseProcessor() {
            @Override
            public boolean handleResponse(Object msg, Command command) {
                // Starts empty so the callback always gets a list, even when the reply is not a
                // String, lacks results or size, or fails to parse.
                List<Long> sizeList = new ArrayList<Long>();
                if(msg instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg);
                        JSONObject results = jsonObject.optJSONObject("results");
                        if(results != null) {
                            JSONArray sizeListArray = results.optJSONArray("size");
                            if(sizeListArray != null) {
                                for(int i = 0; i < sizeListArray.length(); ++i) {
                                    // optLong yields 0 for an entry that is not a number, so the
                                    // list keeps one element per array slot, in the same order as
                                    // the reply.
                                    sizeList.add(sizeListArray.optLong(i));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Result codes are always 0, 0, so a caller can only tell a failed or empty reply
                // from a good one by an empty or short list.
                if(command.getCommandCallBack() != null) {
                    command.getCommandCallBack().onResult(0, 0, sizeList);
                }
                return true;
            }
        });
        command.setHttpResponseReceiver(new SimpleMsgResponseReceiver(command));

        // Taking the next rotating id advances the counter shared by all rotating-id builders of
        // this instance.
        Session session = new Session(getCurSessionId(), Session.STATE_START_AND_END, Session.TYPE_MSG);
        session.setTimeout(30000);
        command.setSession(session);
        return command;
    }

    /**
     * The method is to get the stabilization and correction
     * @param file slice video file name
     * */
    public Command getAntiShakenAndCorrected(String file) {
        Map root = new HashMap();
        root.put("name", "camera._getMediaTags");
        Map p = new HashMap();
        p.put("fileName", file);
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setMethod("GET");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        Command command = new Command(request, new IResponseProcessor() {
            @Override
            public boolean handleResponse(Object msg, Command command) {
                if(msg instanceof String) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg);
                        // Passes the results object when present, otherwise the whole parsed
                        // reply, so a parsed reply always reaches the callback as a JSONObject.
                        JSONObject results = jsonObject.optJSONObject("results");
                        if(results != null) {
                            if(command.getCommandCallBack() != null)
                            command.getCommandCallBack().onResult(0, 0, results);
                        } else {
                            if(command.getCommandCallBack() != null)
                            command.getCommandCallBack().onResult(0, 0, jsonObject);
                        }
                        // Returns true as soon as the JSON parsed, whether or not a callback is
                        // set, so the raw-msg fallback below runs only on a parse failure or on
                        // non-String input.
                        return true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when msg is not a String or parsing threw; the raw msg is handed on
                // unchanged with the same 0, 0 codes.
                if(command.getCommandCallBack() != null)
                command.getCommandCallBack().onResult(0, 0, msg);
                return true;
            }
        });
        command.setHttpResponseReceiver(new SimpleMsgResponseReceiver(command));

        Session session = new Session(getCurSessionId(), Session.STATE_START_AND_END, Session.TYPE_MSG);
        session.setTimeout(30000);
        command.setSession(session);
        return command;
    }

    /**
     * The method is to download any file in the camera
     * @param file FileEntity
     * @param savePath the local save path
     * @return the download request command
     * */
    public Command downloadFile(FileEntity file, String savePath) {
        Map root = new HashMap();
        root.put("name", "camera._downloadFile");
        Map p = new HashMap();
        // A null file throws NullPointerException here, before any request is built.
        p.put("fileUri", file.fileUrl);
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setMethod("GET");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        // No response processor and no Session are set; the reply goes to FileResponseReceiver
        // with savePath, unlike downloadFileUsb, which uses DownloadFileResponse with the entry's
        // size.
        Command command = new Command(request, null);
        command.setHttpResponseReceiver(new FileResponseReceiver(command, savePath));
        return command;
    }

    /**
     * The method is to download the thumbnail of the camera
     * @param file FileEntity
     * @param savePath the local save path
     * @return download thumbnail command
     * */
    public Command downloadThumbnail(FileEntity file, String savePath) {
        Map root = new HashMap();
        root.put("name", "camera._getThumbnail");
        Map p = new HashMap();
        p.put("fileUri", file.fileUrl);
        // The file is named by fileUri at a fixed resolution string; no receiver is attached, so
        // DownloadFileResponse, given savePath and the entry's size, handles the reply.
        p.put("resolution", "960*1920");
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setMethod("GET");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        Command command = new Command(request, new DownloadFileResponse(savePath, file.size));

        Session session = new Session(getCurSessionId(), Session.STATE_START_AND_END, Session.TYPE_MSG);
        session.setTimeout(30000);
        command.setSession(session);
        return command;
    }

    /**
     * The method is to download the thumbnail of 360Ego camera
     * @param file FileEntity
     * @param savePath the local save path
     * @return download thumbnail command
     * */
    public Command downloadEgoThumbnail(FileEntity file, String savePath) {
        Map root = new HashMap();
        root.put("name", "camera._getThumbnail");
        Map p = new HashMap();
        // This variant names the file by fileName with type icon instead of fileUri and
        // resolution, though the value still comes from file.fileUrl.
        p.put("fileName", file.fileUrl);
        p.put("type", "icon");
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setMethod("GET");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        Command command = new Command(request, new DownloadFileResponse(savePath, file.size));

        Session session = new Session(getCurSessionId(), Session.STATE_START_AND_END, Session.TYPE_MSG);
        session.setTimeout(30000);
        command.setSession(session);
        return command;
    }

    /**
     * The method  is to download any file via USB cable
     * @param file FileEntity
     * @param savePath the local save path
     * @return download file command
     */
    public Command downloadFileUsb(FileEntity file, String savePath) {
        Map root = new HashMap();
        root.put("name", "camera._downloadFile");
        Map p = new HashMap();
        p.put("fileUri", file.fileUrl);
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setMethod("GET");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        // Same body as downloadFile, but handled by DownloadFileResponse with the entry's size, a
        // rotating session id and the timeout below.
        Command command = new Command(request, new DownloadFileResponse(savePath, file.size));

        Session session = new Session(getCurSessionId(), Session.STATE_START_AND_END, Session.TYPE_MSG);
        // The hex literal is a Java int, so the value passed is -1 rather than a positive number
        // of milliseconds.
        session.setTimeout(0xFFFFFFFF);
        command.setSession(session);
        return command;
    }

    /**
     * Sends camera._downloadFile with the same fileName and type icon parameters as
     * downloadEgoThumbnail, and uses the -1 timeout of the USB download above.
     */
    public Command downloadEgoFileUsb(FileEntity file, String savePath) {
        Map root = new HashMap();
        root.put("name", "camera._downloadFile");
        Map p = new HashMap();
        p.put("fileName", file.fileUrl);
        p.put("type", "icon");
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setMethod("GET");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        Command command = new Command(request, new DownloadFileResponse(savePath, file.size));

        Session session = new Session(getCurSessionId(), Session.STATE_START_AND_END, Session.TYPE_MSG);
        session.setTimeout(0xFFFFFFFF);
        command.setSession(session);
        return command;
    }

    /**
     * The method is to stop downloading tasks
     * */
    public Command stopDownload() {
        Map root = new HashMap();
        root.put("name", "camera._stopDownloadFile");
        Map p = new HashMap();
        // The parameters map stays empty, so the body carries parameters as an empty JSON object.
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setMethod("GET");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());

        ExecuteResponseProcessor processor = new ExecuteResponseProcessor(null);
        Command command = new Command(request, processor);
        // No timeout and no receiver are set here, and ExecuteResponseProcessor is built with null
        // instead of a response parser.
        command.setSession(new Session(SESSION_FILE_DOWNLOAD_STOP, Session.STATE_START_AND_END, Session.TYPE_MSG));
        return command;
    }

    /**
     * Mirrors stopDownload but sends camera._stopDownloadProxyFile under the same
     * SESSION_FILE_DOWNLOAD_STOP id.
     */
    public Command stopDownloadProxyFile() {
        Map root = new HashMap();
        root.put("name", "camera._stopDownloadProxyFile");
        Map p = new HashMap();
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setMethod("GET");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());

        ExecuteResponseProcessor processor = new ExecuteResponseProcessor(null);
        Command command = new Command(request, processor);
        command.setSession(new Session(SESSION_FILE_DOWNLOAD_STOP, Session.STATE_START_AND_END, Session.TYPE_MSG));
        return command;
    }

    /**
     * The caller supplies the response processor, so how the proxy file's reply is handled is
     * decided outside this class, and subType is sent as swType.
     */
    public Command downloadProxyFile(FileEntity file, IResponseProcessor downloadFileResponse, String subType) {
        Map root = new HashMap();
        root.put("name", "camera._downloadProxyFile");
        Map p = new HashMap();
        p.put("fileUri", file.fileUrl);
        p.put("swType", subType);
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setMethod("GET");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        Command command = new Command(request, downloadFileResponse);

        Session session = new Session(getCurSessionId(), Session.STATE_START_AND_END, Session.TYPE_MSG);
        // Uses the same -1 timeout as the USB downloads, and no receiver is attached.
        session.setTimeout(0xFFFFFFFF);
        command.setSession(session);
        return command;
    }

    /**
     * The method is to delete files in the camera
     * @param files the selected files
     * @return delete files command
     * */
    public Command deleteFile(List<FileEntity> files) {
        Map root = new HashMap();
        root.put("name", "camera.delete");
        Map p = new HashMap();
        List<String> fileUrls = new ArrayList<String>();
        // Collects each entry's URL in list order; an empty list sends an empty fileUrls array,
        // while a null list throws NullPointerException.
        for(FileEntity f:files) {
            fileUrls.add(f.getFileUrl());
        }
        p.put("fileUrls", fileUrls);
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        request.setMethod("POST");

        ExecuteResponseProcessor processor = new ExecuteResponseProcessor(new DeleteResponse());
        Command command = new Command(request, processor);
        // Delete gets a 60000 ms timeout and a SimpleMsgResponseReceiver, like listFile, with
        // DeleteResponse parsing the reply.
        Session session = new Session(SESSION_FILE_DELETE, Session.STATE_START_AND_END, Session.TYPE_MSG);
        session.setTimeout(60000);
        command.setSession(session);
        command.setHttpResponseReceiver(new SimpleMsgResponseReceiver(command));
        return command;
    }

    /**
     * The method is to format storage
     * @param deviceType FormatDeviceType
     * @return format storage command
     * */
    public Command formatStorage(String deviceType) {
        Map root = new HashMap();
        root.put("name", "camera._formatStorage");
        Map p = new HashMap();
        // deviceType is passed through unchecked; the reply goes to ExecuteResponseProcessor with
        // no parser, and no receiver is attached.
        p.put("deviceType", deviceType);
        root.put("parameters", p);

        JSONObject jsObj = new JSONObject(root);
        Request request = new Request(API, jsObj.toString());
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        request.setMethod("POST");

        ExecuteResponseProcessor processor = new ExecuteResponseProcessor(null);
        Command command = new Command(request, processor);
        Session session = new Session(SESSION_FORMAT_STORAGE, Session.STATE_START_AND_END, Session.TYPE_MSG);
        session.setTimeout(60000);
        command.setSession(session);
        return command;
    }

    /**
     * Increments before comparing, so ids go 12294, 12295, up to 16384, then wrap to 12293 and
     * continue from there; values stay far below the short limit of 32767, so the increment cannot
     * overflow. The method is not synchronized, so the ids handed out depend on the order calls
     * reach this instance.
     */
    private short getCurSessionId() {
        mCurDownloadSessionId++;
        if(mCurDownloadSessionId > END_DOWNLOAD_SESSION_ID) {
            mCurDownloadSessionId = SESSION_FILE_DOWNLOAD_START;
        }
        return mCurDownloadSessionId;
    }
}

/*
 * Runs the camera's RTSP live preview through the execute API and decodes the frames it streams
 * back. start builds a startRtspLivePreview command whose streamed chunks come back to this
 * object's handleResponse through a StreamResponseReceiver. Video payloads go to a VideoDecoder
 * bound to the caller's Surface, while audio, IMU and exposure payloads are passed to the
 * command's callback. start, stop and handleResponse share isPreviewing and mDecoder: frames are
 * decoded only after start has created a decoder, and stop releases it. getRequest picks
 * resolution and bitrate from the preview delay and the connection modes.
 */
package com.sydalix.unicorn.osc.preview;

import android.view.Surface;

import com.sydalix.bean.AudioPacket;
import com.sydalix.camera.ICommandCallBack;
import com.sydalix.camera.IPreview;
import com.sydalix.common.AppConstant;
import com.sydalix.response.Result;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;
import com.sydalix.unicorn.cmdengin.Request;
import com.sydalix.unicorn.cmdengin.Session;
import com.sydalix.unicorn.http.PresetHttpHeader;
import com.sydalix.unicorn.http.receiver.StreamResponseReceiver;
import com.sydalix.unicorn.osc.SessionID;
import com.sydalix.unicorn.osc.decoder.VideoDecoder;
import com.sydalix.unicorn.osc.response.ExecuteResponseProcessor;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own response processor for the start command, so streamed data lands in
 * handleResponse on this instance.
 */
@SuppressWarnings("unused")
public class Preview implements IPreview, IResponseProcessor, SessionID {
    protected static final String START_PREVIEW = "camera._startRtspLivePreview";
    protected static final String STOP_PREVIEW = "camera._stopRtspLivePreview";
    protected static final short SESSION_PREVIEW_START = 0x4001;
    protected static final short SESSION_PREVIEW_STOP = 0x4002;

    protected static final String API = "/osc/commands/execute";

    /**
     * Mode values compared in getRequest; USB in either mode field allows the 4K request.
     */
    public static final int USB = 101;
    public static final int WIFI = 100;

    /**
     * getRequest multiplies these by 1000 and sends the result as a string, so BITRATE_10M becomes
     * "10000".
     */
    public static final int BITRATE_4M = 4;
    public static final int BITRATE_10M = 10;
    public static final int BITRATE_30M = 30;

    public static final String RESOLUTION_2K = "960*1920";
    public static final String RESOLUTION_4K = "1920*3840";
    /**
     * Number of trailing bytes holding a pts, which is the size of the long read by
     * ByteBuffer.getLong.
     */
    private static final int PTS_BIT_COUNT = 8;


    private VideoDecoder mDecoder;
    /**
     * Used for every request except the 4K case, which overrides it with BITRATE_30M for that
     * request only.
     */
    private int mBitRate = BITRATE_10M;
    // 直播预览的码率
    private int mLivePreviewBitRate = 10;
    /**
     * Gates decoding in handleResponse and stops a second start from replacing a decoder that is
     * still live.
     */
    private boolean isPreviewing = false;
    private int mCurPreviewMode = USB;

    private int mWifiConnectMode = WIFI;
    private OutputStream out = null;


    /**
     * If the surface is null or a preview is already running, the existing decoder is kept, but a
     * start command is still built and returned. The decoder format is always 960 by 1920 at 30,
     * whatever resolution getRequest asks for.
     */
    public Command start(Surface surface, int previewDelay, ICommandCallBack commandCallBack) {
        if (surface == null || isPreviewing) {
        } else {
            mDecoder = new VideoDecoder(surface);
            mDecoder.setFormat(960, 1920, 30);
            isPreviewing = true;
        }

        Request request = getRequest(START_PREVIEW, previewDelay);
        Command command = new Command(request, this);
        // The stream receiver delivers chunks to this object's handleResponse as they arrive, not
        // as one complete response.
        command.setHttpResponseReceiver(new StreamResponseReceiver(command));
        Session session = new Session(SESSION_PREVIEW_START, Session.STATE_START_AND_END, Session.TYPE_MSG);
        // No timeout, because the stream stays open for as long as the preview runs.
        session.setTimeout(Session.NEVER_TIME_OUT);
        command.setSession(session);

        command.setCommandCallBack(commandCallBack);
        return command;
    }

    /**
     * The decoder is released and isPreviewing cleared before the stop request is built, so chunks
     * that arrive late are dropped instead of reaching a released decoder. The delay of 0 means
     * the stop body always carries the 2K options.
     */
    public Command stop() {
        if (mDecoder != null) {
            isPreviewing = false;
            mDecoder.release();
            mDecoder = null;
        }

        Request request = getRequest(STOP_PREVIEW, 0);

        // Replies to stop go to a separate processor rather than to this object, so they are never
        // treated as frame data.
        ExecuteResponseProcessor responseProcessor = new ExecuteResponseProcessor(null);
        Command command = new Command(request, responseProcessor);
        command.setHttpResponseReceiver(new StreamResponseReceiver(command));
        Session session = new Session(SESSION_PREVIEW_STOP, Session.STATE_START_AND_END, Session.TYPE_MSG);
        command.setSession(session);


        return command;
    }

    /**
     * Example: with previewDelay 7 and USB in either mode field, the body gets
     * "_resolution":"1920*3840" and "_bitRate":"30000". Any other delay gets "960*1920" and
     * mBitRate times 1000, which is "10000" by default.
     */
    public Request getRequest(String commandName, int previewDelay) {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("name", commandName);
        Map<String, Object> param = new HashMap<>();
        Map<String, Object> options = new HashMap<>();
        int bitRate = mBitRate;
        if (7 == previewDelay && (mCurPreviewMode == USB || mWifiConnectMode == USB)) {
            options.put("_resolution", RESOLUTION_4K);
            bitRate = BITRATE_30M;
        } else {
            options.put("_resolution", RESOLUTION_2K);
        }
        options.put("_bitRate", String.valueOf(bitRate * 1000));

        param.put("options", options);
        requestMap.put("parameters", param);
        JSONObject json = new JSONObject(requestMap);
        String body = json.toString();
        Request request = new Request(API, body);
        request.setMethod("POST");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());

        return request;
    }

    public void setBitRate(int bitRate) {
        this.mBitRate = bitRate;
    }

    public void setLivePreviewBitRate(int livePreviewBitRate) {
        this.mLivePreviewBitRate = livePreviewBitRate;
    }

    public void setPreviewMode(int previewMode) {
        mCurPreviewMode = previewMode;
    }

    public void setWifiConnectMode(int wifiConnectMode) {
        this.mWifiConnectMode = wifiConnectMode;
    }

    /**
     * Handles only ByteBuffers that arrive while previewing; anything else is ignored. It always
     * returns false. The session type decides where the bytes go.
     */
    @Override
    public boolean handleResponse(Object response, Command command) {
        if (response instanceof ByteBuffer && isPreviewing) {
            //处理数据流&&重组pts
            ByteBuffer buffer = (ByteBuffer) response;
            byte[] data;
            // The pts is read with an absolute getLong at remaining minus 8, so it lands on the
            // last eight bytes when the buffer position is 0.
            int remaining = buffer.remaining();
            long pts = 0;
            switch (command.getSession().getType()) {
                case Session.TYPE_VIDEO:
                case Session.TYPE_VIDEO_WITH_PTS:
                    if (mDecoder != null) {
                        // type 5 frames carry an 8-byte pts at the end
                        if (command.getSession().getType() == Session.TYPE_VIDEO_WITH_PTS) {
                            // Example: a 1000-byte frame gives a pts from bytes 992 to 999, the
                            // limit drops to 992 and 992 bytes are decoded. A frame of 8 bytes or
                            // fewer keeps pts 0 and is passed whole.
                            if (remaining > PTS_BIT_COUNT) {
                                pts = buffer.getLong(remaining - PTS_BIT_COUNT);
                                remaining -= PTS_BIT_COUNT;
                                buffer.limit(remaining);
                            }
                        }
                        data = new byte[remaining];
                        buffer.get(data, 0, remaining);
                        mDecoder.decodeFrame(data, remaining, pts);
                    }
                    break;
                // Unlike video, both audio types have their last eight bytes split off as pts
                // whenever the buffer is longer than eight bytes. Audio is skipped entirely if the
                // command has no callback.
                case Session.TYPE_AUDIO:
                case Session.TYPE_AUDIO_WITH_PTS:
                    if(command.getCommandCallBack() != null){
                        if (remaining > PTS_BIT_COUNT) {
                            pts = buffer.getLong(remaining - PTS_BIT_COUNT);
                            remaining -= PTS_BIT_COUNT;
                            buffer.limit(remaining);
                        }
                        data = new byte[remaining];
                        buffer.get(data, 0, remaining);
                        AudioPacket pcm = new AudioPacket(data, pts);
                        command.getCommandCallBack().onResult(Result.STATUS_CODE_PREVIEW_AUDIO, 0.0f, pcm);
                    }
                    break;
                // IMU and exposure data are passed raw, with no pts handling, and these cases need
                // a callback set on the command.
                case Session.TYPE_IMU:
                    data = new byte[remaining];
                    buffer.get(data, 0, remaining);
                    command.getCommandCallBack().onResult(Result.STATUS_CODE_PREVIEW_IMU, 0.0f, data);
                    break;
                case Session.TYPE_EXP:
                    data = new byte[remaining];
                    buffer.get(data, 0, remaining);
                    command.getCommandCallBack().onResult(Result.STATUS_CODE_PREVIEW_EXP, 0.0f, data);
                    break;
            }
        }
        return false;
    }

    /**
     * Appends bytes to one preview.265 file under the app root directory. The stream is opened on
     * the first call and kept open across calls until a call with finish true closes it. A null
     * array does nothing.
     */
    public void saveFile(byte[] bytes, boolean finish) {
        if (bytes == null) {
            return;
        }
        if (out == null) {
            try {
                out = new FileOutputStream(AppConstant.ROOT_DIR_PATH + "/KanDao/QooCam/preview.265");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (finish) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null before a start that had a surface, and again after stop.
     */
    @Override
    public VideoDecoder getDecoder() {
        return mDecoder;
    }
}

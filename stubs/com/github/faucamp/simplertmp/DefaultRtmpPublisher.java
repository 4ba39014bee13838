// Replacement for com.github.faucamp.simplertmp.DefaultRtmpPublisher (SimpleRtmp, not served by
// Maven Central), written from the RTMP 1.0 and AMF0 specifications for the calls the program
// makes: connect(url) opens TCP (TLS for rtmps) to the URL's host and port (1935, or 443 for
// rtmps, when none), does the plain handshake and sends the "connect" and "createStream"
// commands; publish(type) publishes the URL's stream key (its last path part) and waits for
// NetStream.Publish.Start; publishVideoData/publishAudioData send each FLV tag body as an RTMP
// video/audio message with its timestamp; close deletes the stream and closes the connection. The
// RtmpHandler hears what happened: connecting, connected (publishing), a bad URL, an unknown
// host, the socket's failures, a refused stream, stopped, disconnected.
package com.github.faucamp.simplertmp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLSocketFactory;

/**
 * Unlike SimpleRtmp, which reads the server on its own thread, answering ping requests and sending
 * acknowledgements, this stub reads only while awaiting a command reply, so nothing the server
 * sends after publishing starts is read.
 */
public class DefaultRtmpPublisher {
    private static final int TIMEOUT_MS = 5000;
    private static final int HANDSHAKE_SIZE = 1536;
    private static final int CHUNK_SIZE = 4096;
    private static final int SET_CHUNK_SIZE = 1, AUDIO = 8, VIDEO = 9, COMMAND = 20;
    /** Chunk streams: protocol control, commands, audio, video. */
    private static final int CS_CONTROL = 2, CS_COMMAND = 3, CS_AUDIO = 4, CS_VIDEO = 6;

    private final RtmpHandler mHandler;
    private Socket mSocket;
    private DataInputStream mIn;
    private OutputStream mOut;
    private String mStreamKey;
    private int mStreamId;
    private int mTransaction;
    private volatile boolean mPublishing = false;
    /** What the server's chunk streams last said (fmt 1-3 headers leave parts out), and its chunk size. */
    private final Map<Integer, int[]> mInHeaders = new HashMap<>();
    private final Map<Integer, ByteArrayOutputStream> mInBodies = new HashMap<>();
    private int mInChunkSize = 128;

    public DefaultRtmpPublisher(RtmpHandler handler) {
        mHandler = handler;
    }

    /**
     * @return true when the server accepted the connection and made a stream to publish on
     */
    public boolean connect(String url) {
        mHandler.notifyRtmpConnecting("connecting " + url);
        closeSocket();
        boolean secure = url.startsWith("rtmps://");
        InetSocketAddress address;
        String app;
        String tcUrl;
        try {
            URI uri = new URI(url);
            int pathAt = url.indexOf(uri.getRawPath());
            // The app is every path part but the last here; SimpleRtmp's URL pattern takes only
            // the first path part as the app and the rest as the stream name, and accepts no rtmps
            // URL.
            int keyAt = pathAt + uri.getRawPath().lastIndexOf('/');
            app = url.substring(pathAt + 1, keyAt);
            tcUrl = url.substring(0, keyAt);
            mStreamKey = url.substring(keyAt + 1);
            address = new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : secure ? 443 : 1935);
        } catch (Exception e) {
            mHandler.notifyRtmpIllegalArgumentException(new IllegalArgumentException("not an rtmp url: " + url, e));
            return false;
        }
        try {
            mSocket = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            mSocket.connect(address, TIMEOUT_MS);
            mSocket.setSoTimeout(TIMEOUT_MS);
            mIn = new DataInputStream(mSocket.getInputStream());
            mOut = new BufferedOutputStream(mSocket.getOutputStream());
            handshake();
            send(CS_CONTROL, SET_CHUNK_SIZE, 0, 0, new byte[]{0, 0, CHUNK_SIZE >> 8, 0});
            Map<String, Object> properties = new LinkedHashMap<>();
            properties.put("app", app);
            properties.put("type", "nonprivate");
            properties.put("flashVer", "FMLE/3.0 (compatible; FMSc/1.0)");
            properties.put("tcUrl", tcUrl);
            if (!"_result".equals(call("connect", properties).get(0))) {
                closeSocket();
                return false;
            }
            List<Object> created = call("createStream", (Object) null);
            Object streamId = created.size() > 3 ? created.get(3) : null;
            if (!"_result".equals(created.get(0)) || !(streamId instanceof Double)) {
                mHandler.notifyRtmpCreateStreamFail();
                closeSocket();
                return false;
            }
            mStreamId = ((Double) streamId).intValue();
            return true;
        } catch (UnknownHostException e) {
            mHandler.notifyRtmpHostException(e);
            closeSocket();
            return false;
        } catch (IOException e) {
            mHandler.notifyRtmpIOException(e);
            closeSocket();
            return false;
        }
    }

    /**
     * Publishes the connected URL's stream key as the given type ("live").
     *
     * @return true when the server answered NetStream.Publish.Start
     */
    public boolean publish(String type) {
        try {
            send(CS_COMMAND, COMMAND, mStreamId, 0, amf("publish", 0.0, null, mStreamKey, type));
            while (true) {
                List<Object> reply = readCommand();
                Object info = reply.size() > 3 ? reply.get(3) : null;
                if ("onStatus".equals(reply.get(0)) && info instanceof Map) {
                    if ("NetStream.Publish.Start".equals(((Map<?, ?>) info).get("code"))) {
                        mPublishing = true;
                        mHandler.notifyRtmpConnected("publishing " + mStreamKey);
                        return true;
                    }
                    mHandler.notifyRtmpCreateStreamFail();
                    closeSocket();
                    return false;
                }
            }
        } catch (IOException e) {
            mHandler.notifyRtmpIOException(e);
            closeSocket();
            return false;
        }
    }

    /** Ends the stream (deleteStream) and the connection. */
    public void close() {
        if (mPublishing) {
            mPublishing = false;
            try {
                send(CS_COMMAND, COMMAND, 0, 0, amf("deleteStream", 0.0, null, (double) mStreamId));
            } catch (IOException e) {
                mHandler.notifyRtmpIOException(e);
            }
            mHandler.notifyRtmpStopped();
        }
        closeSocket();
    }

    /**
     * One FLV video tag body; dropped while not publishing.
     */
    public void publishVideoData(byte[] data, int size, int dts) {
        // Never raises the handler's streaming, fps or bitrate callbacks, which SimpleRtmp raises
        // as it sends data.
        publishData(CS_VIDEO, VIDEO, data, size, dts);
    }

    /**
     * One FLV audio tag body; dropped while not publishing.
     */
    public void publishAudioData(byte[] data, int size, int dts) {
        publishData(CS_AUDIO, AUDIO, data, size, dts);
    }

    private void publishData(int chunkStream, int type, byte[] data, int size, int dts) {
        // Dropped silently here; SimpleRtmp reports data sent before publishing starts to the
        // handler as an illegal state.
        if (!mPublishing) {
            return;
        }
        try {
            send(chunkStream, type, mStreamId, dts, size == data.length ? data : Arrays.copyOf(data, size));
        } catch (IOException e) {
            // the connection is gone: the first sender to see it says so
            synchronized (this) {
                if (!mPublishing) {
                    return;
                }
                mPublishing = false;
            }
            mHandler.notifyRtmpIOException(e);
            closeSocket();
        }
    }

    private void closeSocket() {
        mPublishing = false;
        Socket socket = mSocket;
        mSocket = null;
        mInHeaders.clear();
        mInBodies.clear();
        mInChunkSize = 128;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            if (socket.isConnected()) {
                mHandler.notifyRtmpDisconnected();
            }
        }
    }

    /** C0 and C1 (version 3, time, zero, random bytes), then S0 S1 S2, and S1 echoed as C2. */
    private void handshake() throws IOException {
        byte[] c1 = new byte[HANDSHAKE_SIZE];
        new Random().nextBytes(c1);
        for (int i = 0; i < 8; i++) {
            c1[i] = 0;
        }
        mOut.write(3);
        mOut.write(c1);
        mOut.flush();
        if (mIn.readUnsignedByte() != 3) {
            throw new IOException("not an RTMP server");
        }
        byte[] s1 = new byte[HANDSHAKE_SIZE];
        mIn.readFully(s1);
        mOut.write(s1);
        mOut.flush();
        mIn.readFully(new byte[HANDSHAKE_SIZE]);
    }

    /** Sends a command with the next transaction number and returns the server's answer to it. */
    private List<Object> call(String name, Object argument) throws IOException {
        double transaction = ++mTransaction;
        send(CS_COMMAND, COMMAND, 0, 0, amf(name, transaction, argument));
        while (true) {
            List<Object> reply = readCommand();
            if (reply.size() > 1 && Double.valueOf(transaction).equals(reply.get(1))
                    && ("_result".equals(reply.get(0)) || "_error".equals(reply.get(0)))) {
                return reply;
            }
        }
    }

    /** One message as chunks: a type 0 header, then type 3 headers for the rest of the body. */
    private void send(int chunkStream, int type, int streamId, int timestamp, byte[] body) throws IOException {
        ByteArrayOutputStream chunks = new ByteArrayOutputStream(body.length + 64);
        DataOutputStream out = new DataOutputStream(chunks);
        boolean extended = (timestamp & 0xFFFFFFFFL) >= 0xFFFFFF;
        out.write(chunkStream);
        write24(out, extended ? 0xFFFFFF : timestamp);
        write24(out, body.length);
        out.write(type);
        out.writeInt(Integer.reverseBytes(streamId));
        for (int offset = 0; offset < body.length || offset == 0; offset += CHUNK_SIZE) {
            if (offset > 0) {
                out.write(0xC0 | chunkStream);
            }
            if (extended) {
                out.writeInt(timestamp);
            }
            out.write(body, offset, Math.min(CHUNK_SIZE, body.length - offset));
        }
        synchronized (mOut) {
            chunks.writeTo(mOut);
            mOut.flush();
        }
    }

    private static void write24(DataOutputStream out, int value) throws IOException {
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** The values of the server's next AMF0 command message; Set Chunk Size is taken on the way. */
    private List<Object> readCommand() throws IOException {
        while (true) {
            int first = mIn.readUnsignedByte();
            int format = first >>> 6;
            int chunkStream = first & 0x3F;
            if (chunkStream == 0) {
                chunkStream = 64 + mIn.readUnsignedByte();
            } else if (chunkStream == 1) {
                chunkStream = 64 + mIn.readUnsignedByte() + 256 * mIn.readUnsignedByte();
            }
            // {length, type, extended timestamp present}
            int[] header = mInHeaders.computeIfAbsent(chunkStream, k -> new int[3]);
            if (format < 3) {
                int timestamp = read24();
                if (format < 2) {
                    header[0] = read24();
                    header[1] = mIn.readUnsignedByte();
                    if (format == 0) {
                        mIn.readInt();
                    }
                }
                header[2] = timestamp == 0xFFFFFF ? 1 : 0;
            }
            if (header[2] == 1) {
                mIn.readInt();
            }
            ByteArrayOutputStream body = mInBodies.computeIfAbsent(chunkStream, k -> new ByteArrayOutputStream());
            byte[] part = new byte[Math.min(mInChunkSize, header[0] - body.size())];
            mIn.readFully(part);
            body.write(part);
            if (body.size() < header[0]) {
                continue;
            }
            mInBodies.remove(chunkStream);
            DataInputStream message = new DataInputStream(new ByteArrayInputStream(body.toByteArray()));
            if (header[1] == SET_CHUNK_SIZE) {
                mInChunkSize = message.readInt() & 0x7FFFFFFF;
            } else if (header[1] == COMMAND && header[0] > 0) {
                List<Object> values = new ArrayList<>();
                while (message.available() > 0) {
                    values.add(readAmf(message));
                }
                return values;
            }
        }
    }

    private int read24() throws IOException {
        return (mIn.readUnsignedByte() << 16) | (mIn.readUnsignedByte() << 8) | mIn.readUnsignedByte();
    }

    /** AMF0 values: numbers, booleans, strings, objects (from a Map), null. */
    private static byte[] amf(Object... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object value : values) {
            writeAmf(out, value);
        }
        return bytes.toByteArray();
    }

    private static void writeAmf(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Double) {
            out.write(0);
            out.writeDouble((Double) value);
        } else if (value instanceof Boolean) {
            out.write(1);
            out.write((Boolean) value ? 1 : 0);
        } else if (value instanceof String) {
            out.write(2);
            writeUtf8(out, (String) value);
        } else if (value instanceof Map) {
            out.write(3);
            for (Map.Entry<?, ?> property : ((Map<?, ?>) value).entrySet()) {
                writeUtf8(out, (String) property.getKey());
                writeAmf(out, property.getValue());
            }
            out.writeShort(0);
            out.write(9);
        } else {
            out.write(5);
        }
    }

    private static void writeUtf8(DataOutputStream out, String text) throws IOException {
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        out.writeShort(utf8.length);
        out.write(utf8);
    }

    /** One AMF0 value: a Double, Boolean, String, Map (object or ECMA array) or null. */
    private static Object readAmf(DataInputStream in) throws IOException {
        int marker = in.readUnsignedByte();
        switch (marker) {
            case 0:
                return in.readDouble();
            case 1:
                return in.readUnsignedByte() != 0;
            case 2:
                return readUtf8(in, in.readUnsignedShort());
            case 3:
            case 8: {
                if (marker == 8) {
                    in.readInt();
                }
                Map<String, Object> object = new LinkedHashMap<>();
                for (String key = readUtf8(in, in.readUnsignedShort()); ; key = readUtf8(in, in.readUnsignedShort())) {
                    if (key.isEmpty() && in.readUnsignedByte() == 9) {
                        return object;
                    }
                    object.put(key, readAmf(in));
                }
            }
            case 5:
            case 6:
                return null;
            default:
                throw new IOException("AMF0 type " + marker + " not read");
        }
    }

    private static String readUtf8(DataInputStream in, int length) throws IOException {
        byte[] utf8 = new byte[length];
        in.readFully(utf8);
        return new String(utf8, StandardCharsets.UTF_8);
    }
}

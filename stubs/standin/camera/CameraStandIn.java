// Stands in for an 8K or EGO camera on its Wi-Fi (no camera exists here): a server on
// 127.0.0.2:5555 that speaks the program's camera protocol. Each frame is an 8-byte header in
// native byte order (int size with the header, short session id, flags byte, type byte) and a
// payload; a request is the JSON {"api":..., "body":...}, and each reply goes back on the request's
// session as type 1 (JSON) or 2 (file bytes), its last frame with the end flag. It answers
// /osc/info, /osc/state and the /osc/commands/execute commands from its CameraStore: options,
// shooting, the file list, thumbnails, downloads, delete, format, uploads (firmware, logo), Wi-Fi
// mode and live. It sends no preview video. On port 80 it answers the LAN search's HTTP GET
// /osc/info with the same info. It has its own loopback address (Linux routes all of 127/8 to this
// machine), as a camera is another host of the Wi-Fi, so its port 80 leaves the cloud stand-in's on
// 127.0.0.1 alone. Its usbLink() is the 8K's USB cable: the same frames in bulk transfers.
package standin.camera;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

public class CameraStandIn {
    public static final int PORT = 5555;
    /** The camera's address: the gateway of its Wi-Fi, or its address on a router's. */
    public static final String ADDRESS = "127.0.0.2";
    private static final int HTTP_PORT = 80;
    private static final int TYPE_MSG = 1;
    private static final int TYPE_FILE = 2;
    private static final int FLAGS_START_AND_END = 0x05;
    private static final int CHUNK = 64 * 1024;

    private final CameraStore store;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private Thread accept;
    private HttpServer http;
    private int fingerprint;
    /** The file being uploaded: its name, the session its bytes come on, and the bytes so far. */
    private String uploadName;
    private int uploadSession = -1;
    private ByteArrayOutputStream uploadBytes;

    /** A camera of that model and serial, its card under target/camera-standin/serial. */
    public CameraStandIn(String model, String serial) {
        this(new CameraStore(model, serial, new File("target/camera-standin/" + serial)));
    }

    public CameraStandIn(CameraStore store) {
        this.store = store;
    }

    public CameraStore getStore() {
        return store;
    }

    public CameraStandIn start() throws IOException {
        InetAddress address = InetAddress.getByName(ADDRESS);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, PORT));
        accept = new Thread(this::accept, "camera-standin");
        accept.setDaemon(true);
        accept.start();
        http = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 0);
        http.createContext("/osc/info", exchange -> {
            byte[] json;
            try {
                json = info().toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        http.start();
        return this;
    }

    /** Stops listening and closes the connections, as a camera that is switched off. */
    public void stop() throws IOException, InterruptedException {
        http.stop(0);
        server.close();
        // the socket is released once the accepting thread has left accept()
        accept.join();
        for (Socket client : clients) {
            client.close();
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                clients.add(client);
                Thread serve = new Thread(() -> serve(client), "camera-standin-client");
                serve.setDaemon(true);
                serve.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            serve(socket.getInputStream(), socket.getOutputStream());
        } catch (IOException | JSONException e) {
            // the app or the stand-in closed the connection
        } finally {
            clients.remove(client);
        }
    }

    /**
     * The camera's end of its USB cable (the 8K joined over USB): the phone's bulk OUT transfers
     * carry the same frames as a TCP connection, and the replies go back on bulk IN.
     */
    public UsbLink usbLink() {
        Cable fromPhone = new Cable();
        Cable toPhone = new Cable();
        InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return fromPhone.read(buffer, offset, length, 0);
            }
        };
        Thread serve = new Thread(() -> {
            try {
                serve(in, toPhone);
            } catch (IOException | JSONException e) {
                // the cable is gone
            }
        }, "camera-standin-usb");
        serve.setDaemon(true);
        serve.start();
        return new UsbLink() {
            @Override
            public void fromPhone(int interfaceId, int endpointAddress, byte[] data, int offset, int length) {
                fromPhone.write(data, offset, length);
            }

            @Override
            public int toPhone(int interfaceId, int endpointAddress, byte[] buffer, int offset, int length,
                    int timeoutMs) {
                try {
                    return toPhone.read(buffer, offset, length, timeoutMs);
                } catch (IOException e) {
                    return -1;
                }
            }
        };
    }

    /** One direction of a USB cable: the bytes in the order written; a read waits for the first. */
    private static final class Cable extends OutputStream {
        private final BlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
        private byte[] chunk = new byte[0];
        private int next;

        @Override
        public void write(int b) {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] bytes, int offset, int length) {
            if (length > 0) {
                chunks.add(Arrays.copyOfRange(bytes, offset, offset + length));
            }
        }

        /** Up to length bytes; -1 when none came within timeoutMs (0: no limit). */
        int read(byte[] buffer, int offset, int length, long timeoutMs) throws IOException {
            try {
                if (next == chunk.length) {
                    byte[] more = timeoutMs == 0 ? chunks.take() : chunks.poll(timeoutMs, TimeUnit.MILLISECONDS);
                    if (more == null) {
                        return -1;
                    }
                    chunk = more;
                    next = 0;
                }
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            int count = Math.min(length, chunk.length - next);
            System.arraycopy(chunk, next, buffer, offset, count);
            next += count;
            return count;
        }
    }

    /** Reads the phone's frames and answers each, until the stream ends. */
    private void serve(InputStream input, OutputStream out) throws IOException, JSONException {
        DataInputStream in = new DataInputStream(input);
        byte[] head = new byte[8];
        while (true) {
            in.readFully(head);
            ByteBuffer header = ByteBuffer.wrap(head).order(ByteOrder.nativeOrder());
            int size = header.getInt();
            int session = header.getShort();
            byte[] payload = new byte[size - head.length];
            in.readFully(payload);
            if (head[7] == TYPE_FILE && session == uploadSession) {
                uploadBytes.write(payload);
            } else if (head[7] == TYPE_MSG) {
                answer(out, session, new JSONObject(new String(payload, StandardCharsets.UTF_8)));
            }
        }
    }

    private void answer(OutputStream out, int session, JSONObject request) throws IOException, JSONException {
        String api = request.optString("api");
        if ("/osc/info".equals(api)) {
            send(out, session, info());
        } else if ("/osc/state".equals(api)) {
            send(out, session, state());
        } else {
            JSONObject command = new JSONObject(request.optString("body", "{}"));
            JSONObject parameters = command.optJSONObject("parameters");
            execute(out, session, command.optString("name"), parameters == null ? new JSONObject() : parameters);
        }
    }

    private JSONObject info() throws JSONException {
        JSONObject info = new JSONObject();
        if (store.getSerial().startsWith("QE")) { // an Enterprise: the live bottom logo, 10-bit and 180 live
            info.put("_supportFunction", new JSONArray().put("SetLiveBottomLogo"))
                    .put("_live10Bit", true).put("_live180Pro", true);
        }
        return info
                .put("manufacturer", "stand-in")
                .put("model", store.getModel())
                .put("serialNumber", store.getSerial())
                .put("firmwareVersion", store.getFirmwareVersion())
                .put("_supportStaMode", true)
                .put("_calibaration", new JSONObject().put("8k", new JSONObject()
                        .put("len1", lens(1)).put("len2", lens(2))));
    }

    /**
     * A lens's calibration as the program reads it: a lens index, then in hex a 16-byte header
     * whose bytes 13-14 give the format ("02": 23 four-byte values), then the values, here 0.
     */
    private static String lens(int index) {
        byte[] record = new byte[16 + 23 * 4];
        record[13] = '0';
        record[14] = '2';
        StringBuilder hex = new StringBuilder().append(index);
        for (byte b : record) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private JSONObject state() throws JSONException {
        boolean ego = store.getModel().contains("EGO"); // its battery in percent, its card in bytes
        JSONObject state = new JSONObject()
                .put("batteryLevel", ego ? 80 : 0.8)
                .put("_captureMode", store.getOption("captureMode"))
                .put("_isShooting", store.isShooting())
                .put("_storageMode", "sd_card")
                .put("_SDCardAvailable", true)
                .put("_sdcardTotalMemery", CameraStore.CAPACITY_KB * (ego ? 1024 : 1))
                .put("_sdcardAvailableMemery", store.getFreeKb() * (ego ? 1024 : 1))
                .put("_timeLapseCount", store.getTimeLapseCount(ego))
                .put("_superHdrCount", store.getHdrCount())
                .put("_curDelayTime", store.getDelayLeft())
                .put("storageUri", CameraStore.DCIM);
        return new JSONObject().put("fingerprint", String.valueOf(++fingerprint)).put("state", state);
    }

    private void execute(OutputStream out, int session, String name, JSONObject p) throws IOException, JSONException {
        JSONObject options = p.optJSONObject("options");
        switch (name) {
            case "camera.getOptions": {
                JSONObject values = new JSONObject();
                JSONArray names = p.optJSONArray("optionNames");
                for (int i = 0; names != null && i < names.length(); i++) {
                    String option = names.isNull(i) ? null : names.getString(i);
                    if (store.hasOption(option)) {
                        values.put(option, JSONObject.wrap(store.getOption(option)));
                    }
                }
                send(out, session, values.length() == 0 ? done() : done(new JSONObject().put("options", values)));
                break;
            }
            case "camera.setOptions":
                for (int i = 0; options != null && i < options.names().length(); i++) {
                    String option = options.names().getString(i);
                    store.setOption(option, option.equals("_liveProParam")
                            ? livePlatforms(options.getJSONObject(option)) : options.get(option));
                }
                send(out, session, done(new JSONObject()));
                break;
            case "camera.takePicture":
                afterDelay(() -> {
                    if ("superhdr".equals(store.getOption("captureMode"))) { // the brackets' urls
                        JSONArray brackets = new JSONArray();
                        store.takeHdrPhoto().forEach(file -> brackets.put(CameraStore.urlOf(file)));
                        send(out, session, done(new JSONObject().put("entries", brackets)));
                    } else {
                        send(out, session, done(fileResult(store.takePhoto())));
                    }
                });
                break;
            case "camera.startCapture":
                afterDelay(() -> {
                    store.startRecording();
                    send(out, session, done());
                });
                break;
            case "camera.stopCapture": {
                File video = store.stopRecording();
                send(out, session, video == null ? done() : done(fileResult(video)));
                break;
            }
            case "camera.listFiles":
                send(out, session, done(new JSONObject().put("entries", entries(p.optString("fileType", "all")))));
                break;
            case "camera._getThumbnail":
                sendFile(out, session, store.getThumbnail(fileParameter(p)), Integer.MAX_VALUE);
                break;
            case "camera._downloadFile": {
                File file = store.getFile(fileParameter(p));
                sendFile(out, session, file == null ? null : Files.readAllBytes(file.toPath()), CHUNK);
                break;
            }
            // These four reply done and do nothing here: no playback network or RTSP preview
            // starts. A download in progress is never cut short, because _downloadFile writes
            // every frame of the file before this connection's loop reads its next request.
            case "camera._stopDownloadFile":
            case "camera._enterPlaybackNet":
            case "camera._startRtspLivePreview":
            case "camera._stopRtspLivePreview":
                send(out, session, done());
                break;
            case "camera.delete": {
                JSONArray urls = p.optJSONArray("fileUrls");
                boolean deleted = urls != null;
                for (int i = 0; urls != null && i < urls.length(); i++) {
                    deleted &= store.delete(urls.getString(i));
                }
                send(out, session, deleted ? done() : error("invalidParameterValue", "no such file"));
                break;
            }
            case "camera._formatStorage":
                store.format();
                send(out, session, done());
                break;
            case "camera._uploadFile":
                send(out, session, upload(options));
                break;
            case "camera._updateFirmware": {
                boolean updated = store.updateFirmware(options.optString("fileName"), options.optString("firmwareVersion"));
                send(out, session, updated ? done() : error("invalidParameterValue", "no such file"));
                break;
            }
            case "camera._setLive360Logo":
                if (store.getUpload(options.optString("fileName")) == null) {
                    send(out, session, error("invalidParameterValue", "no such file"));
                } else {
                    store.setOption("_isLogoOn", "on");
                    send(out, session, done());
                }
                break;
            case "camera._enterStaMode":
                store.setWifi("sta", p.optString("_ssid"), p.optString("_password"));
                send(out, session, done());
                break;
            case "camera._changeWifiMode":
                store.setWifi(p.optString("_wifiMode"), null, null);
                send(out, session, done());
                break;
            case "camera._startLive":
            case "camera._stopLive":
                store.setLive(name.equals("camera._startLive"));
                send(out, session, done());
                break;
            default:
                send(out, session, error("unknownCommand", name));
        }
    }

    /** A shot and its reply. */
    private interface Shot {
        void run() throws IOException, JSONException;
    }

    /**
     * Shoots when the self-timer (option exposureDelay, in seconds) has run out; meanwhile the
     * state, still answered, counts the seconds down.
     */
    private void afterDelay(Shot shot) throws IOException, JSONException {
        int seconds = (int) Double.parseDouble(String.valueOf(store.getOption("exposureDelay")));
        if (seconds <= 0) {
            shot.run();
            return;
        }
        Thread timer = new Thread(() -> {
            try {
                for (int left = seconds; left > 0; left--) {
                    store.setDelayLeft(left);
                    Thread.sleep(1000);
                }
                store.setDelayLeft(0);
                shot.run();
            } catch (InterruptedException | IOException | JSONException e) {
                // the camera was stopped or the app closed the connection
            }
        }, "camera-standin-timer");
        timer.setDaemon(true);
        timer.start();
    }

    /**
     * The live parameters sent for a platform, kept with those of the other platforms and the
     * last one sent as current, as the camera reports them: {"curPlatform": name, name: {...}}.
     */
    private JSONObject livePlatforms(JSONObject parameters) throws JSONException {
        Object kept = store.getOption("_liveProParam");
        String platform = parameters.optString("_liveProPlatform");
        return (kept instanceof JSONObject ? (JSONObject) kept : new JSONObject())
                .put(platform, parameters).put("curPlatform", platform);
    }

    /** begin names the file and the session its bytes come on; end checks them and keeps them. */
    private JSONObject upload(JSONObject options) throws IOException, JSONException {
        String action = options.optString("action");
        if ("begin".equals(action)) {
            uploadName = options.optString("fileName");
            uploadSession = Integer.parseInt(options.optString("sessionId"));
            uploadBytes = new ByteArrayOutputStream();
            return done();
        }
        byte[] bytes = uploadBytes == null ? null : uploadBytes.toByteArray();
        uploadSession = -1;
        uploadBytes = null;
        if (!"end".equals(action) || bytes == null) {
            return done();
        }
        String crc = options.optString("CRC32");
        CRC32 check = new CRC32();
        check.update(bytes);
        if (!crc.isEmpty() && Long.parseLong(crc) != check.getValue()) {
            return error("invalidParameterValue", "CRC32 mismatch");
        }
        store.putUpload(uploadName, bytes);
        return done();
    }

    private static String fileParameter(JSONObject p) {
        return p.has("fileUri") ? p.optString("fileUri") : p.optString("fileName");
    }

    private JSONArray entries(String type) throws JSONException {
        JSONArray entries = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        for (File file : store.listFiles()) {
            boolean video = CameraStore.isVideo(file);
            if ((type.equals("image") && video) || (type.equals("video") && !video)) {
                continue;
            }
            entries.put(new JSONObject()
                    .put("name", file.getName())
                    .put("fileUrl", CameraStore.urlOf(file))
                    .put("size", file.length())
                    .put("dateTimeZone", format.format(new Date(file.lastModified())) + "+00:00"));
        }
        return entries;
    }

    private static JSONObject fileResult(File file) throws JSONException {
        return new JSONObject().put("fileUrl", CameraStore.urlOf(file));
    }

    private static JSONObject done() throws JSONException {
        return new JSONObject().put("state", "done");
    }

    private static JSONObject done(JSONObject results) throws JSONException {
        return done().put("results", results);
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("state", "error")
                .put("error", new JSONObject().put("code", code).put("message", message));
    }

    private void send(OutputStream out, int session, JSONObject reply) throws IOException {
        byte[] json = reply.toString().getBytes(StandardCharsets.UTF_8);
        frame(out, session, FLAGS_START_AND_END, TYPE_MSG, json, 0, json.length);
    }

    /** The bytes as file frames of at most chunk bytes, the last with the end flag. */
    private void sendFile(OutputStream out, int session, byte[] bytes, int chunk) throws IOException, JSONException {
        if (bytes == null) {
            send(out, session, new JSONObject().put("state", "error"));
            return;
        }
        int offset = 0;
        do {
            int length = Math.min(chunk, bytes.length - offset);
            boolean last = offset + length == bytes.length;
            frame(out, session, last ? (offset == 0 ? FLAGS_START_AND_END : 0x04) : (offset == 0 ? 0x01 : 0x02),
                    TYPE_FILE, bytes, offset, length);
            offset += length;
        } while (offset < bytes.length);
    }

    private static void frame(OutputStream out, int session, int flags, int type, byte[] bytes, int offset, int length)
            throws IOException {
        ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
        header.putInt(length + 8).putShort((short) session).put((byte) flags).put((byte) type);
        synchronized (out) {
            out.write(header.array());
            out.write(bytes, offset, length);
            out.flush();
        }
    }
}

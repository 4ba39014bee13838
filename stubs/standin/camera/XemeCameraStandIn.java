// Stands in for the program's type-258 camera (com.sydalix.xeme) on its Wi-Fi (no camera exists
// here), over the same CameraStore as the 8K/EGO stand-in: three servers on the camera's address
// of the 8K/EGO stand-in (CameraStandIn.ADDRESS, the gateway of the camera's Wi-Fi) that speak
// the framed text messages of com.sydalix.xeme.util.XEMEMessageUtil ("B8C1" + %04x length of the
// whole message + %04x command + body + "FFFF").
// - 15740, the SDK session of com.lannotix.wificam.customer: info, state, property get/set,
//   control (photo, movie, time-lapse, format), file list, file get (Base64), delete; it pushes
//   event 36 (capture complete) after a photo and the firmware events 97/99 (upgrading, done).
//   It streams no preview: stream and frame requests get an empty answer.
// - 9300, the heartbeat: each message 48 is answered with the status fields the program reads
//   (card present, charging, battery in hex, free card space in KB in hex at index 14).
// - 9200, the firmware upload: "connect xeme device" / "xeme device", "update" / "version...",
//   then the raw file and message 35 with its CRC-32, which is checked before the store keeps it.
package standin.camera;

import com.sydalix.xeme.util.XEMEMessageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public class XemeCameraStandIn {
    public static final int SESSION_PORT = 15740;
    public static final int HEARTBEAT_PORT = 9300;
    public static final int UPGRADE_PORT = 9200;
    private static final int CMD_INFO = 0x0101;
    private static final int CMD_STATE = 0x0102;
    private static final int CMD_PROPERTY_GET = 0x0103;
    private static final int CMD_PROPERTY_SET = 0x0104;
    private static final int CMD_CONTROL = 0x0105;
    private static final int CMD_FILE_LIST = 0x0106;
    private static final int CMD_FILE_GET = 0x0107;
    private static final int CMD_FILE_DELETE = 0x0108;
    private static final int CMD_EVENT = 0x01FF;
    private static final int CMD_HEARTBEAT = 48;
    private static final int CMD_UPDATE = 32;
    private static final int CMD_UPDATE_START = 35;
    private static final int EVENT_CAPTURE_COMPLETE = 36;
    private static final int EVENT_UPGRADING = 97;
    private static final int EVENT_UPGRADE_DONE = 99;
    /** The longest message the 4-digit length field can announce. */
    private static final int MAX_MESSAGE = 0xFFFF;
    /** Capture modes by their value in property 55327, named as the store keeps "captureMode". */
    private static final List<String> CAPTURE_MODES =
            Arrays.asList("video", "dng8", "image", "interval", "interval_video", "interval_hyper");
    /** Properties the store keeps by name: the option, and its values by their number here. */
    private static final Map<String, String> NAMES = Map.of("55327", "captureMode", "55282", "_lightFrequency");
    private static final Map<String, List<String>> VALUES =
            Map.of("55327", CAPTURE_MODES, "55282", Arrays.asList("50Hz", "60Hz"));
    /** What a photo and a second of video take on the card, for the remaining counts. */
    private static final long PHOTO_KB = 4096;
    private static final long VIDEO_KB_PER_S = 7500;

    private final CameraStore store;
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Thread> accepting = new ArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    /** The open session connections, where events are pushed. */
    private final List<OutputStream> sessions = new CopyOnWriteArrayList<>();
    /** File handles in the order the files were first listed; a handle is its index + 1. */
    private final List<String> handles = new ArrayList<>();

    /**
     * A camera of that model and serial, its card under target/camera-standin/serial; its firmware
     * version is a plain number, as the program reads this camera's.
     */
    public XemeCameraStandIn(String model, String serial) {
        this(new CameraStore(model, serial, new File("target/camera-standin/" + serial)));
        store.setFirmwareVersion("64");
    }

    public XemeCameraStandIn(CameraStore store) {
        this.store = store;
    }

    public CameraStore getStore() {
        return store;
    }

    public XemeCameraStandIn start() throws IOException {
        listen(SESSION_PORT, this::session);
        listen(HEARTBEAT_PORT, this::heartbeat);
        listen(UPGRADE_PORT, this::upgrade);
        return this;
    }

    /** Stops listening and closes the connections, as a camera that is switched off. */
    public void stop() throws IOException, InterruptedException {
        for (ServerSocket server : servers) {
            server.close();
        }
        for (Thread thread : accepting) {
            thread.join();
        }
        for (Socket client : clients) {
            client.close();
        }
    }

    private interface Serve {
        void serve(Socket socket) throws IOException;
    }

    private void listen(int port, Serve serve) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(CameraStandIn.ADDRESS), port));
        servers.add(server);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    clients.add(client);
                    Thread thread = new Thread(() -> {
                        try (Socket socket = client) {
                            serve.serve(socket);
                        } catch (IOException e) {
                            // the app or the stand-in closed the connection
                        } finally {
                            clients.remove(client);
                        }
                    }, "xeme-standin-" + port);
                    thread.setDaemon(true);
                    thread.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "xeme-standin-accept-" + port);
        accept.setDaemon(true);
        accept.start();
        accepting.add(accept);
    }

    private void session(Socket socket) throws IOException {
        Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        sessions.add(out);
        try {
            for (String message; (message = read(in)) != null; ) {
                int cmd = Integer.parseInt(message.substring(8, 12), 16);
                String body = XEMEMessageUtil.parseRevData(message);
                String reply = answer(cmd, body);
                send(out, cmd, reply);
                if (cmd == CMD_CONTROL && "capturePhoto".equals(body) && "OK".equals(reply)) {
                    send(out, CMD_EVENT, EVENT_CAPTURE_COMPLETE + ",0");
                }
            }
        } finally {
            sessions.remove(out);
        }
    }

    private String answer(int cmd, String body) throws IOException {
        switch (cmd) {
            case CMD_INFO:
                return "fwVersion".equals(body) ? store.getFirmwareVersion()
                        : "productName".equals(body) ? store.getModel() : "";
            case CMD_STATE:
                return "movieRecording".equals(body) && store.isShooting() ? "1" : "0";
            case CMD_PROPERTY_GET:
                return property(body);
            case CMD_PROPERTY_SET: {
                int equals = body.indexOf('=');
                return equals > 0 && setProperty(body.substring(0, equals), body.substring(equals + 1)) ? "OK" : "";
            }
            case CMD_CONTROL:
                return control(body) ? "OK" : "";
            case CMD_FILE_LIST:
                return listFiles(body);
            case CMD_FILE_GET: {
                String[] kindAndHandle = body.split(",");
                File file = fileOf(kindAndHandle[kindAndHandle.length - 1]);
                if (file == null) {
                    return "";
                }
                byte[] bytes = "file".equals(kindAndHandle[0]) ? Files.readAllBytes(file.toPath())
                        : store.getThumbnail(file.getName());
                String data = Base64.getEncoder().encodeToString(bytes);
                // a file too large for one message is not sent: the app sees no such file
                return data.length() + 16 <= MAX_MESSAGE ? data : "";
            }
            case CMD_FILE_DELETE: {
                File file = fileOf(body);
                return file != null && store.delete(file.getName()) ? "OK" : "";
            }
            default:
                return "";
        }
    }

    /** A property by its decimal id or name; "" when the camera has none. */
    private String property(String key) {
        switch (key) {
            case "20497": // the camera's clock
                return new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date());
            case "55280": // photos that still fit on the card
                return String.valueOf(store.getFreeKb() / PHOTO_KB);
            case "55281": // seconds of video that still fit
                return String.valueOf(store.getFreeKb() / VIDEO_KB_PER_S);
            case "55283": // the card's size in MB
                return String.valueOf(CameraStore.CAPACITY_KB / 1024);
            case "55284": { // what the camera is doing: 17 recording, 7/8 time-lapse photo/video
                int mode = CAPTURE_MODES.indexOf(String.valueOf(store.getOption("captureMode")));
                return !store.isShooting() ? "1" : mode == 3 ? "7" : mode == 4 ? "8" : "17";
            }
            default:
                if (NAMES.containsKey(key)) {
                    return String.valueOf(VALUES.get(key).indexOf(String.valueOf(store.getOption(NAMES.get(key)))));
                }
                Object value = store.getOption(key);
                return value == null ? "" : String.valueOf(value);
        }
    }

    private boolean setProperty(String key, String value) {
        if (NAMES.containsKey(key)) {
            int index = Integer.parseInt(value);
            if (index < 0 || index >= VALUES.get(key).size()) {
                return false;
            }
            store.setOption(NAMES.get(key), VALUES.get(key).get(index));
        } else if (!"20497".equals(key)) {
            store.setOption(key, value);
        }
        return true;
    }

    private boolean control(String action) throws IOException {
        switch (action) {
            case "capturePhoto":
                store.takePhoto();
                return true;
            case "startMovieRecord":
            case "startTimeLapse":
                store.startRecording();
                return true;
            case "stopMovieRecord":
            case "stopTimeLapse":
                return store.stopRecording() != null;
            case "formatStorage":
                store.format();
                return true;
            default:
                return false;
        }
    }

    /** handle|I or V|path|name|size for each file of the type, separated by ';'. */
    private String listFiles(String type) {
        StringBuilder list = new StringBuilder();
        for (File file : store.listFiles()) {
            boolean video = CameraStore.isVideo(file);
            if (("ICH_TYPE_IMAGE".equals(type) && video) || ("ICH_TYPE_VIDEO".equals(type) && !video)) {
                continue;
            }
            list.append(list.length() == 0 ? "" : ";").append(handleOf(file)).append(video ? "|V|" : "|I|")
                    .append(CameraStore.urlOf(file)).append('|').append(file.getName()).append('|')
                    .append(file.length());
        }
        return list.toString();
    }

    private synchronized int handleOf(File file) {
        if (!handles.contains(file.getName())) {
            handles.add(file.getName());
        }
        return handles.indexOf(file.getName()) + 1;
    }

    private synchronized File fileOf(String handle) {
        try {
            int index = Integer.parseInt(handle.trim()) - 1;
            return index >= 0 && index < handles.size() ? store.getFile(handles.get(index)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void heartbeat(Socket socket) throws IOException {
        Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        for (String message; (message = read(in)) != null; ) {
            if (Integer.parseInt(message.substring(8, 12), 16) == CMD_HEARTBEAT) {
                // card present, charging, battery 80 %, and the card's free KB at index 14
                send(out, CMD_HEARTBEAT, "1,0,0,0,0," + Integer.toHexString(80)
                        + ",0,0,0,0,0,0,0,0," + Long.toHexString(store.getFreeKb()));
            }
        }
    }

    /**
     * The greeting and "update" come as messages, then the file as raw bytes, ended by message 35
     * that carries the file's CRC-32 in decimal.
     */
    private void upgrade(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        boolean updating = false;
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            received.write(buffer, 0, n);
            if (!updating) {
                String text = new String(received.toByteArray(), StandardCharsets.UTF_8);
                if (text.contains("connect xeme device")) {
                    send(out, CMD_UPDATE, "xeme device");
                    received.reset();
                } else if (text.contains("update")) {
                    send(out, CMD_UPDATE, "version" + store.getFirmwareVersion());
                    received.reset();
                    updating = true;
                }
                continue;
            }
            // the end message is the last thing sent: look for it at the end of what came so far;
            // ISO-8859-1 keeps one char per byte, so a position in the text is one in the bytes
            int tail = Math.max(0, received.size() - 64);
            String text = new String(received.toByteArray(), tail, received.size() - tail, StandardCharsets.ISO_8859_1);
            int start = text.lastIndexOf("B8C1");
            if (start < 0 || !text.endsWith("FFFF") || text.length() - start < 16
                    || Integer.parseInt(text.substring(start + 4, start + 8), 16) != text.length() - start
                    || Integer.parseInt(text.substring(start + 8, start + 12), 16) != CMD_UPDATE_START) {
                continue;
            }
            byte[] firmware = Arrays.copyOf(received.toByteArray(), tail + start);
            CRC32 crc = new CRC32();
            crc.update(firmware);
            if (!String.valueOf(crc.getValue()).equals(XEMEMessageUtil.parseRevData(text.substring(start)))) {
                send(out, CMD_UPDATE_START, "crc err");
            } else {
                store.putUpload("firmware", firmware);
                pushEvent(EVENT_UPGRADING);
                store.updateFirmware("firmware", null);
                pushEvent(EVENT_UPGRADE_DONE);
            }
            received.reset();
            updating = false;
        }
    }

    private void pushEvent(int event) throws IOException {
        for (OutputStream session : sessions) {
            send(session, CMD_EVENT, event + ",0");
        }
    }

    /** The next whole message, or null at the end of the stream. */
    private static String read(Reader in) throws IOException {
        StringBuilder message = new StringBuilder();
        for (int length = 16; message.length() < length; ) {
            int c = in.read();
            if (c < 0) {
                return null;
            }
            message.append((char) c);
            if (message.length() <= 4) {
                // skips anything before the start mark
                while (!"B8C1".startsWith(message.toString())) {
                    message.deleteCharAt(0);
                }
            } else if (message.length() == 8) {
                length = Math.max(length, Integer.parseInt(message.substring(4, 8), 16));
            }
        }
        return message.toString();
    }

    private static void send(OutputStream out, int cmd, String body) throws IOException {
        byte[] message = XEMEMessageUtil.FormatSendMsg(cmd, body).getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            out.write(message);
            out.flush();
        }
    }
}

// Stands in for a camera's card and settings (no camera exists here), for the camera stand-ins to
// answer from: the folder of files it shot, named as the program names camera files
// (Q360_yyyyMMdd_HHmmss_NNNNNN.JPG / .MOV), the options it keeps, the counters its state reports,
// and the files uploaded to it. A photo is a plain JPEG and a video a short MP4, copied from the
// test media (media/sample.jpg, media/sample.mp4 on the class path). One store can serve several
// fronts (the 8K/EGO TCP server CameraStandIn, or another camera's protocol).
package standin.camera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CameraStore {
    /** Where the files lie on the camera: a file's url is this plus its name. */
    public static final String DCIM = "/DCIM/";
    public static final String PHOTO = ".JPG";
    public static final String VIDEO = ".MOV";
    /** The card's size in KB, as the camera reports it. */
    public static final long CAPACITY_KB = 64L * 1024 * 1024;

    private final String model;
    private final String serial;
    private final File dcim;
    private final File uploads;
    private final Map<String, Object> options = new LinkedHashMap<>();
    private String firmwareVersion = "v2.0.0";
    private int photos;
    /** The brackets of the last HDR shot, until a recording starts. */
    private int hdrBrackets;
    private boolean recording;
    private long recordingSince;
    private boolean live;
    private int delayLeft;

    /** A camera of that model and serial whose card is the folder dir/DCIM; its files stay there. */
    public CameraStore(String model, String serial, File dir) {
        this.model = model;
        this.serial = serial;
        dcim = new File(dir, "DCIM");
        uploads = new File(dir, "upload");
        dcim.mkdirs();
        uploads.mkdirs();
        setDefaultOptions();
    }

    /** The settings a camera starts with, each with its list of allowed values ("...Support"). */
    private void setDefaultOptions() {
        option("captureMode", "image", "image", "video", "interval");
        option("exposureProgram", "2", "2", "1", "sport_mode"); // sport as the program lists it
        option("iso", "100", "100", "200", "400", "800", "1600", "3200", "6400");
        option("_shutterSpeed", "1/120", "1/8000", "1/4000", "1/2000", "1/1000", "1/500", "1/250",
                "1/120", "1/60", "1/30");
        option("exposureCompensation", "0.0", "-2.0", "-1.0", "0.0", "1.0", "2.0");
        option("whiteBalance", "auto", "auto", "incandescent", "fluorescent", "daylight", "cloudy-daylight");
        option("_videoBitDepth", "8", "8", "10");
        option("_lightFrequency", "50Hz", "50Hz", "60Hz");
        option("exposureDelay", "0", "0", "2", "5", "10");
        option("captureInterval", "3", "3", "5", "10", "30", "60");
        option("_focusType", "0", "0", "1");
        option("_sportModeType", "0", "0", "1", "2");
        option("_temperature", "Standard", "Standard", "Boost");
        options.put("_isLogoOn", "off");
        options.put("_wifiStatus", wifi("ApMode", serial, "12345678"));
    }

    private void option(String name, String value, String... allowed) {
        options.put(name, value);
        options.put(name + "Support", Arrays.asList(allowed));
    }

    /** The Wi-Fi state as the camera reports it: {WifiMode, <mode>: {ssid, password}}. */
    private static Map<String, Object> wifi(String mode, String ssid, String password) {
        Map<String, Object> net = new LinkedHashMap<>();
        net.put("ssid", ssid);
        net.put("password", password);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("WifiMode", mode);
        status.put(mode, net);
        return status;
    }

    public String getModel() {
        return model;
    }

    public String getSerial() {
        return serial;
    }

    public synchronized String getFirmwareVersion() {
        return firmwareVersion;
    }

    /** A camera of another kind numbers its firmware its own way. */
    public synchronized void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    public synchronized Object getOption(String name) {
        return options.get(name);
    }

    public synchronized void setOption(String name, Object value) {
        options.put(name, value);
    }

    public synchronized boolean hasOption(String name) {
        return name != null && options.containsKey(name);
    }

    /**
     * While a time-lapse photo runs, the frames its interval (option captureInterval, in seconds)
     * has shot; otherwise, on a camera that reports its status (an EGO), the photos taken since it
     * started, so the app sees a shot end; 0 on one whose app ends a shot itself (the 8K).
     */
    public synchronized int getTimeLapseCount(boolean reportsStatus) {
        if (recording && "interval".equals(options.get("captureMode"))) {
            return (int) ((System.currentTimeMillis() - recordingSince) / 1000
                    / Integer.parseInt(String.valueOf(options.get("captureInterval"))));
        }
        return reportsStatus ? photos : 0;
    }

    /** The brackets of the last HDR shot (the state's _superHdrCount). */
    public synchronized int getHdrCount() {
        return hdrBrackets;
    }

    public synchronized boolean isShooting() {
        return recording || live || delayLeft > 0;
    }

    /** The seconds left on the self-timer of a shot, 0 when none runs. */
    public synchronized int getDelayLeft() {
        return delayLeft;
    }

    public synchronized void setDelayLeft(int seconds) {
        delayLeft = seconds;
    }

    public synchronized void setLive(boolean on) {
        live = on;
    }

    /** Takes a photo: a new JPEG on the card. */
    public synchronized File takePhoto() throws IOException {
        File photo = write(PHOTO, media("media/sample.jpg"));
        photos++;
        return photo;
    }

    /**
     * Takes an HDR photo as a camera that leaves the merge to the app: three brackets of one shot,
     * Q360_yyyyMMdd_HHmmss_00001H.JPG to _00003H.JPG (the app names the merged photo _00000H.JPG).
     */
    public synchronized List<File> takeHdrPhoto() throws IOException {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        List<File> brackets = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            File bracket = new File(dcim, String.format(Locale.US, "Q360_%s_%05dH%s", time, i, PHOTO));
            Files.write(bracket.toPath(), media("media/sample.jpg"));
            brackets.add(bracket);
        }
        photos++;
        hdrBrackets = brackets.size();
        return brackets;
    }

    public synchronized void startRecording() {
        recording = true;
        hdrBrackets = 0;
        recordingSince = System.currentTimeMillis();
    }

    /** Ends a recording: a new video on the card, or null when none was running. */
    public synchronized File stopRecording() throws IOException {
        if (!recording) {
            return null;
        }
        recording = false;
        return write(VIDEO, media("media/sample.mp4"));
    }

    private File write(String extension, byte[] bytes) throws IOException {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file;
        int index = 0;
        do {
            file = new File(dcim, String.format(Locale.US, "Q360_%s_%06d%s", time, index++, extension));
        } while (file.exists());
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static byte[] media(String resource) throws IOException {
        try (InputStream in = CameraStore.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("no " + resource + " on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The files on the card, oldest name first. */
    public synchronized List<File> listFiles() {
        File[] files = dcim.listFiles(File::isFile);
        List<File> list = new ArrayList<>(files == null ? Arrays.asList() : Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    public static String urlOf(File file) {
        return DCIM + file.getName();
    }

    public static boolean isVideo(File file) {
        return file.getName().endsWith(VIDEO);
    }

    /** The file at a camera url ("/DCIM/name", or just the name), or null when the card has none. */
    public synchronized File getFile(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        File file = new File(dcim, new File(url).getName());
        return file.isFile() ? file : null;
    }

    /** The small picture of a file: a photo itself, or for a video the sample picture. */
    public synchronized byte[] getThumbnail(String url) throws IOException {
        File file = getFile(url);
        if (file == null) {
            return null;
        }
        return isVideo(file) ? media("media/sample.jpg") : Files.readAllBytes(file.toPath());
    }

    public synchronized boolean delete(String url) {
        File file = getFile(url);
        return file != null && file.delete();
    }

    /** Empties the card. */
    public synchronized void format() {
        for (File file : listFiles()) {
            file.delete();
        }
    }

    public synchronized long getFreeKb() {
        long used = 0;
        for (File file : listFiles()) {
            used += file.length();
        }
        // Free space is the fixed CAPACITY_KB less the files in the card folder, rounded up to
        // whole KB, and never the space left on the host's disk, where a camera measures its own
        // card.
        return CAPACITY_KB - (used + 1023) / 1024;
    }

    /** Keeps a file sent to the camera (firmware, logo) under its name. */
    public synchronized void putUpload(String name, byte[] bytes) throws IOException {
        Files.write(new File(uploads, new File(name).getName()).toPath(), bytes);
    }

    /** The bytes of an uploaded file, or null. */
    public synchronized byte[] getUpload(String name) throws IOException {
        File file = new File(uploads, new File(name).getName());
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** Installs an uploaded firmware: the camera then reports its version. */
    public synchronized boolean updateFirmware(String name, String version) throws IOException {
        if (getUpload(name) == null) {
            return false;
        }
        if (version != null && !version.isEmpty()) {
            firmwareVersion = version;
        }
        return true;
    }

    /** Joins a router (station mode) or goes back to its own access point. */
    public synchronized void setWifi(String mode, String ssid, String password) {
        options.put("_wifiStatus", "sta".equals(mode) ? wifi("StaMode", ssid, password)
                : wifi("ApMode", serial, "12345678"));
    }
}

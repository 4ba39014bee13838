package com.sydalix.unicorn.osc.file;

import com.sydalix.file.IFile;

/**
 * One file on the camera as listed by camera.listFiles (OSC entry fields plus the camera's own
 * "_" fields).
 */
public class FileEntity implements IFile {
    public String name;
    public String fileUrl;
    public long size;
    private String dateTimeZone;
    private double lat;
    private double lng;
    private int width;
    private int height;
    private int bits;
    private int framerate;
    private long duration;
    private String thumbnail;
    private boolean processed;
    private String previewUrl;
    private boolean valid = true;
    private boolean antiShake;
    private boolean rectified;
    private boolean downloadProxyFile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDateTimeZone(String dateTimeZone) {
        this.dateTimeZone = dateTimeZone;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBits() {
        return bits;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public int getFramerate() {
        return framerate;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isAntiShake() {
        return antiShake;
    }

    public void setAntiShake(boolean antiShake) {
        this.antiShake = antiShake;
    }

    public boolean isRectified() {
        return rectified;
    }

    public void setRectified(boolean rectified) {
        this.rectified = rectified;
    }

    public boolean getDownloadProxyFile() {
        return downloadProxyFile;
    }

    @Override
    public void setDownloadProxyFile(boolean downloadProxyFile) {
        this.downloadProxyFile = downloadProxyFile;
    }

    @Override
    public String toString() {
        return "FileEntity{" + name + ", " + fileUrl + ", size=" + size + ", " + width + "x" + height
                + ", bits=" + bits + ", fps=" + framerate + ", duration=" + duration + '}';
    }
}

// Stands in for OkGo 3.x (com.lzy.net:okgo, not served by Maven Central): state of one download.
package com.lzy.okgo.model;

/**
 * Lacks OkGo's speed, date and priority fields, so no speed is measured.
 */
public class Progress {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /** 0..1 */
    public float fraction;
    /** -1 while the length is not known. */
    public long totalSize = -1;
    public long currentSize;
    public int status = NONE;
    public Throwable exception;

    /** Adds count bytes and recomputes fraction. */
    public void add(long count) {
        currentSize += count;
        fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
    }
}

/*
 * Static logging front end. Each public level method funnels into log(), which reads the caller's
 * file, line and method from the current stack and prefixes them to the message. The result goes
 * either straight to android.util.Log or, when file saving is on, through an xlog Logger built for
 * that call. init() must run first, because output stays off until it sets SHOW_LOG_FLAG.
 * SAVE_LOG_TO_FILE_FLAG must already be true at that point for the file printer to exist. The
 * array helpers build one string and pass it to log(), while stack() writes its trace to Log.d
 * directly.
 */
package com.sydalix.common.util;

import android.text.TextUtils;
import android.util.Log;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.sydalix.common.AppConstant;

import java.io.File;

/**
 * 日志管理
 */
public class LogU {
    private static final String LOG_PATH = "/Kandao/QooCam/Log/";
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, so the file printer cleans log files whose last modification
     * is more than 30 minutes old.
     */
    private static final int MAX_TIME = 1000 * 60 * 30; //清除间隔
    /**
     * Checked on every log call but used for the file printer only inside init(); turning it on
     * after init() sends output through xlog with the logcat printer alone.
     */
    public static boolean SAVE_LOG_TO_FILE_FLAG = false;
    /**
     * Defaults to false, so every call made before init() is dropped; only init() sets it and
     * nothing here clears it.
     */
    private static boolean SHOW_LOG_FLAG;
    /**
     * Stays null unless init() ran with SAVE_LOG_TO_FILE_FLAG true; printLog() checks for null and
     * falls back to logcat only.
     */
    private static Printer FILE_PRINTER;
    private static final String TAG = "LogU";
    /**
     * Level codes shared by log() and printLog(); any other value passes the flag check but
     * matches no switch case, so nothing is printed.
     */
    private static final int V = 1;
    private static final int D = 2;
    private static final int I = 3;
    private static final int W = 4;
    private static final int E = 5;

    /**
     * Each call with saving on builds a new FilePrinter, replacing the previous one, with its
     * directory under AppConstant.ROOT_DIR_PATH.
     */
    public static void init() {
        SHOW_LOG_FLAG = true;
        if (SAVE_LOG_TO_FILE_FLAG) {
            File dir = new File(AppConstant.ROOT_DIR_PATH, LOG_PATH);
            FILE_PRINTER = new FilePrinter
                    .Builder(dir.getPath())
                    .fileNameGenerator(new DateFileNameGenerator())
                    .cleanStrategy(new FileLastModifiedCleanStrategy(MAX_TIME)) //清除
                    .flattener(new ClassicFlattener())
                    .build();
        }
    }

    public static void v(Object msg) {
        log(V, null, msg);
    }

    public static void v(String tag, Object msg) {
        log(V, tag, msg);
    }

    public static void d(Object msg) {
        log(D, null, msg);
    }

    public static void d(String tag, Object msg) {
        log(D, tag, msg);
    }

    /**
     * String.format runs before log() checks SHOW_LOG_FLAG, so the formatting cost and any
     * IllegalFormatException occur even while logging is off.
     */
    public static void d(String tag, String format, Object... obj) {
        log(D, tag, String.format(format, obj));
    }

    public static void i(Object msg) {
        log(I, null, msg);
    }

    public static void i(String tag, Object msg) {
        log(I, tag, msg);
    }

    public static void i(String tag, String format, Object... args) {
        log(I, tag, String.format(format, args));
    }

    public static void w(Object msg) {
        log(W, null, msg);
    }

    public static void w(String tag, Object msg) {
        log(W, tag, msg);
    }

    /**
     * The tag becomes tag[name], e.g. tag "Net" and name "upload" give "Net[upload]"; a null tag
     * yields "null[upload]" and so no longer falls back to the file name.
     */
    public static void w(String tag, String name, Object msg) {
        log(W, tag + "[" + name + "]", msg);
    }

    public static void e(Object msg) {
        log(E, null, msg);
    }

    public static void e(String tag, Object msg) {
        log(E, tag, msg);
    }

    public static void e(String tag, String name, Object msg) {
        log(E, tag + "[" + name + "]", msg);
    }

    public static void stack() {
        logStack(null);
    }

    public static void stack(String tag) {
        logStack(tag);
    }

    /**
     * Frames from index 4 upward are listed, index 4 being taken as the caller of stack(). The tag
     * falls back to that caller's file name when null or empty, and the text goes only to Log.d,
     * never to the file printer.
     */
    private static void logStack(String tag) {
        if (SHOW_LOG_FLAG) {
            StackTraceElement elements[] = Thread.currentThread().getStackTrace();
            final String fileName = elements[4].getFileName();
            final String tag2Print = TextUtils.isEmpty(tag) ? fileName : tag;

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Log stack trace");
            stringBuilder.append("\n");
            stringBuilder.append("=======================================================================================================================================================");
            stringBuilder.append("\n");
            for (int i = 4; i < elements.length; i++) {
                stringBuilder.append("|| ").append(elements[i]);
                stringBuilder.append("\n");
            }
            stringBuilder.append("=======================================================================================================================================================");

            Log.d(tag2Print, stringBuilder.toString());
        }
    }

    public static void log(int type, String tag, Object msg) {
        if (false == SHOW_LOG_FLAG) {
            return;
        }
        // elements[4] is assumed to be the caller of a public wrapper: the frames below it are the
        // stack-walk frames, log() itself and one wrapper such as d() or printFloatArray(). A
        // direct call to log() from app code therefore reports the frame one level further out.
        StackTraceElement elements[] = Thread.currentThread().getStackTrace();
        final String fileName = elements[4].getFileName();
        final String functionName = elements[4].getMethodName();
        final int line = elements[4].getLineNumber();
        // Only null falls back to the file name; an empty tag is passed through as it is, unlike
        // in logStack().
        final String tag2Print = tag == null ? fileName : tag;
        StringBuilder stringBuilder = new StringBuilder();
        // For a call at MainActivity.java:57 inside onCreate the prefix is
        // "[(MainActivity.java:57) #onCreate]", followed directly by the message with no space.
        stringBuilder.append("[(").append(fileName).append(":").append(line).append(") #").append(functionName).append("]");

        if (msg == null) {
            stringBuilder.append("Log with null object");
        } else if (msg instanceof Throwable) {
            stringBuilder.append("Throwable! Print stack trace--------------\n");
            stringBuilder.append(Log.getStackTraceString((Throwable) msg));
        } else {
            stringBuilder.append(msg.toString());
        }

        String logStr = stringBuilder.toString();
        // With saving on, the level dispatch moves to printLog(); methodCount 0 turns off xlog's
        // own thread and stack info because logStr already carries the caller prefix.
        if (SAVE_LOG_TO_FILE_FLAG) {
            //开启保存到文件时，交给 xlog 输出
            printLog(type, 0, tag2Print, logStr);
        } else {
            switch (type) {
                case V:
                    Log.v(tag2Print, logStr);
                    break;
                case D:
                    Log.d(tag2Print, logStr);
                    break;
                case I:
                    Log.i(tag2Print, logStr);
                    break;
                case W:
                    Log.w(tag2Print, logStr);
                    break;
                case E:
                    Log.e(tag2Print, logStr);
                    break;
            }
        }
    }

    /**
     * A new line starts every 4 values: {1,2,3,4,5} with tag "m" gives "m  -- \n 1.0 2.0 3.0 4.0
     * -- \n 5.0". The tag only prefixes the text, and the log tag is the caller's file name.
     */
    public static void printFloatArray(String tag, float[] floatArray) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(tag).append(" ");
        for (int i = 0; i < floatArray.length; i++) {
            if (i % 4 == 0)
                stringBuilder.append(" -- \n");
            stringBuilder.append(" ").append(floatArray[i]);
        }
        log(D, null, stringBuilder.toString());
    }

    /**
     * Same grouping of 4 as printFloatArray, but the " -- " markers stay on one line.
     */
    public static void printIntArray(String tag, int[] intArray) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(tag).append(" ");
        for (int i = 0; i < intArray.length; i++) {
            if (i % 4 == 0)
                stringBuilder.append(" -- ");
            stringBuilder.append(" ").append(intArray[i]);
        }
        log(D, null, stringBuilder.toString());
    }

    /**
     * A null array returns before anything is logged. size is clamped to the array length, and a
     * negative size logs only the header.
     */
    public static void printByteArray(String tag, byte[] byteArray, int size) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(tag).append(" byte array start--------------------------------------------------");
        if (byteArray == null) {
            return;
        }
        size = Math.min(size, byteArray.length);
        for (int i = 0; i < size; i++) {
            if (i % 16 == 0) {
                stringBuilder.append(" \n ");
            }
            // %02x on a byte prints its unsigned value, so -1 appears as 0xff; every 16 bytes
            // start a new line.
            stringBuilder.append(String.format(" 0x%02x ", byteArray[i]));
        }
        log(D, null, stringBuilder.toString());
    }

    /**
     * gap sets values per line and must be positive for a non-empty array, since i % gap with gap
     * 0 throws ArithmeticException.
     */
    public static void printShortArray(String tag, short[] shortArray, int gap) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(tag).append(" ");
        for (int i = 0; i < shortArray.length; i++) {
            if (i % gap == 0) {
                stringBuilder.append(" \n ");
            }
            stringBuilder.append(" ").append(shortArray[i]);
        }
        log(D, null, stringBuilder.toString());
    }

    /**
     * A fresh Logger is built for every message. A positive methodCount enables thread info and a
     * stack trace of that depth, while log() passes 0. AndroidPrinter is always attached, so file
     * mode still writes to logcat.
     */
    private static void printLog(int type, int methodCount, String tag, Object obj) {
        Logger.Builder builder = new Logger.Builder();
        if (tag != null)
            builder.tag(tag);

        if (methodCount > 0) {
            builder.t();
            builder.st(methodCount);
        } else {
            builder.nt();
            builder.nst();
        }
        if (FILE_PRINTER != null) {
            builder.printers(new AndroidPrinter(), FILE_PRINTER);
        } else {
            builder.printers(new AndroidPrinter());
        }
        Logger logger = builder.build();
        switch (type) {
            case V:
                logger.v(obj);//详细
                break;
            case D:
                logger.d(obj);//调试
                break;
            case I:
                logger.i(obj);//信息
                break;
            case W:
                logger.w(obj);//警告
                break;
            case E:
                logger.e(obj);//错误
                break;
        }
    }

}

/*
 * Static logging facade over android.util.Log that drops every call until enable() is invoked,
 * then filters by a shared minimum priority. Each logging method needs enabled to be true and
 * level to be at or below its Log priority. enable() also lowers level from INFO to DEBUG, so
 * debug passes while verbose waits for setLevel(Log.VERBOSE). Single-argument forms use the fixed
 * tag, varargs forms join arguments through buildMessage, and infoAlways skips both checks.
 */
package com.bytedance.android.dy.saas.paramsfetcher.core;

import android.util.Log;

public class LiveLogger {
    private static final String TAG = "TTLiveLogger";
    /**
     * Off by default; while false, every logging method except infoAlways returns before reaching
     * Log.
     */
    private static boolean enabled = false;
    /**
     * Minimum Log priority written; a message passes when level <= its priority, so INFO lets
     * info, warn and error through.
     */
    private static int level = Log.INFO;

    public static int getLevel() {
        return level;
    }

    /**
     * Appends each argument plus a space and writes null elements as " null ", so ("a", null, 3)
     * gives "a  null  3 " with a trailing space; an empty array gives "".
     */
    private static String buildMessage(Object[] args) {
        if (args == null || args.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg == null ? " null " : arg.toString()).append(" ");
        }
        return sb.toString();
    }

    public static void setLevel(int level) {
        LiveLogger.level = level;
    }

    public static void verbose(String msg) {
        verbose(TAG, msg);
    }

    /**
     * Captures the current stack by throwing a local exception and skips frame 0, which is
     * logStack itself, so depth 3 logs frames 1 and 2 as ClassName.method lines. The text goes
     * through verbose, so it shows only when enabled and level <= Log.VERBOSE.
     */
    public static void logStack(String tag, int depth) {
        try {
            throw new Exception();
        } catch (Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            StringBuilder sb = new StringBuilder();
            for(int i = 1; i < Math.min(depth, stack.length); i++) {
                if (i > 1) {
                    sb.append("\n");
                }
                sb.append(simpleName(stack[i].getClassName()))
                        .append(".")
                        .append(stack[i].getMethodName());
            }
            verbose(tag, sb.toString());
        }
    }

    public static void verbose(String tag, String msg) {
        if (!enabled) return;
        if (msg == null) return;
        if (level <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        if (!enabled) return;
        // Throwable overloads drop the call only when both the message and the throwable are null.
        if (msg == null && tr == null) return;
        if (level <= Log.VERBOSE) {
            Log.v(tag, msg, tr);
        }
    }

    public static void verbose(String tag, Object... args) {
        if (!enabled) return;
        // A null array is dropped, but an empty one still logs an empty string.
        if (args == null) return;
        if (level <= Log.VERBOSE) {
            Log.v(tag, buildMessage(args));
        }
    }

    public static void debug(String msg) {
        if (!enabled) return;
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (!enabled) return;
        if (msg == null) return;
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (!enabled) return;
        if (msg == null && tr == null) return;
        if (level <= Log.DEBUG) {
            Log.d(tag, msg, tr);
        }
    }

    public static void debug(String tag, Object... args) {
        if (!enabled) return;
        if (args == null) return;
        if (level <= Log.DEBUG) {
            Log.d(tag, buildMessage(args));
        }
    }

    /**
     * Reads only the level and not the enabled flag, so it can return true while debug output is
     * suppressed.
     */
    public static boolean isDebugEnabled() {
        return level <= Log.DEBUG;
    }

    /**
     * Also sets the level to DEBUG, overwriting any earlier setLevel call.
     */
    public static void enable() {
        enabled = true;
        setLevel(Log.DEBUG);
    }

    public static void info(String msg) {
        if (!enabled) return;
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (!enabled) return;
        if (msg == null) return;
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (!enabled) return;
        if (msg == null && tr == null) return;
        if (level <= Log.INFO) {
            Log.i(tag, msg, tr);
        }
    }

    public static void info(String tag, Object... args) {
        if (!enabled) return;
        if (args == null) return;
        if (level <= Log.INFO) {
            Log.i(tag, buildMessage(args));
        }
    }

    public static void warn(String msg) {
        if (!enabled) return;
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        if (!enabled) return;
        if (msg == null) return;
        if (level <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (!enabled) return;
        if (msg == null && tr == null) return;
        if (level <= Log.WARN) {
            Log.w(tag, msg, tr);
        }
    }

    public static void warn(String tag, Object... args) {
        if (!enabled) return;
        if (args == null) return;
        if (level <= Log.WARN) {
            Log.w(tag, buildMessage(args));
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void error(String msg) {
        if (!enabled) return;
        error(TAG, msg);
    }

    // Logs regardless of the enabled flag and the current level
    public static void infoAlways(String tag, String msg) {
        // A null message is dropped, while a null tag falls back to the default tag.
        if (msg == null) return;
        tag = tag == null ? TAG : tag;
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (!enabled) return;
        if (msg == null && tr == null) return;
        if (level <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
    }

    public static void error(String tag, Object... args) {
        if (!enabled) return;
        if (args == null) return;
        if (level <= Log.ERROR) {
            Log.e(tag, buildMessage(args));
        }
    }

    private static String simpleName(String name) {
        // Strips the package prefix, so "a.b.Outer$Inner" becomes "Outer$Inner"; a name without a
        // dot is returned unchanged.
        int pos = name.lastIndexOf('.');
        if (pos < 0) return name;
        return name.substring(pos + 1);
    }

    public static void error(String tag, String msg) {
        if (!enabled) return;
        if (msg == null) return;
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }
}

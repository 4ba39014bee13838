// Stand-in for ByteDance AppLog (RangersAppLog analytics, not served): the registration service is not
// reachable here, so no device or install id is ever assigned and observers are never called.
package com.bytedance.applog;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    private static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();
    private static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void addDataObserver(IDataObserver observer) {
        if (observer != null) observers.add(observer);
    }

    /** Device id; empty while not registered. */
    public static String getDid() {
        return "";
    }

    /** Install id; empty while not registered. */
    public static String getIid() {
        return "";
    }
}

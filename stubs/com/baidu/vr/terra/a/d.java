// Stands in for the missing part of the Baidu VR share SDK fragment (com.baidu.vr.terra, obfuscated name
// kept): the share/upload manager. The service is not reachable here: a share fails at once and gets no
// task id.
package com.baidu.vr.terra.a;

import com.baidu.vr.terra.ShareListener;

public final class d {
    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    /** Starts a share; answers its task id. */
    public String a(int shareType, String content, ShareListener listener) {
        if (listener != null) listener.onFailed("", -1, "Baidu share not reachable");
        return "";
    }

    /** Retries a share; answers its task id. */
    public String a(String taskId, ShareListener listener) {
        if (listener != null) listener.onFailed(taskId, -1, "Baidu share not reachable");
        return "";
    }

    /** Cancels a share. */
    public void a(String taskId) {
    }
}

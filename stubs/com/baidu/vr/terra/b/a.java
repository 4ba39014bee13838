// Stands in for the missing part of the Baidu VR share SDK fragment (com.baidu.vr.terra, obfuscated name
// kept): answer of a call to the share service; errorCode 0 means it answered.
package com.baidu.vr.terra.b;

import okhttp3.Call;

public interface a<T> {
    void onResult(Call call, T result, int errorCode);
}

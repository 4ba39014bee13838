/*
 * Callbacks for one share task's lifecycle (start, progress, finish, failure), each keyed by
 * taskId.
 */
package com.baidu.vr.terra;

/**分享回调*/
public interface ShareListener{
    void onStart(String taskId);
    void onProgress(String taskId, float progress);
    void onFinish(String taskId);
    void onFailed(String taskId, int errorCode, String message);
}

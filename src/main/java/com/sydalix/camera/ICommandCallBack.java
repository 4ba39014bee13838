/*
 * One result hook for ICamera commands, carrying a status code, a progress value and a payload.
 */
package com.sydalix.camera;

/**
 * <br/>
 * * <b>app 调用命令的回调<b>
 */
public interface ICommandCallBack {
    void onResult(int statusCode, float progress, Object data);
}

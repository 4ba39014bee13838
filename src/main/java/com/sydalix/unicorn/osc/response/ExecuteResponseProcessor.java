/*
 * Decodes the JSON reply of an execute command, given as a String or a UTF-8 ByteBuffer, and
 * routes it by its "state" field to the command's callback. A "done" reply goes to the wrapped
 * sub-processor when there are results and a sub-processor; otherwise the results go straight to
 * the callback. "inProgress" reports the completion fraction, and any other state reports an
 * integer error code and a message. Each reply overwrites the fields of the one Result held by
 * this instance.
 */
package com.sydalix.unicorn.osc.response;

import com.sydalix.common.util.LogU;
import com.sydalix.response.Result;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 处理execute命令的响应：done、inProgress及错误状态
 */

public class ExecuteResponseProcessor implements IResponseProcessor {
    private Result mResult;
    private IResponseProcessor mSubProcessor;

    /**
     * processor may be null; then done results always go straight to the callback.
     */
    public ExecuteResponseProcessor(IResponseProcessor processor) {
        mResult = new Result();
        mSubProcessor = processor;
    }

    @Override
    public boolean handleResponse(Object response, Command command) {
        String strResponse = null;
        if (response instanceof String) {
            strResponse = (String) response;
        } else if (response instanceof ByteBuffer) {
            // Decoding consumes the buffer's remaining bytes. Any other response type leaves
            // strResponse null, so no callback fires.
            strResponse = Charset.forName("utf-8").decode(((ByteBuffer) response)).toString();
        }
        LogU.d("test_rev===strResponse===" + strResponse);
        if (strResponse != null) {
            try {
                JSONObject responseJson = new JSONObject(strResponse);
                mResult.name = responseJson.optString("name");
                mResult.state = responseJson.optString("state");
                mResult.id = responseJson.optString("id");
                mResult.results = responseJson.optJSONObject("results");
                mResult.error = responseJson.optJSONObject("error");
                mResult.progress = responseJson.optJSONObject("progress");
                // optString returns "" for a missing key, so a reply without "state" reaches the
                // final else branch and is reported as an error.
                if (mResult.state != null) {
                    if (mResult.state.equals("done")) {
                        // results is null when absent or not an object. With no results, the
                        // callback gets onResult(0, 0, null), even if a sub-processor was given.
                        if (mResult.results != null && mSubProcessor != null) {
                            mSubProcessor.handleResponse(mResult.results, command);
                        } else {
                            if (command.getCommandCallBack() != null) {
                                command.getCommandCallBack().onResult(0, 0, mResult.results);
                            }
                        }
                    } else if (mResult.state.equals("inProgress")) {
                        Progress progress = null;
                        if (mResult.progress != null) {
                            // {"completion":0.5} reaches the callback as 0.5f. A reply with no
                            // progress object reports 0f.
                            progress = parseProgress((JSONObject) mResult.progress);
                        }
                        if (command.getCommandCallBack() != null)
                            command.getCommandCallBack().onResult(0, (progress != null) ? (float) progress.completion : 0f, null);
                    } else {
                        // Defaults apply when there is no error object: code -100 and an empty
                        // message. For example, {"code":"invalidParameterValue","message":"x"}
                        // reports -6 and "x".
                        Error error = null;
                        int errorCode = -100;
                        String errorMsg = "";
                        if (mResult.error != null) {
                            error = parseError((JSONObject) mResult.error);
                        }
                        if (error != null) {
                            errorCode = Error.getCodeIntValue(error.code);
                            errorMsg = error.message;
                        }
                        if (command.getCommandCallBack() != null)
                            command.getCommandCallBack().onResult(errorCode, 0, errorMsg);
                    }
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON is only logged, and no callback fires.
                e.printStackTrace();
            }
        }
        // Returns false on every path.
        return false;
    }

    /**
     * Returns null only for null input.
     */
    private Error parseError(JSONObject errorJSON) {
        if (errorJSON == null) {
            return null;
        }
        Error error = new Error();
        error.code = errorJSON.optString("code");
        error.message = errorJSON.optString("message");
        error.errorDetailArray = errorJSON.optJSONArray("_errorDetail");
        return error;
    }

    /**
     * optDouble gives NaN when "completion" is absent, and that NaN is passed to the callback.
     */
    private Progress parseProgress(JSONObject progressJSON) {
        if (progressJSON == null) {
            return null;
        }
        Progress progress = new Progress();
        progress.completion = progressJSON.optDouble("completion");
        return progress;
    }
}

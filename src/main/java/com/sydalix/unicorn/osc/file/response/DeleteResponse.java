/*
 * Passes the "fileUrls" object of a JSON reply to the command's callback with code 0. Any other
 * reply type is ignored, and handleResponse always returns false.
 */
package com.sydalix.unicorn.osc.file.response;

import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;

import org.json.JSONObject;

public class DeleteResponse implements IResponseProcessor {

    @Override
    public boolean handleResponse(Object response, Command command) {
        if (response instanceof JSONObject) {
            JSONObject jObj = (JSONObject) response;
            JSONObject entries = jObj.optJSONObject("fileUrls");
            if (command.getCommandCallBack() != null) {
                command.getCommandCallBack().onResult(0,0, entries);
            }
        }
        return false;
    }
}

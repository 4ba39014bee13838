/*
 * Turns the results object of a getOptions reply into callbacks, and is wrapped by
 * ExecuteResponseProcessor in Option.getOption. Each key that UnicornAdapter maps to a property id
 * is reported at once as its own GetInfo. Unmapped keys containing "Support" are gathered into
 * SupportBean entries, which are reported together in one callback after the loop.
 */
package com.sydalix.unicorn.osc.setting;

import android.util.Log;

import com.sydalix.bean.GetInfo;
import com.sydalix.camera.KDPropertyId;
import com.sydalix.common.util.StringUtil;
import com.sydalix.unicorn.adapter.SupportBean;
import com.sydalix.unicorn.adapter.UnicornAdapter;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GetOptionsResponse implements IResponseProcessor {
    @Override
    public boolean handleResponse(Object response, Command command) {
        if (response != null && response instanceof JSONObject) {
            JSONObject responseJson = (JSONObject) response;
            // Accepts both {"options":{...}} and a bare options object.
            JSONObject optionJSON = responseJson.optJSONObject("options");
            if (optionJSON == null) {
                optionJSON = responseJson;
            }
            if (optionJSON != null) {
                Iterator<String> iterator = optionJSON.keys();
                List<SupportBean> supportBeanList = null;
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    int iOpropertyId = UnicornAdapter.getPropertyIdByKey(key);
                    // -100: key has no property id
                    if (iOpropertyId != KDPropertyId.CAMERA_INVALID_CMD) {
                        // String.valueOf renders numbers and nested JSON as text, so 80 becomes
                        // "80".
                        String value = String.valueOf(optionJSON.opt(key));
                        if (iOpropertyId == KDPropertyId.CAMERA_PARAMETER_EV) {
                            value = StringUtil.saveOneBitOneRound(value);
                        }
                        // fileFormat is sent under one of two ids chosen by its value, and this
                        // overrides the id the key mapped to. A value containing "framerate" is
                        // taken as a video size, and any other value as a photo type.
                        if (key != null && key.equals(OptionKey.FILE_FORMAT)) {
                            if (value.contains("framerate")) {
                                iOpropertyId = KDPropertyId.VIDEO_SIZE;
                            } else {
                                iOpropertyId = KDPropertyId.CAMERA_PARAMETER_PHOTO_TYPE;
                            }
                        }
                        GetInfo getInfo = new GetInfo();
                        getInfo.propertyId = iOpropertyId;
                        getInfo.value = value;
                        getInfo.key = key;
                        Log.d("test_rev=chg", "=iOpropertyId==" + String.format("%x", iOpropertyId) + "==value=" + value);
                        // The callback fires once per mapped key, in the key order the JSONObject
                        // gives.
                        if (command.getCommandCallBack() != null)
                            command.getCommandCallBack().onResult(0, 0, getInfo);
                    } else {
                        // Unmapped keys without "Support" are dropped. Supportlist is null when
                        // the value is not a JSON array.
                        if (key != null && key.contains("Support")) {
                            if (supportBeanList == null) {
                                supportBeanList = new ArrayList<SupportBean>();
                            }
                            SupportBean bean = new SupportBean();
                            bean.supportName = key;
                            bean.Supportlist = optionJSON.optJSONArray(key);
                            supportBeanList.add(bean);
                        }
                    }
                }
                // Sent only after every single-value callback, and only when at least one support
                // key was found.
                if (supportBeanList != null && supportBeanList.size() > 0) {
                    if (command.getCommandCallBack() != null)
                        command.getCommandCallBack().onResult(0, 0, supportBeanList);
                }
            }
        }
        // Returns false on every path.
        return false;
    }
}

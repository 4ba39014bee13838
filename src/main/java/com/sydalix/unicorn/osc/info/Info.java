/*
 * Builds a GET request for the /osc/info endpoint and parses the camera's JSON reply into a
 * DeviceInfoItem. getRequestCommand wraps the request in a Command with this object as its
 * response processor. handleResponse then decodes the body, replaces mInfoItem with a fresh item,
 * and fills in device identity, capability flags, ports, API levels and lens calibration. It
 * stores raw calibration data in shared preferences under the serial number and passes the item to
 * the command's callback. getInfo returns the last parsed item, or an empty one before any reply,
 * and two format-specific parsers turn firmware version strings into comparable integers.
 */
package com.sydalix.unicorn.osc.info;

import android.text.TextUtils;
import android.util.Log;

import com.sydalix.bean.DeviceInfoItem;
import com.sydalix.bean.LensParams;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.SharedPreferencesUtils;
import com.sydalix.common.util.StringUtil;
import com.sydalix.unicorn.cmdengin.Command;
import com.sydalix.unicorn.cmdengin.IResponseProcessor;
import com.sydalix.unicorn.cmdengin.Request;
import com.sydalix.unicorn.cmdengin.Session;
import com.sydalix.unicorn.http.PresetHttpHeader;
import com.sydalix.unicorn.http.receiver.SimpleMsgResponseReceiver;
import com.sydalix.unicorn.osc.SessionID;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Info implements IResponseProcessor, SessionID {

    private String TAG="Info";

    private final String API = "/osc/info";
    private final short SESSION_INFO_GET = 0x0101;
    private final String mRemoteControlIp;

    public Info(String remoteControlIp) {
        super();
        mRemoteControlIp = remoteControlIp;
    }


    /**
     * Replaced by each parsed response, and created empty on demand by getInfo if no reply has
     * arrived yet.
     */
    DeviceInfoItem mInfoItem = null;
    public DeviceInfoItem getInfo() {
        if (mInfoItem == null) {
            mInfoItem = new DeviceInfoItem();
        }
        return mInfoItem;
    }

    public Command getRequestCommand() {
        Command cmd = new Command(getRequest(), this);
        cmd.setHttpResponseReceiver(new SimpleMsgResponseReceiver(cmd));
        cmd.setSession(new Session(SESSION_INFO_GET, Session.STATE_START_AND_END, Session.TYPE_MSG));
        return cmd;
    }

    private Request getRequest() {
        Request request = new Request(API, "");
        request.setMethod("GET");
        request.setHeader(PresetHttpHeader.getCommonMsgHeader());
        return request;
    }


    public boolean handleResponse(Object obj, Command cmd) {
        Log.d(TAG," is String " + (obj instanceof String) + " handleResponse " + obj + " command " + cmd);
        String jsonStr = null;
        if (obj instanceof String) {
            jsonStr = (String) obj;
        } else if (obj instanceof ByteBuffer) {
            // Decoding reads the buffer from its position to its limit. Any other object type
            // leaves jsonStr null, so nothing is parsed and no callback fires.
            jsonStr = Charset.forName("utf-8").decode((ByteBuffer) obj).toString();
        }
        if (jsonStr != null) {
            try {
                // The item is assigned before parsing, so fields from an earlier reply never
                // linger. If a later step throws, getInfo returns this partly filled item and the
                // callback is not called.
                mInfoItem = new DeviceInfoItem();
                JSONObject root = new JSONObject(jsonStr);
                JSONArray api = root.optJSONArray("api");
                Log.d(TAG, "apilist " + api);
                if (api != null) {
                    List<String> apiList = new ArrayList<String>();
                    for (int i = 0; i < api.length(); i++) {
                        apiList.add(api.get(i).toString());
                    }
                    mInfoItem.api = apiList;
                }
                // optString yields an empty string for a missing key, never null.
                mInfoItem.manufacturer = root.optString("manufacturer");
                mInfoItem.model = root.optString("model");
                mInfoItem.serialNumber = root.optString("serialNumber");
                // With no serial number, the remote-control IP stands in for it, or the model if
                // the IP is empty too. The result becomes the preferences key used for calibration
                // data below.
                if (TextUtils.isEmpty(mInfoItem.serialNumber)) {
                    if (TextUtils.isEmpty(mRemoteControlIp)) {
                        mInfoItem.serialNumber = mInfoItem.model;
                    } else {
                        mInfoItem.serialNumber = mRemoteControlIp;
                    }
                }

                mInfoItem.firmwareVersion = root.optString("firmwareVersion");
                // A missing firmware version arrives as "" and goes to the new-format parser,
                // which returns Integer.MAX_VALUE. A malformed version is also mapped to MAX_VALUE
                // here, so both count as the newest firmware.
                try {
                    mInfoItem.firmwareVersionCode = parseFirmwareVersionCode(mInfoItem.firmwareVersion);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mInfoItem.firmwareVersionCode = Integer.MAX_VALUE;
                }
                mInfoItem.supportUrl = root.optString("supportUrl");
                mInfoItem.gps = root.optBoolean("gps");
                mInfoItem.gyro = root.optBoolean("gyro");

                mInfoItem.cameraHdrMerge = root.optBoolean("_hdrMerge", false);
                mInfoItem.live180Pro = root.optBoolean("_live180Pro", false);
                mInfoItem.live10Bit = root.optBoolean("_live10Bit", false);
                mInfoItem.supportStaMode = root.optBoolean("_supportStaMode", false);

                // Unlike optString on a missing key, this leaves workingState at the item's
                // default when the key is absent.
                if(root.has("_workingState")){
                    mInfoItem.workingState = root.optString("_workingState");
                }
                if(root.has("_errorDetail")){
                    JSONObject  workerror = root.optJSONObject("_errorDetail");
                    // If "_errorDetail" is present but is not an object, workerror is null and
                    // the working state model is not read.
                    if(workerror != null && workerror.has("_workingState")){
                        mInfoItem.workingStateModel = workerror.optString("_workingState");
                    }
                }

                // This runs even when the array is missing, so the three function flags are always
                // reset to false first.
                JSONArray functionArray = root.optJSONArray("_supportFunction");
                parseFunctionList(functionArray);

                int proxyLevel = root.optInt("_supportFileProxyLevel",0);
                // Any positive proxy level enables the 10-bit to 8-bit download flag, and a
                // missing key counts as 0.
                if(proxyLevel > 0){
                    mInfoItem.download10BitTo8bit = true;
                } else{
                    mInfoItem.download10BitTo8bit = false;
                }

                JSONObject endpoints = root.optJSONObject("endpoints");
                if (endpoints != null) {
                    // Missing port keys give 0. Without an endpoints object, both ports keep the
                    // item's defaults.
                    mInfoItem.httpPort = endpoints.optInt("httpPort");
                    mInfoItem.httpUpdatesPort = endpoints.optInt("httpUpdatesPort");
                }
                JSONArray apiLevelArray = root.optJSONArray("apiLevel");
                LogU.d("serialNumber " + mInfoItem.serialNumber);
                if (apiLevelArray != null) {
                    Log.d(TAG, "apiLevel = " + apiLevelArray + " length " + apiLevelArray.length());
                    int[] apiLevel = new int[apiLevelArray.length()];
                    for (int i = 0; i < apiLevelArray.length(); i++) {
                        Object o = apiLevelArray.get(i);
                        try {
                            // An element that is not an Integer throws, which is caught here, and
                            // that slot stays 0. The array always has the JSON array's length.
                            apiLevel[i] = ((Integer) o).intValue();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mInfoItem.apiLevel = apiLevel;
                }
                JSONObject params= root.optJSONObject("_calibaration");
                if(params!=null) {
                    LensParams lensParams=new LensParams();
                    JSONObject params4k=params.optJSONObject("4k");
                    if(params4k!=null) {
                        String len1 = params4k.optString("len1");
                        String len2 = params4k.optString("len2");
                        // Both strings must be longer than one character, or that resolution's
                        // parameters stay unset. lensParams is still attached even if neither
                        // resolution qualifies.
                        if(len1!=null&&len1.length()>1&&len2!=null&&len2.length()>1)
                            lensParams.setLensParams_4K(new String[]{len1, len2});
                    }
                    JSONObject params8k=params.optJSONObject("8k");
                    if(params8k!=null) {
                        String len1 = params8k.optString("len1");
                        String len2 = params8k.optString("len2");
                        if(len1!=null&&len1.length()>1&&len2!=null&&len2.length()>1)
                            lensParams.setLensParams_8k(new String[]{len1, len2});
                    }
                    mInfoItem.lensParams=lensParams;
                }
                String calibData= root.optString("_calibarationData");
                if(!StringUtil.isEmpty(calibData)){
                    // The key may be the IP or model fallback chosen above, not a true serial
                    // number.
                    SharedPreferencesUtils.putString(mInfoItem.serialNumber,calibData);
                }
                Log.d(TAG, "getCommandCallBack= " + cmd.getCommandCallBack());
                // The callback receives code 0, progress 0 and the item, and is skipped if any
                // earlier step threw.
                if (cmd.getCommandCallBack() != null)
                    cmd.getCommandCallBack().onResult(0, 0, mInfoItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // True is returned for every input, including bodies that could not be decoded or parsed.
        return true;
    }

    //解析出支持的功能
    private void parseFunctionList(JSONArray array) {
        // The flags are reset first, so an absent or empty array means no support. Unknown names
        // are ignored and repeated names are harmless.
        mInfoItem.supportSetLiveBottomLogo = false;
        mInfoItem.supportLiveEncoderChangeable = false;
        mInfoItem.supportSwitchModeChangePreview = false;
        if ((null == array) || (array.length() <= 0)) {
            return;
        }

        for (int i = 0; i < array.length(); ++i) {
            String function = array.optString(i);
            // optString converts non-string elements to text and yields "" for missing ones.
            if (null == function) {
                continue;
            }
            switch (function) {
                case "SetLiveBottomLogo":
                    mInfoItem.supportSetLiveBottomLogo = true;
                    break;
                case "LiveEncoderChangeable":
                    mInfoItem.supportLiveEncoderChangeable = true;
                    break;
                case "SwitchModeChangePreview":
                    mInfoItem.supportSwitchModeChangePreview = true;
                    break;
            }
        }
    }

    private int parseFirmwareVersionCode(String firmVer) {
        if (firmVer == null) {
            return 0;
        } else if (firmVer.contains("U0U")) {// 老版本固件，U0U-v1.0
            return parseOldDeviceFirmwareVersionCode(firmVer);
        } else {// 新版本固件，v1.1.2
            return parseNewDeviceFirmwareVersionCode(firmVer);
        }
    }

    private int parseOldDeviceFirmwareVersionCode(String firmVer) {
        int fmVer = 0;
        if (firmVer != null) {
            // Only the text before the first dot is used: "U0U" is removed from it and the rest
            // goes to StringUtil.stringToInt.
            String[] verInfos = firmVer.split("\\."); // 注意 正则转义字符
            String topVersion = null;
            if (verInfos != null && verInfos.length > 0) {
                topVersion = verInfos[0];
            }
            if (topVersion != null) {
                fmVer = StringUtil.stringToInt(topVersion.replaceAll("U0U", ""));
            }
            // A result of 0 is raised to 9999, so old firmware whose version cannot be read is
            // treated as high.
            if (fmVer == 0) {
                fmVer = 9999;//容错处理，如果异常，设置最高版本
            }
        }
        return fmVer;
    }


    private int parseNewDeviceFirmwareVersionCode(String firmVer) {
        // MAX_VALUE stays the result when the input is null or when nothing is collected. For
        // example, "" splits to one empty part, and the joined string is empty.
        int verCode = Integer.MAX_VALUE;
        if (firmVer != null) {
            // Every "v" in the string is removed, not only a leading one.
            String version = firmVer.replace("v", "");
            String[] verCodes = version.split("\\.");
            StringBuilder sb = new StringBuilder("");
            // At most three dot-separated parts are joined, and every part after the first is
            // padded to two digits. For example, "v1.1.2" gives "1", "01" and "02", so the result
            // is 10102; "v1.10.3" gives 11003.
            for (int i = 0; i < verCodes.length && i < 3; i++) {
                String verItem = verCodes[i];
                // A part of length under two that is empty or not a digit makes Integer.valueOf
                // throw NumberFormatException, which handleResponse catches.
                if (i != 0 && verItem.length() < 2) {
                    verItem = String.format("%02d", Integer.valueOf(verCodes[i]));
                }
                sb.append(verItem);
            }
            String verStr = sb.toString();
            if (verStr.length() != 0) {
                // A non-numeric or over-long string throws here. handleResponse catches that and
                // treats the version as the newest.
                verCode = Integer.parseInt(verStr);
            }
        }
        return verCode;
    }
}

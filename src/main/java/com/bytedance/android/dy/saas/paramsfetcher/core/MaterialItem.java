/*
 * Holds one material's url, byte size, extra JSON and error code; isValid needs error code zero
 * and a non-empty url.
 */
package com.bytedance.android.dy.saas.paramsfetcher.core;

import android.text.TextUtils;

import org.json.JSONObject;

public class MaterialItem {
    public String url;

    public long sizeBytes;

    public JSONObject extra;

    public long errorCode;

    public MaterialItem(){
    }

    public boolean isValid(){
        return errorCode == 0 && !TextUtils.isEmpty(url);
    }
}

/*
 * Subclasses implement parseData for their own reply shape and can build the root object through
 * convertJSONObject. Malformed text surfaces as the JSONException both methods declare.
 */
package com.sydalix.common.io;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one kind of cloud reply (templates, tutorials, ads, music) into its data set.
 */
public abstract class EncryptJsonParser<T> {

    public abstract T parseData(String json) throws JSONException;

    /**
     * The reply's JSON object. Replies are taken as plain JSON text.
     */
    protected JSONObject convertJSONObject(String json) throws JSONException {
        return new JSONObject(json);
    }
}

/*
 * Holds one named support list sent by the camera, such as the "_shutterSpeedSupport" list read by
 * UnicornParameterManager, as a JSON array.
 */
package com.sydalix.unicorn.adapter;

import org.json.JSONArray;

public class SupportBean {
    public String supportName = "";
    public JSONArray  Supportlist;

    @Override
    public String toString() {
        return "SupportBean{" +
                "supportName='" + supportName + '\'' +
                ", Supportlist=" + Supportlist +
                '}';
    }
}

/*
 * Holds four integer image settings and turns them into a flat JSON object with the keys iso, awb,
 * ev and st, for example {"iso":0,"awb":0,"ev":2,"st":1000}. Key order may vary because a HashMap
 * backs it.
 */
package com.sydalix.rhino.protocol;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImageQuality {
    int iso;
    int awb;
    int ev;
    int st;

    public ImageQuality(int iso, int awb, int ev, int st) {
        this.iso = iso;
        this.awb = awb;
        this.ev = ev;
        this.st = st;
    }

    public String toJsonString() {
        Map<String, Integer> jsonMap = new HashMap<>();
        jsonMap.put("iso", iso);
        jsonMap.put("awb", awb);
        jsonMap.put("ev", ev);
        jsonMap.put("st", st);

        return new JSONObject(jsonMap).toString();
    }
}

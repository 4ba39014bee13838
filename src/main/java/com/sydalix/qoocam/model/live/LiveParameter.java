/*
 * Holds the settings for one live stream as strings. These are the platform, destination URLs,
 * phone bitrate, user name and description, plus resolution, bitrate and encoder for both the
 * standard and 180 modes. It converts to and from a JSONObject with underscore-prefixed keys,
 * copies itself field by field, and can be reset to defaults. The JSON form carries only nine of
 * the twelve fields; phone bitrate, description and plane URL are left out in both directions.
 */
package com.sydalix.qoocam.model.live;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveParameter {
    /**
     * Platform names meant for liveProPlatform; OTHER_PLATFORM is the starting value.
     */
    public static final String FACEBOOK_PLATFORM = "facebook";
    public static final String YOUTUBE_PLATFORM = "youtube";
    public static final String KWAI_PLATFORM = "kwai";
    public static final String DOUYIN_PLATFORM = "douyin";
    public static final String OTHER_PLATFORM = "other";

    public static final String DEFAULT_PLATFORM_NAME = "QooCamUser";
    private String liveProUrl = null;
    private String liveProPlatform = OTHER_PLATFORM;
    /**
     * Resolutions are written as width x height @ frame rate; the 180-mode default is square.
     */
    private String liveProResolution = "3840x1920@30";
    private String livePro180Resolution = "3840x3840@30";
    private String liveProBitrate = "20";
    private String livePro180Bitrate = "20";
    private String livePhoneBitrate = "4";
    private String liveProEncoder = "h264";
    private String livePro180Encoder = "h264";
    private String liveProUserName = DEFAULT_PLATFORM_NAME;
    private String liveDescription = null;
    private String livePlaneUrl = null;

    public String getLiveProUrl() {
        return liveProUrl;
    }

    public void setLiveProUrl(String liveProUrl) {
        this.liveProUrl = liveProUrl;
    }

    public String getLivePlaneUrl() {
        return livePlaneUrl;
    }

    public void setLivePlaneUrl(String livePlaneUrl) {
        this.livePlaneUrl = livePlaneUrl;
    }

    public String getLiveProPlatform() {
        return liveProPlatform;
    }

    public void setLiveProPlatform(String liveProPlatform) {
        this.liveProPlatform = liveProPlatform;
    }

    public String getLiveProResolution() {
        return liveProResolution;
    }

    public void setLiveProResolution(String liveProResolution) {
        this.liveProResolution = liveProResolution;
    }

    public String getLiveProBitrate() {
        return liveProBitrate;
    }

    public void setLiveProBitrate(String liveProBitrate) {
        this.liveProBitrate = liveProBitrate;
    }

    public String getLivePhoneBitrate() {
        return livePhoneBitrate;
    }

    public void setLivePhoneBitrate(String livePhoneBitrate) {
        this.livePhoneBitrate = livePhoneBitrate;
    }

    public String getLiveProEncoder() {
        return liveProEncoder;
    }

    public void setLiveProEncoder(String liveProEncoder) {
        this.liveProEncoder = liveProEncoder;
    }

    public String getLiveProUserName() {
        return liveProUserName;
    }

    public void setLiveProUserName(String liveProUserName) {
        this.liveProUserName = liveProUserName;
    }

    public String getLiveDescription() {
        return liveDescription;
    }

    public void setLiveDescription(String liveDescription) {
        this.liveDescription = liveDescription;
    }

    public String getLivePro180Resolution() {
        return livePro180Resolution;
    }

    public void setLivePro180Resolution(String livePro180Resolution) {
        this.livePro180Resolution = livePro180Resolution;
    }

    public String getLivePro180Bitrate() {
        return livePro180Bitrate;
    }

    public void setLivePro180Bitrate(String livePro180Bitrate) {
        this.livePro180Bitrate = livePro180Bitrate;
    }

    public String getLivePro180Encoder() {
        return livePro180Encoder;
    }

    public void setLivePro180Encoder(String livePro180Encoder) {
        this.livePro180Encoder = livePro180Encoder;
    }

    /**
     * Writes nine fields under underscore-prefixed keys; parseJsonToObject reads the same keys, so
     * those nine round-trip between the two.
     */
    public JSONObject getJsonObject() {
        Map<String,String> temp = new HashMap<>();
        temp.put("_liveProUrl",liveProUrl);
        temp.put("_liveProPlatform",liveProPlatform);
        temp.put("_liveProResolution",liveProResolution);
        temp.put("_liveProBitrate",liveProBitrate);
        temp.put("_liveProEncoder",liveProEncoder);
        temp.put("_liveProUserName",liveProUserName);
        temp.put("_livePro180Bitrate", livePro180Bitrate);
        temp.put("_livePro180Resolution", livePro180Resolution);
        temp.put("_livePro180Encoder", livePro180Encoder);

        return new JSONObject(temp);
    }

    public void parseJsonToObject(JSONObject jsonObject){
        // A null argument leaves every field unchanged, and the three fields outside the JSON are
        // never touched.
        if(null != jsonObject) {
            // optString returns an empty string for a missing key, so these six fields become
            // empty rather than keeping their defaults.
            liveProUrl = jsonObject.optString("_liveProUrl");
            liveProPlatform = jsonObject.optString("_liveProPlatform");
            liveProResolution = jsonObject.optString("_liveProResolution");
            liveProBitrate = jsonObject.optString("_liveProBitrate");
            liveProEncoder = jsonObject.optString("_liveProEncoder");
            liveProUserName = jsonObject.optString("_liveProUserName");
            // The 180-mode fields fall back to explicit values when their keys are absent; the
            // bitrate fallback here is 30, while the initializer uses 20.
            livePro180Bitrate = jsonObject.optString("_livePro180Bitrate","30");
            livePro180Resolution = jsonObject.optString("_livePro180Resolution","3840x3840@30");
            livePro180Encoder = jsonObject.optString("_livePro180Encoder","h264");
        }
    }

    @Override
    public String toString() {
        // Lists nine fields; the three 180-mode fields are not included.
        return "LiveParameter{" +
                "liveProUrl='" + liveProUrl + '\'' +
                ", liveProPlatform='" + liveProPlatform + '\'' +
                ", liveProResolution='" + liveProResolution + '\'' +
                ", liveProBitrate='" + liveProBitrate + '\'' +
                ", livePhoneBitrate='" + livePhoneBitrate + '\'' +
                ", liveProEncoder='" + liveProEncoder + '\'' +
                ", liveProUserName='" + liveProUserName + '\'' +
                ", liveDescription='" + liveDescription + '\'' +
                ", livePlaneUrl='" + livePlaneUrl + '\'' +
                '}';
    }
    @Override
    public LiveParameter clone() {
        LiveParameter clone = new LiveParameter();
        clone.setLiveProUrl(liveProUrl);
        clone.setLiveProPlatform(liveProPlatform);
        clone.setLiveProResolution(liveProResolution);
        clone.setLiveProBitrate(liveProBitrate);
        clone.setLiveProEncoder(liveProEncoder);
        clone.setLiveProUserName(liveProUserName);
        clone.setLiveDescription(liveDescription);
        clone.setLivePhoneBitrate(livePhoneBitrate);
        clone.setLivePlaneUrl(livePlaneUrl);
        clone.setLivePro180Bitrate(livePro180Bitrate);
        clone.setLivePro180Encoder(livePro180Encoder);
        clone.setLivePro180Resolution(livePro180Resolution);


        return clone;
    }

    /**
     * Restores the initial values except for the bitrates. The standard and 180 bitrates become 30
     * and the phone bitrate becomes 10, where a fresh instance starts at 20, 20 and 4.
     */
    public void reset(){
        liveProUrl = null;
        liveProPlatform = OTHER_PLATFORM;
        liveProResolution = "3840x1920@30";
        livePro180Resolution = "3840x3840@30";
        liveProBitrate = "30";
        livePro180Bitrate = "30";
        livePhoneBitrate = "10";
        liveProEncoder = "h264";
        livePro180Encoder = "h264";
        liveProUserName = DEFAULT_PLATFORM_NAME;
        liveDescription = null;
        livePlaneUrl = null;
    }
}

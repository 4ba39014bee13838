/*
 * Parses the JSON replies for advertising, template and tutorial lists into their bean sets. Each
 * parser gets a JSONObject from the text through convertJSONObject, inherited from
 * EncryptJsonParser, and accepts the reply only when its code field is 200; any other code, or
 * none, yields null. From the result object it reads count_total and one array of items, copying
 * fields with org.json opt getters. An absent number therefore becomes 0 and an absent string an
 * empty string. A reply without result or without the array gives a set with total 0 and no items.
 */
package com.sydalix.qoocam.module.http;

import com.sydalix.qoocam.module.bean.AdvertisingBean;
import com.sydalix.qoocam.module.bean.AdvertisingSet;
import com.sydalix.qoocam.module.bean.CameraTutorialBean;
import com.sydalix.qoocam.module.bean.CameraTutorialSet;
import com.sydalix.qoocam.module.bean.TemplateBean;
import com.sydalix.qoocam.module.bean.TemplateSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserSet {


    /**
     * Status field and the one value that counts as success; a missing code reads as 0 and fails
     * the check.
     */
    private static final String CODE = "code";
    private static final int SUCCEE_CODE = 200;

    public static class AdvertisingParser extends EncryptJsonParser<AdvertisingSet> {

        @Override
        public AdvertisingSet parseData(String d)
                throws JSONException {
            JSONObject json = convertJSONObject(d);
            AdvertisingSet advertisingSet = null;
            if (SUCCEE_CODE == json.optInt(CODE)) {
                advertisingSet = new AdvertisingSet();
                JSONObject infoJson = json.optJSONObject("result");
                if (infoJson != null) {
                    // Total across all pages on the server, not the length of this page; the
                    // caller derives the page count from it.
                    advertisingSet.mCountTotal = infoJson.optInt("count_total");
                    JSONArray arrayObj = infoJson.optJSONArray("activity_ads");


                    if (arrayObj != null) {
                        for (int i = 0; i < arrayObj.length(); i++) {
                            AdvertisingBean advertisingBean = new AdvertisingBean("", "");
                            JSONObject jsonObj = arrayObj.optJSONObject(i);
                            advertisingBean.mId = jsonObj.optInt("id");
                            advertisingBean.mName = jsonObj.optString("name");
                            // The url object is optional; without it the two URL fields keep
                            // whatever the bean's constructor set.
                            JSONObject urlObject = jsonObj.optJSONObject("url");
                            if (urlObject != null) {
                                advertisingBean.mThumbnailUrl = urlObject.optString("thumbnail");
                                advertisingBean.mPopularizeUrl = urlObject.optString("popularize_url");
                            }
                            advertisingSet.mListAdvertisingData.add(advertisingBean);
                        }
                    }


                }
            }
            // Null only when the code check failed.
            return advertisingSet;
        }
    }

    public static class TemplateParser extends EncryptJsonParser<TemplateSet> {

        @Override
        public TemplateSet parseData(String d)
                throws JSONException {
            JSONObject json = convertJSONObject(d);
            TemplateSet templateSet = null;
            // Same envelope as advertising; items live in the template array.
            if (SUCCEE_CODE == json.optInt(CODE)) {
                templateSet = new TemplateSet();
                JSONObject infoJson = json.optJSONObject("result");
                if (infoJson != null) {
                    templateSet.mCountTotal = infoJson.optInt("count_total");
                    JSONArray arrayObj = infoJson.optJSONArray("template");


                    if (arrayObj != null) {
                        for (int i = 0; i < arrayObj.length(); i++) {
                            JSONObject jsonObj = arrayObj.optJSONObject(i);
                            TemplateBean bean = new TemplateBean();
                            // Every field is copied with an opt getter, so a template missing id
                            // or version gets 0.
                            bean.mDuration = jsonObj.optInt("duration");
                            bean.mId = jsonObj.optInt("id");
                            bean.mTag = jsonObj.optString("tag");
                            bean.mTemplateName = jsonObj.optString("name");
                            // A numeric string such as "3" is coerced to 3; other text gives 0.
                            bean.mTemplateVersion = jsonObj.optInt("version");
                            JSONObject urlObject = jsonObj.optJSONObject("url");
                            if (urlObject != null) {
                                bean.mDotUrl = urlObject.optString("dot_url");
                                bean.mSampleUrl = urlObject.optString("sample_url");
                                bean.mThumbnailUrl = urlObject.optString("thumbnail_url");
                                bean.mGuideUrl = urlObject.optString("guide_url");
                            }
                            // Shooting guidance is optional and, like url, leaves the bean's
                            // fields untouched when absent.
                            JSONObject guideDetail = jsonObj.optJSONObject("guide_describes");
                            if (guideDetail != null) {
                                bean.mShootEquipment = guideDetail.optString("shoot_equipment");
                                bean.mShootMethod = guideDetail.optString("shoot_method");
                                bean.mShootScene = guideDetail.optString("shoot_scene");
                            }
                            // Beans are appended in array order, so list order matches the
                            // server's.
                            templateSet.mListTemplate.add(bean);
                        }
                    }


                }
            }
            return templateSet;
        }
    }

    public static class CameraTutorialParser extends EncryptJsonParser<CameraTutorialSet> {

        @Override
        public CameraTutorialSet parseData(String d)
                throws JSONException {
            JSONObject json = convertJSONObject(d);
            CameraTutorialSet cameraTutorialSet = null;
            // Same envelope again; items come from tutorial_video.
            if (SUCCEE_CODE == json.optInt(CODE)) {
                cameraTutorialSet = new CameraTutorialSet();
                JSONObject infoJson = json.optJSONObject("result");
                if (infoJson != null) {
                    cameraTutorialSet.mCountTotal = infoJson.optInt("count_total");
                    JSONArray arrayObj = infoJson.optJSONArray("tutorial_video");


                    if (arrayObj != null) {
                        for (int i = 0; i < arrayObj.length(); i++) {
                            JSONObject jsonObj = arrayObj.optJSONObject(i);
                            CameraTutorialBean bean = new CameraTutorialBean();
                            bean.mId = jsonObj.optInt("id");
                            bean.mTutorialName = jsonObj.optString("name");
                            bean.mTag = jsonObj.optString("tag");
                            bean.mDescription = jsonObj.optString("description");
                            JSONObject urlObject = jsonObj.optJSONObject("url");
                            if (urlObject != null) {
                                bean.mTutorialVideoUrl = urlObject.optString("video_url");
                                // Tutorial thumbnails use the key thumbnail, whereas templates use
                                // thumbnail_url.
                                bean.mTutorialThumbnailUrl = urlObject.optString("thumbnail");
                            }
                            cameraTutorialSet.mCameraTutorialList.add(bean);
                        }
                    }


                }
            }
            return cameraTutorialSet;
        }
    }
}

/*
 * Turns JSON response bodies from the content server into music, template, tutorial and
 * advertising sets for HttpManager. Each parser gets a JSONObject from convertJSONObject and
 * checks the response code. On a matching code it fills a new set from the "result" object and its
 * item array; on any other code it returns null. Absent fields fall back to the opt defaults of 0
 * or an empty string, so a partly filled reply still yields a set.
 */
package com.sydalix.qoocam.model.backend;

import com.sydalix.common.io.EncryptJsonParser;
import com.sydalix.qoocam.model.advertisement.AdvertisingBean;
import com.sydalix.qoocam.model.advertisement.AdvertisingSet;
import com.sydalix.qoocam.model.template.MusicBean;
import com.sydalix.qoocam.model.template.MusicSet;
import com.sydalix.qoocam.model.template.TemplateBean;
import com.sydalix.qoocam.model.template.TemplateSet;
import com.sydalix.qoocam.model.tutorial.CameraTutorialBean;
import com.sydalix.qoocam.model.tutorial.CameraTutorialSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserSet {

  /**
   * Key of the response status in every reply these parsers read.
   */
  private static final String CODE = "code";
  /**
   * Success status for the template and tutorial parsers only; the advertising and music parsers
   * compare the code with 0 instead.
   */
  private static final int SUCCEE_CODE = 200;

  /**
   * Template parser
   */
  public static class TemplateParser extends EncryptJsonParser<TemplateSet> {

    @Override
    public TemplateSet parseData(String json) throws JSONException {
      JSONObject jsonObject = convertJSONObject(json);

      TemplateSet templateSet = null;
      // optInt returns 0 when "code" is missing, so a reply without a code is rejected here. The
      // same reply would be accepted by the parsers that expect 0.
      if (SUCCEE_CODE == jsonObject.optInt(CODE)) {
        templateSet = new TemplateSet();
        JSONObject jsonResult = jsonObject.optJSONObject("result");
        // With code 200 but no "result" object, an empty set with mCountTotal 0 is returned rather
        // than null.
        if (null != jsonResult) {
          // The total is taken as sent and is not checked against the number of entries parsed
          // below.
          templateSet.mCountTotal = jsonResult.optInt("count_total");
          JSONArray jsonArray = jsonResult.optJSONArray("template");
          if (null != jsonArray) {
            int size = jsonArray.length();
            for (int i = 0; i < size; ++i) {
              JSONObject item = jsonArray.optJSONObject(i);
              TemplateBean bean = new TemplateBean();
              bean.mDuration = item.optInt("duration");
              bean.mId = item.optInt("id");
              bean.mTag = item.optString("tag");
              bean.mTemplateName = item.optString("name");
              bean.mTemplateVersion = item.optInt("version");
              //parse bean.url
              JSONObject jsonUrl = item.optJSONObject("url");
              if (null != jsonUrl) {
                bean.mDotUrl = jsonUrl.optString("dot_url");
                bean.mSampleUrl = jsonUrl.optString("sample_url");
                bean.mThumbnailUrl = jsonUrl.optString("thumbnail_url");
                bean.mGuideUrl = jsonUrl.optString("guide_url");
              }
              //parse bean.guide
              JSONObject jsonGuide = item.optJSONObject("guide_describes");
              if (null != jsonGuide) {
                bean.mShootEquipment = jsonGuide.optString("shoot_equipment");
                bean.mShootMethod = jsonGuide.optString("shoot_method");
                bean.mShootScene = jsonGuide.optString("shoot_scene");
              }
              //parse bean.music
              JSONObject jsonMusic = item.optJSONObject("music");
              if (null != jsonMusic) {
                bean.mAudioId = jsonMusic.optInt("id");
                bean.mAudioUrl = jsonMusic.optString("url");
              }
              // Entries are appended in array order, so the list keeps the server's order.
              templateSet.mListTemplate.add(bean);
            }
          }
        }
      }
      return templateSet;
    }
  }

  /**
   * Shooting tutorial parser
   */
  public static class CameraTutorialParser extends EncryptJsonParser<CameraTutorialSet> {

    @Override
    public CameraTutorialSet parseData(String json) throws JSONException {
      JSONObject jsonObject = convertJSONObject(json);
      // Follows the template parser, except that the null for a rejected code is returned after
      // this branch rather than through a shared variable.
      if (SUCCEE_CODE == jsonObject.optInt(CODE)) {
        CameraTutorialSet set = new CameraTutorialSet();
        JSONObject jsonResult = jsonObject.optJSONObject("result");
        if (null != jsonResult) {
          set.mCountTotal = jsonResult.optInt("count_total");
          JSONArray jsonArray = jsonResult.optJSONArray("tutorial_video");
          if (null != jsonArray) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
              JSONObject jsonObj = jsonArray.optJSONObject(i);
              CameraTutorialBean bean = new CameraTutorialBean();
              bean.mId = jsonObj.optInt("id");
              bean.mTutorialName = jsonObj.optString("name");
              bean.mTag = jsonObj.optString("tag");
              bean.mDescription = jsonObj.optString("description");
              // mMimeType is assigned only when the key exists and holds one of the three listed
              // words; any other value, or no key, leaves the bean's initial value.
              if (jsonObj.has("mimetype")) {
                // video -> 0, page -> 1, link -> 2
                switch (jsonObj.optString("mimetype", "video")) {
                  case "video":
                    bean.mMimeType = 0;
                    break;
                  case "page":
                    bean.mMimeType = 1;
                    break;
                  case "link":
                    bean.mMimeType = 2;
                    break;
                }
              }
              JSONObject urlJsonObj = jsonObj.optJSONObject("url");
              if (null != urlJsonObj) {
                bean.mTutorialVideoUrl = urlJsonObj.optString("video_url");
                // The thumbnail key here is "thumbnail", not "thumbnail_url" as in templates.
                bean.mTutorialThumbnailUrl = urlJsonObj.optString("thumbnail");
              }
              set.mCameraTutorialList.add(bean);
            }
          }
        }
        return set;
      }
      return null;
    }
  }

  /**
   * Advertising parser
   */
  public static class AdvertisingParser extends EncryptJsonParser<AdvertisingSet> {

    @Override
    public AdvertisingSet parseData(String json) throws JSONException {
      JSONObject jsonObject = convertJSONObject(json);
      // Advertising replies signal success with code 0, so a body with no "code" at all also
      // passes.
      if (0 == jsonObject.optInt(CODE)) {
        AdvertisingSet set = new AdvertisingSet();
        JSONObject jsonResult = jsonObject.optJSONObject("result");
        if (null != jsonResult) {
          // The total comes from "count", not "count_total" as in templates and tutorials.
          set.mCountTotal = jsonResult.optInt("count");
          JSONArray jsonArray = jsonResult.optJSONArray("data");
          if (null != jsonArray) {
            int size = jsonArray.length();
            for (int i = 0; i < size; ++i) {
              JSONObject item = jsonArray.optJSONObject(i);
              // Item fields map "index" to mId, "resource_uri" to mThumbnailUrl and "redirect_url"
              // to mPopularizeUrl, replacing what the constructor set.
              AdvertisingBean bean = new AdvertisingBean("", "");
              bean.mId = item.optInt("index");
              bean.mName = item.optString("name");
              bean.mThumbnailUrl = item.optString("resource_uri");
              bean.mPopularizeUrl = item.optString("redirect_url");
              set.mListAdvertisingData.add(bean);
            }
          }
        }
        return set;
      }
      return null;
    }
  }

  /**
   * Music parser
   */
  public static class MusicParser extends EncryptJsonParser<MusicSet> {

    @Override
    public MusicSet parseData(String json) throws JSONException {
      JSONObject jsonObject = convertJSONObject(json);

      MusicSet musicSet = null;
      // As in the advertising parser, code 0 means success; on any other code musicSet stays null
      // and null is returned.
      if (0 == jsonObject.optInt(CODE)) {
        musicSet = new MusicSet();
        JSONObject jsonResult = jsonObject.optJSONObject("result");
        if (null != jsonResult) {
          // The total is read from "count" and stored in mTotalCount.
          musicSet.mTotalCount = jsonResult.optInt("count");
          JSONArray jsonArray = jsonResult.optJSONArray("data");
          if (null != jsonArray) {
            int size = jsonArray.length();
            for (int i = 0; i < size; ++i) {
              MusicBean bean = new MusicBean();
              JSONObject item = jsonArray.optJSONObject(i);
              bean.mId = item.optInt("id");
              bean.mName = item.optString("name");
              bean.mUrl = item.optString("url");
              bean.mDuration = item.optInt("duration");
              musicSet.mListMusic.add(bean);
            }
          }
        }
      }
      return musicSet;
    }

  }

}

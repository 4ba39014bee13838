/*
 * Stores and looks up per-platform live-streaming data: account names, panoramic and plane stream
 * paths, the selected platform and the Kwai live settings. Most values live as strings in one
 * private SharedPreferences file. Some lookups go to the platform singletons instead, so a setter
 * and its getter do not always touch the same store. Platforms are chosen by integer constants
 * from Constants in switch statements. An unmatched platform is skipped on write and returns null
 * on read. Kwai settings are stored as Gson JSON.
 */
package com.sydalix.qoocam.model.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.account.thirdparty.DouyinSingleton;
import com.sydalix.qoocam.model.account.thirdparty.FacebookSingleton;
import com.sydalix.qoocam.model.account.thirdparty.KwaiSocialSingleton;
import com.sydalix.qoocam.model.account.thirdparty.YoutubeSingleton;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.media.manage.FileUtils;

public class LiveUtil {
    private static final String TAG = "com.sydalix.qoocam.model.live.LiveUtil";

    /**
     * Name of the SharedPreferences file that holds every key below.
     */
    private static final String FILE_NAME = "live_config_data";
    /**
     * Key for the chosen platform name; the getter's defaults are the LiveParameter platform
     * constants.
     */
    private static final String SELECTED_LIVE_PLATFORM = "selected_live_platform";

    private static final String FACEBOOK_ACCOUNT_NAME = "facebook_account_name";
    private static final String FACEBOOK_LIVE_PATH = "facebook_live_path";
    private static final String FACEBOOK_PLANE_LIVE_PATH = "facebook_plane_live_path";

    private static final String YOUTUBE_ACCOUNT_NAME = "youtube_account_name";
    public static final String YOUTUBE_LIVE_PATH = "youtube_live_path";
    private static final String YOUTUBE_LIVE_TIME = "youtube_live_time";
    private static final String YOUTUBE_PLANE_LIVE_PATH = "youtube_plane_live_path";

    private static final String KWAI_PLANE_LIVE_PATH = "kwai_plane_live_path";
    private static final String KWAI_LIVE_PATH = "kwai_live_path";

    private static final String DOUYIN_PLANE_LIVE_PATH = "douyin_plane_live_path";
    private static final String DOUYIN_LIVE_PATH = "douyin_live_path";

    private static final String OTHER_ACCOUNT_NAME = "other_account_name";
    private static final String OTHER_LIVE_PATH = "other_live_path";
    private static final String OTHER_PLANE_LIVE_PATH = "other_plane_live_path";

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after sees the new value. A null value removes the key.
     */
    public static void putValueInSharedPreferences(String key, String value) {
        SharedPreferences sp = Util.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(key, value);
        ed.apply();
    }

    private static String getValueBySharedPreferences(String key, String defValue) {
        SharedPreferences sp = Util.getContext().getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    // platform: 0 facebook, 1 youtube, 2 douyin, 3 kwai, 4 other
    public static void setAccountNameByPlatform(int platform, String username) {
        // Only Facebook and YouTube names are stored; any other platform value does nothing.
        switch (platform) {
            case Constants.LIVE_PLATFORM_FACEBOOK:
                putValueInSharedPreferences(FACEBOOK_ACCOUNT_NAME, username);
                break;
            case Constants.LIVE_PLATFORM_YOUTUBE:
                LogU.i(TAG,"interval123 setAccountNameByPlatform username:" + username);
                putValueInSharedPreferences(YOUTUBE_ACCOUNT_NAME, username);
                break;
        }
    }

    /**
     * Reads names from the platform singletons, not from the preferences written above; the other
     * platform and unknown values return null.
     */
    public static String getAccountNameByPlatform(int platform) {
        String strAccountName = null;
        switch (platform) {
            case Constants.LIVE_PLATFORM_FACEBOOK:
                strAccountName = FacebookSingleton.getInstance().getUserName();
                break;
            case Constants.LIVE_PLATFORM_YOUTUBE:
                strAccountName = YoutubeSingleton.getInstance().getUserName();
                break;
            case Constants.LIVE_KWAI_SOCIAL:
                strAccountName = KwaiSocialSingleton.getInstance().getUserName();
                break;
            case Constants.LIVE_PLATFORM_DOUYIN:
                strAccountName = DouyinSingleton.INSTANCE.getUserName();
                break;
        }

        return strAccountName;
    }

    public static void setLivePathByPlatform(int platform, String strLivePath) {
        switch (platform) {
            case Constants.LIVE_PLATFORM_FACEBOOK:
                putValueInSharedPreferences(FACEBOOK_LIVE_PATH, strLivePath);
                break;
            case Constants.LIVE_PLATFORM_YOUTUBE:
                putValueInSharedPreferences(YOUTUBE_LIVE_PATH, strLivePath);
                break;
            case Constants.LIVE_KWAI_SOCIAL:
                // For Kwai, only null has an effect: it clears the singleton's entry through
                // setKwaiLive(null, true), and a non-null path is not stored. The plane setter
                // passes false instead.
                if (strLivePath == null) {
                    KwaiSocialSingleton.getInstance().setKwaiLive(null, true);
                }
                break;
            case Constants.LIVE_PLATFORM_DOUYIN:
                putValueInSharedPreferences(DOUYIN_LIVE_PATH, strLivePath);
                break;
            case Constants.LIVE_PLATFORM_OTHER:
                putValueInSharedPreferences(OTHER_LIVE_PATH, strLivePath);
                break;
        }
    }

    /**
     * Kwai reads the singleton's panoramic URL. Every other matched platform reads its preference
     * key with a null default, so an unset or cleared key yields null.
     */
    public static String getLivePathByPlatform(int platform) {
        String strLivePath = null;
        switch (platform) {
            case Constants.LIVE_PLATFORM_FACEBOOK:
                strLivePath = getValueBySharedPreferences(FACEBOOK_LIVE_PATH, null);
                break;
            case Constants.LIVE_PLATFORM_YOUTUBE:
                LogU.i(TAG,"interval123 strLivePath00:");
                strLivePath = getValueBySharedPreferences(YOUTUBE_LIVE_PATH, null);
                LogU.i(TAG,"interval123 strLivePath11:" + strLivePath);
                break;
            case Constants.LIVE_KWAI_SOCIAL:
                strLivePath = KwaiSocialSingleton.getInstance().getPanoLiveUrl();

                break;
            case Constants.LIVE_PLATFORM_DOUYIN:
                strLivePath = getValueBySharedPreferences(DOUYIN_LIVE_PATH, null);
                break;
            case Constants.LIVE_PLATFORM_OTHER:
                strLivePath = getValueBySharedPreferences(OTHER_LIVE_PATH, null);
                break;
        }
        return strLivePath;
    }

    public static void setLivePlanePathByPlatform(int platform, String strPlaneLivePath) {
        switch (platform) {
            case Constants.LIVE_PLATFORM_FACEBOOK:
                putValueInSharedPreferences(FACEBOOK_PLANE_LIVE_PATH, strPlaneLivePath);
                break;
            case Constants.LIVE_PLATFORM_YOUTUBE:
                LogU.i(TAG,"interval123 save22:");
                putValueInSharedPreferences(YOUTUBE_PLANE_LIVE_PATH, strPlaneLivePath);
                break;
            case Constants.LIVE_KWAI_SOCIAL:
                // Mirrors the panoramic setter, but a null clears Kwai with the flag false.
                if (strPlaneLivePath == null) {
                    KwaiSocialSingleton.getInstance().setKwaiLive(null, false);
                }
                break;
            case Constants.LIVE_PLATFORM_DOUYIN:
                putValueInSharedPreferences(DOUYIN_PLANE_LIVE_PATH, strPlaneLivePath);
                break;
            case Constants.LIVE_PLATFORM_OTHER:
                putValueInSharedPreferences(OTHER_PLANE_LIVE_PATH, strPlaneLivePath);
                break;
        }
    }

    /**
     * Same lookup as getLivePathByPlatform, but it uses the plane keys and, for Kwai, the
     * singleton's plane URL.
     */
    public static String getLivePlanePathByPlatform(int platform) {
        String strPlaneLivePath = null;
        switch (platform) {
            case Constants.LIVE_PLATFORM_FACEBOOK:
                strPlaneLivePath = getValueBySharedPreferences(FACEBOOK_PLANE_LIVE_PATH, null);
                break;
            case Constants.LIVE_PLATFORM_YOUTUBE:
                LogU.i(TAG,"interval123 strLivePath22:");
                // For youtube, this reads YOUTUBE_PLANE_LIVE_PATH, the key that the setter writes.
                strPlaneLivePath = getValueBySharedPreferences(YOUTUBE_PLANE_LIVE_PATH, null);
                LogU.i(TAG,"interval123 strLivePath33:" + strPlaneLivePath);
                break;
            case Constants.LIVE_KWAI_SOCIAL:
                strPlaneLivePath = KwaiSocialSingleton.getInstance().getPlaneLiveUrl();

                break;
            case Constants.LIVE_PLATFORM_DOUYIN:
                strPlaneLivePath = getValueBySharedPreferences(DOUYIN_PLANE_LIVE_PATH, null);
                break;
            case Constants.LIVE_PLATFORM_OTHER:
                strPlaneLivePath = getValueBySharedPreferences(OTHER_PLANE_LIVE_PATH, null);
                break;
        }
        return strPlaneLivePath;
    }

    /**
     * Reads live.txt from the lens config directory, then removes every newline and the outer
     * whitespace; for example "abc\n " becomes "abc". Returns null when the file content is null.
     */
    public static String obtainLivePath() {
        String str = FileUtils.getFileContent(FileUtils.LENS_CONFIG_DIR + "/live.txt");
        if (str != null) {
            str = str.replace("\n", "");
            str = str.trim();
        }
        return str;
    }

    public static void setSelectedLivePlatform(String platform) {
        putValueInSharedPreferences(SELECTED_LIVE_PLATFORM, platform);
    }

    /**
     * A stored choice always wins. Without one, the default depends on the environment: in a
     * Chinese environment it is Douyin if LiveManager reports it available and Kwai if not;
     * anywhere else it is Facebook.
     */
    public static String getSelectedLivePlatform() {
        if (Util.isChineseEnvironment()) {
            if (LiveManager.getInstance().isPlatformAvailable(LiveParameter.DOUYIN_PLATFORM)) {
                return getValueBySharedPreferences(SELECTED_LIVE_PLATFORM, LiveParameter.DOUYIN_PLATFORM);
            } else {
                return getValueBySharedPreferences(SELECTED_LIVE_PLATFORM, LiveParameter.KWAI_PLATFORM);
            }
        } else {
            return getValueBySharedPreferences(SELECTED_LIVE_PLATFORM, LiveParameter.FACEBOOK_PLATFORM);
        }
    }


    public static void saveKwaiLiveParam(KwaiSocialSingleton.KwaiLive param, boolean isRecPlane) {
        SharedPreferences mprefs = Util.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mprefs.edit();
        Gson gson = new Gson();
        // true writes to KWAI_LIVE_PATH and false to KWAI_PLANE_LIVE_PATH; loadKwaiLiveParam uses
        // the same mapping, so a save and a load with the same flag use the same key.
        if(isRecPlane){
            String json = gson.toJson(param);
            editor.putString(KWAI_LIVE_PATH, json);
        }else{
            String json = gson.toJson(param);
            editor.putString(KWAI_PLANE_LIVE_PATH, json);
        }
        editor.apply();
    }

    public static KwaiSocialSingleton.KwaiLive loadKwaiLiveParam(boolean isRecPlane) {
        SharedPreferences mprefs = Util.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A missing or empty value returns null before Gson runs; otherwise the stored JSON is
        // turned back into a KwaiLive.
        String         mValue = mprefs.getString(isRecPlane ? KWAI_LIVE_PATH : KWAI_PLANE_LIVE_PATH, null);//得到的是json
        if(TextUtils.isEmpty(mValue))
            return null;
        Gson gson = new Gson();
        return gson.fromJson(mValue, KwaiSocialSingleton.KwaiLive.class);
    }

}

/*
 * Static persistence for third-party account data, kept in one private shared-preferences file.
 * Each save method opens an editor, writes one string and applies it. Each load method reads the
 * same key with null as the default, so a value that was never saved reads as null. The Kwai token
 * is stored as Gson JSON. The ThirdParty enum ties each listed platform to its display string,
 * icon and account object.
 */
package com.sydalix.qoocam.model.account.thirdparty;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

public class ThirdPartyUtil {
    private static final String BAIDU_VR_USER_NAME = "baidu_vr_user_name";
    private static final String DOUYIN_USER_NAME = "douyin_user_name";
    private static final String FACE_BOOK_USER_NAME = "facebook_user_name";
    private static final String KWAI_ACCESS_TOKEN = "kwai_access_token";
    private static final String KWAI_OPEN_ID = "kwai_open_id";
    private static final String KWAI_USER_NAME = "kwai_user_name";
    private static final String SP_NAME = "third_party_data";
    private static final String YOUTUBE_PERMANENTLY_USER_NAME = "youtube_permanently_user_name";
    private static final String YOUTUBE_USER_NAME = "youtube_user_name";
    private static final String YOUTUBE_USER_TIME = "youtube_user_time";

    /**
     * Building the constants calls each account's instance accessor, so the first use of this enum
     * creates those objects. The YouTube and Facebook constructors read this class's preferences
     * at that point, which needs Util.getContext() to return a context.
     */
    public enum ThirdParty {
        YouTube(R.string.str_youtube, R.drawable.icon_youtube, YoutubeSingleton.getInstance()),
        Facebook(R.string.str_facebook, R.drawable.icon_facebook, FacebookSingleton.getInstance()),
        Douyin(R.string.str_douyin, R.drawable.icon_douyin, DouyinSingleton.INSTANCE),
        Kwai(R.string.str_kwai, R.drawable.logo_share_kwai, KwaiSocialSingleton.getInstance());

        public int iconRes;
        public AbsThirdParty absThirdParty;
        public int strRes;

        private ThirdParty(int strRes, int iconRes, AbsThirdParty absThirdParty) {
            this.strRes = strRes;
            this.iconRes = iconRes;
            this.absThirdParty = absThirdParty;
        }
    }

    /**
     * A null account object counts as unbound. Otherwise the account's own isBound decides, so
     * each platform's rule applies: YouTube checks the stored name, Facebook checks the in-memory
     * name.
     */
    public static boolean isThirdPartyBound(ThirdParty thirdParty) {
        boolean bound = false;
        if (thirdParty.absThirdParty == null) {
            return false;
        }
        if (thirdParty.absThirdParty.isBound()) {
            bound = true;
        }
        return bound;
    }

    /**
     * A non-null token is serialized to JSON. Null is written as a null string, which
     * SharedPreferences treats as removing the key, so a later load returns null.
     */
    public static void saveKwaiSocialAccessToken(Token accessToken) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (accessToken != null) {
            Gson gson = new Gson();
            editor.putString(KWAI_ACCESS_TOKEN, gson.toJson(accessToken));
            editor.apply();
            return;
        }
        editor.putString(KWAI_ACCESS_TOKEN, null);
        editor.apply();
    }

    /**
     * Reverses the save with Gson. Returns null when nothing is stored or the key was cleared.
     */
    public static Token loadKwaiSocialAccessToken() {
        String token = getSharedPreferences().getString(KWAI_ACCESS_TOKEN, null);
        if (token != null) {
            return new Gson().fromJson(token, Token.class);
        }
        return null;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * load right after a save sees the new value.
     */
    public static void saveKwaiOpenId(String openId) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(KWAI_OPEN_ID, openId);
        editor.apply();
    }

    public static String loadKwaiOpenId() {
        return getSharedPreferences().getString(KWAI_OPEN_ID, null);
    }

    public static void saveKwaiUserName(String userName) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(KWAI_USER_NAME, userName);
        editor.apply();
    }

    public static String loadKwaiUserName() {
        return getSharedPreferences().getString(KWAI_USER_NAME, null);
    }

    public static void saveBaiduVRUserName(String userName) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(BAIDU_VR_USER_NAME, userName);
        editor.apply();
    }

    public static String loadBaiduVRUserName() {
        return getSharedPreferences().getString(BAIDU_VR_USER_NAME, null);
    }

    public static void saveFacebookUserName(String userName) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(FACE_BOOK_USER_NAME, userName);
        editor.apply();
    }

    public static String loadFacebookUserName() {
        return getSharedPreferences().getString(FACE_BOOK_USER_NAME, null);
    }

    /**
     * Name of the currently linked YouTube account; it is set to null on unbind.
     */
    public static void saveYoutubeUserName(String userName) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(YOUTUBE_USER_NAME, userName);
        editor.apply();
    }

    /**
     * The time is kept as whatever formatted string the caller passes. YoutubeSingleton later
     * parses it to measure how old the link is.
     */
    public static void saveYoutubeTime(String saveTime) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(YOUTUBE_USER_TIME, saveTime);
        editor.apply();
    }

    /**
     * A separate key that YoutubeSingleton only overwrites with a non-empty name, so it keeps the
     * last known account after unbind.
     */
    public static void saveYoutubePermanentlyUserName(String permanentlyuserName) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(YOUTUBE_PERMANENTLY_USER_NAME, permanentlyuserName);
        editor.apply();
    }

    public static String loadYoutubeSaveTime() {
        return getSharedPreferences().getString(YOUTUBE_USER_TIME, null);
    }

    public static String loadYoutubeUserName() {
        return getSharedPreferences().getString(YOUTUBE_USER_NAME, null);
    }

    public static String loadYoutubePermanentlyUserName() {
        return getSharedPreferences().getString(YOUTUBE_PERMANENTLY_USER_NAME, null);
    }

    public static void saveDouyinUserName(String userName) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(DOUYIN_USER_NAME, userName);
        editor.apply();
    }

    public static String loadDouyinUserName() {
        return getSharedPreferences().getString(DOUYIN_USER_NAME, null);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. All keys above share the single file named by SP_NAME.
     */
    private static SharedPreferences getSharedPreferences() {
        return Util.getContext().getSharedPreferences(SP_NAME, 0);
    }
}

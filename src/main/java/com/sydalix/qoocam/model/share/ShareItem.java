/*
 * Gathers constants for share targets: app package names, display labels read from string
 * resources, and drawable ids for icons, grouped in nested interfaces by kind. SharePlatform joins
 * labels to package names in a static map that stays empty until initSharePlatformMap runs, so
 * callers must call it before getSharePlatform. Targets without a package of their own use the
 * marker value held in NO_NEED.
 */
package com.sydalix.qoocam.model.share;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;

import java.util.HashMap;
import java.util.Map;

public interface ShareItem {
    String GOOGLE_STREET_VIEW = "GOOGLE_STREET_VIEW";
    /**
     * Marker for targets with no package name of their own; ALBUM, BAIDU, EGO, GENERATE_QRCODE,
     * VEER and PHOTO_3D in PackageName hold this same literal.
     */
    String NO_NEED = "no need";

    /**
     * Android package names; some constants share one value, such as WECHAT and MOMENTS, or KWAI
     * and KUAI_SHOW, so a package name alone can't tell those targets apart.
     */
    public interface PackageName {
        String FACEBOOK = "com.facebook.katana";
        String YOUTUBE = "com.google.android.youtube";
        String INSTAGRAM = "com.instagram.android";
        String INSTARGAM = "com.instagram.android";
        String WHATSAPP = "com.whatsapp";
        String WECHAT = "com.tencent.mm";
        String MOMENTS = "com.tencent.mm";
        String BILIBILI = "tv.danmaku.bili";
        String QQ = "com.tencent.mobileqq";
        String DOUYIN = "com.ss.android.ugc.aweme";
        String KWAI = "com.smile.gifmaker";
        String SINAWEIBO = "com.sina.weibo";
        String ALBUM = "no need";
        String BAIDU = "no need";
        String EGO = "no need";
        String LINE = "jp.naver.line.android";
        String SKYPE = "com.skype.raider";
        String GENERATE_QRCODE = "no need";
        String SKYPE_OTHER = "com.skype.rover";
        String KUAI_SHOW = "com.smile.gifmaker";
        String KUAI_SHOW_FAST = "com.kuaishou.nebula";
        String MESSENGER = "com.facebook.orca";
        String VEER = "no need";
        String PHOTO_3D = "no need";
        String GOOGLE_STREET_VIEW = "GOOGLE_STREET_VIEW";
        String YUN_720 = "com.seven.two.zero.yun";
    }

    /**
     * Interface fields are static and final, so each label is resolved once through
     * Util.getStringById when Text is first initialized and does not change afterwards.
     */
    public interface Text {
        String FACEBOOK = Util.getStringById(R.string.str_facebook);
        String INSTARGAM = Util.getStringById(R.string.str_instagram);
        String WHATSAPP = Util.getStringById(R.string.str_whatsapp);
        String YOUTUBE = Util.getStringById(R.string.str_youtube);
        String WECHAT = Util.getStringById(R.string.str_wechat);
        String MOMENTS = Util.getStringById(R.string.str_moments);
        String SINAWEIBO = Util.getStringById(R.string.str_weibo);
        String QQ = Util.getStringById(R.string.str_qq);
        String DOUYIN = Util.getStringById(R.string.str_douyin);
        String VEEK = Util.getStringById(R.string.str_veer);
        String GENERATE_QRCODE = Util.getStringById(R.string.str_generate_qrcode);
        String PHOTO_3D = Util.getStringById(R.string.str_3d_photo);
        String GOOGLE_STREET_VIEW = Util.getStringById(R.string.str_google_street_view);
        String YUN_720 = Util.getStringById(R.string.str_720_yun);
        String ALBUM = Util.getStringById(R.string.str_album);
        String KWAI = Util.getStringById(R.string.str_kwai);
        String EGO = Util.getStringById(R.string.share_platform_ego);
        String BILIBILI = Util.getStringById(R.string.share_platform_bilibili);
        String CLOUD_ALBUMS = Util.getStringById(R.string.ego_cloud_album);
    }

    /**
     * Drawable resource ids for each target's icon; SharePlatform does not use any of them.
     */
    public interface Image {
        int FACEBOOK = R.drawable.logo_share_facebook;
        int YOUTUBE = R.drawable.logo_share_youtube;
        int INSTARGAM = R.drawable.logo_share_instargam;
        int WHATSAPP = R.drawable.logo_share_whatsapp;
        int WECHAT = R.drawable.logo_share_wechat;
        int MOMENTS = R.drawable.logo_share_moments;
        int BILIBILI = R.drawable.icon_bilibili;
        int QQ = R.drawable.logo_share_qq;
        int DOUYIN = R.drawable.logo_share_douyin;
        int KWAI = R.drawable.logo_share_kwai;
        int SINAWEIBO = R.drawable.logo_share_weibo;
        int ALBUM = R.drawable.logo_share_album;
        int BAIDU = R.drawable.logo_share_baidu;
        int EGO = R.drawable.icon_share_ego;
        int GENERATE_QRCODE = R.drawable.btn_qr_nor;
        int VEER = R.drawable.logo_share_veer;
        int PHOTO_3D = R.drawable.logo_3d_photo;
        int GOOGLE_STREET_VIEW = R.drawable.logo_google;
        int YUN_720 = R.drawable.icon_720;
    }

    /**
     * Maps a target's display label to its package name.
     */
    public static class SharePlatform {
        /**
         * A HashMap keyed by resolved label text: if two labels resolve to the same string, the
         * later put replaces the earlier entry, and no iteration order is kept.
         */
        static Map<String, String> sharePlatform = new HashMap();

        /**
         * Each call puts the same pairs again, so repeated calls restore these entries rather than
         * adding duplicates; the KWAI label is mapped to KUAI_SHOW, which holds the same package
         * as PackageName.KWAI.
         */
        public static void initSharePlatformMap() {
            sharePlatform.put(Text.FACEBOOK, PackageName.FACEBOOK);
            sharePlatform.put(Text.YOUTUBE, PackageName.YOUTUBE);
            sharePlatform.put(Text.INSTARGAM, PackageName.INSTARGAM);
            sharePlatform.put(Text.WHATSAPP, PackageName.WHATSAPP);
            sharePlatform.put(Text.WECHAT, PackageName.WECHAT);
            sharePlatform.put(Text.MOMENTS, PackageName.MOMENTS);
            sharePlatform.put(Text.BILIBILI, PackageName.BILIBILI);
            sharePlatform.put(Text.QQ, PackageName.QQ);
            sharePlatform.put(Text.DOUYIN, PackageName.DOUYIN);
            sharePlatform.put(Text.KWAI, PackageName.KUAI_SHOW);
            sharePlatform.put(Text.SINAWEIBO, PackageName.SINAWEIBO);
            sharePlatform.put(Text.ALBUM, PackageName.ALBUM);
            sharePlatform.put(Text.VEEK, PackageName.VEER);
            sharePlatform.put(Text.GENERATE_QRCODE, PackageName.GENERATE_QRCODE);
            sharePlatform.put(Text.PHOTO_3D, PackageName.PHOTO_3D);
            sharePlatform.put(Text.GOOGLE_STREET_VIEW, PackageName.GOOGLE_STREET_VIEW);
            sharePlatform.put(Text.YUN_720, PackageName.YUN_720);
        }

        /**
         * Returns the shared map itself, not a copy: it is empty until initSharePlatformMap has
         * run, and every caller sees changes made through it.
         */
        public static Map<String, String> getSharePlatform() {
            return sharePlatform;
        }
    }
}

/*
 * Constants for share targets, in three parallel nested interfaces that give each target its app
 * package, its drawable id and its display label under the same field name. NO_NEED marks targets
 * that have no package name, and GOOGLE_STREET_VIEW is a marker string used in place of one. In
 * Text the Veer label is the field VEEK rather than VEER, so lookups by field name differ there.
 */
package com.sydalix.qoocam.module.bean;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.util.Util;

public interface ShareItem {
    String NO_NEED = "no need";

    //google street view doesn't have a package name in user's mobile
    String GOOGLE_STREET_VIEW = "GOOGLE_STREET_VIEW";

    interface PackageName {
        String FACEBOOK = "com.facebook.katana";
        String INSTARGAM = "com.instagram.android";
        String WHATSAPP = "com.whatsapp";
        String YOUTUBE = "com.google.android.youtube";
        /**
         * WECHAT and MOMENTS share one package, so a package name alone cannot tell these two
         * targets apart.
         */
        String WECHAT = "com.tencent.mm";
        String MOMENTS = "com.tencent.mm";
        String SINAWEIBO = "com.sina.weibo";
        String QQ = "com.tencent.mobileqq";
        String DOUYIN = "com.ss.android.ugc.aweme";
        /**
         * These entries hold the NO_NEED marker, not a real package name.
         */
        String VEER = NO_NEED;
        String GENERATE_QRCODE = NO_NEED;
        String PHOTO_3D = NO_NEED;
        /**
         * Reuses the outer marker string, which is not a package name.
         */
        String GOOGLE_STREET_VIEW = ShareItem.GOOGLE_STREET_VIEW;
        String ALBUM = NO_NEED;
    }

    interface Image {
        int FACEBOOK = R.drawable.logo_share_facebook;
        int INSTARGAM = R.drawable.logo_share_instargam;
        int WHATSAPP = R.drawable.logo_share_whatsapp;
        int YOUTUBE = R.drawable.logo_share_youtube;
        int WECHAT = R.drawable.logo_share_wechat;
        int MOMENTS = R.drawable.logo_share_moments;
        int SINAWEIBO = R.drawable.logo_share_weibo;
        int QQ = R.drawable.logo_share_qq;
        int DOUYIN = R.drawable.logo_share_douyin;
        int VEER = R.drawable.logo_share_veer;
        int GENERATE_QRCODE = R.drawable.btn_qr_nor;
        int PHOTO_3D = R.drawable.logo_3d_photo;
        /**
         * Uses the same QR-code button drawable as GENERATE_QRCODE.
         */
        int GOOGLE_STREET_VIEW = R.drawable.btn_qr_nor;
        int ALBUM = R.drawable.logo_share_album;
    }

    interface Text {
        /**
         * Interface fields are static and final, so each label is looked up once, when Text is
         * first initialized, and is not read again if the app's strings change later.
         */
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
        String ALBUM = Util.getStringById(R.string.str_album);
    }
}

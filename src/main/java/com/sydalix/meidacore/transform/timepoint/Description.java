/*
 * Holds one text in Chinese, English and Japanese, and picks one of them by the default locale's
 * language. The static factories read the same string resource three times. Each read goes through
 * a Resources object built from the app's assets with the configuration's locale replaced. They
 * then call resetLocale with the locale that was the default on entry, and build the result.
 */
package com.sydalix.meidacore.transform.timepoint;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Description {
    public Description(String chinese, String english, String japanese) {
        this.chinese = chinese;
        this.english = english;
        this.japanese = japanese;
    }

    /**
     * English is the fallback. A language code containing "zh" is checked before one containing
     * "ja", so zh_TW yields chinese and ja_JP yields japanese.
     */
    public String getLocaleDescription() {
        String ret = english;
        Locale locale = Locale.getDefault();
        String localeStr = locale.getLanguage();
        if (localeStr.toLowerCase().contains("zh")) {
            ret = chinese;
        } else if (localeStr.toLowerCase().contains("ja")) {
            ret = japanese;
        }
        return ret;
    }

    public static Description createDescriptionByRes(Context context, int resID) {
        Locale currentLocale = Locale.getDefault();
        Locale enLocale = Locale.ENGLISH;
        Locale cnLocale = Locale.SIMPLIFIED_CHINESE;
        Locale jnLocale = Locale.JAPAN;
        Resources enResource = getResourcesByLocale(context.getResources(), enLocale);
        String enStr = enResource.getString(resID);
        Resources cnResource = getResourcesByLocale(context.getResources(), cnLocale);
        String cnStr = cnResource.getString(resID);
        Resources jnResource = getResourcesByLocale(context.getResources(), jnLocale);
        String jnStr = jnResource.getString(resID);
        //reset
        resetLocale(context.getResources(), currentLocale);
        return new Description(cnStr, enStr, jnStr);
    }

    /**
     * Each localized string is used as a format pattern with quantity as its only argument, so a
     * pattern such as "%d items" becomes "3 items" for quantity 3.
     */
    public static Description createDescriptionByRes(Context context, int resID, int quantity) {
        Locale currentLocale = Locale.getDefault();
        Locale enLocale = Locale.ENGLISH;
        Locale cnLocale = Locale.SIMPLIFIED_CHINESE;
        Locale jnLocale = Locale.JAPAN;
        Resources enResource = getResourcesByLocale(context.getResources(), enLocale);
        String enStr = String.format(enResource.getString(resID), quantity);
        Resources cnResource = getResourcesByLocale(context.getResources(), cnLocale);
        String cnStr = String.format(cnResource.getString(resID), quantity);
        Resources jnResource = getResourcesByLocale(context.getResources(), jnLocale);
        String jnStr = String.format(jnResource.getString(resID), quantity);
        //reset
        resetLocale(context.getResources(), currentLocale);
        return new Description(cnStr, enStr, jnStr);
    }

    /**
     * The configuration is copied before its locale is set, so the Resources passed in keeps its
     * own configuration. The returned object shares its assets and display metrics.
     */
    private static Resources getResourcesByLocale(Resources res, Locale locale) {
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        return new Resources(res.getAssets(), res.getDisplayMetrics(), config);
    }

    private static void resetLocale(Resources res, Locale locale) {
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        new Resources(res.getAssets(), res.getDisplayMetrics(), config);
    }
    public String chinese;
    public String english;
    public String japanese;
}

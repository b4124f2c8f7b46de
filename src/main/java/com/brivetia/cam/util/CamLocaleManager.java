/*
 * Stores the chosen language code in private shared preferences and wraps a Context so its
 * resources resolve in that language. Activities call apply from attachBaseContext, so a change
 * through setLanguage only affects contexts created afterwards.
 */
package com.brivetia.cam.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * 语言设置：所选语言保存在应用的 SharedPreferences 中，并套用到各页面的 Context 上。
 * 语言代码 "" 表示跟随系统，"zh" 为中文，"en" 为英文。
 */
public final class CamLocaleManager {

    private static final String PREFS_NAME = "cam_locale";
    private static final String KEY_LANGUAGE = "language";

    private CamLocaleManager() {
    }

    /** 返回使用所选语言的 Context；跟随系统时原样返回 base */
    public static Context apply(Context base) {
        String language = getLanguage(base);
        if (language.isEmpty()) {
            return base;
        }
        // Copies the current configuration so only the locale changes; a code such as "en" selects
        // the English resource qualifiers.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return base.createConfigurationContext(config);
    }

    /** 已保存的语言代码，未设置时为 "" */
    public static String getLanguage(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, "");
    }

    public static void setLanguage(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

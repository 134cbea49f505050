/*
 * Stores the chosen app language in preferences and wraps a Context so that its resources use that
 * language. An empty language leaves the context unchanged.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtil {
    private static final String PREF_APP_LANGUAGE = "PREF_APP_LANGUAGE";

    /**
     * 用户选择的语言，如 "zh-CN"、"en"；空串表示跟随系统
     */
    public static String getLanguage() {
        return PreferenceUtils.getString(PREF_APP_LANGUAGE, "");
    }

    public static void setLanguage(String language) {
        PreferenceUtils.putString(PREF_APP_LANGUAGE, language);
    }

    /**
     * 返回使用指定语言资源的上下文，语言为空时原样返回
     */
    public static Context updateLocale(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        Locale locale = Locale.forLanguageTag(language);
        // The JVM-wide default locale changes too, so formatting done without an explicit locale
        // follows the chosen language.
        Locale.setDefault(locale);
        // The configuration is copied so the original context's resources stay untouched;
        // createConfigurationContext returns a separate context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}

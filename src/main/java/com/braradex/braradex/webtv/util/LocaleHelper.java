/*
 * Saves the chosen language code in the default preferences and builds contexts whose
 * configuration carries that language.
 */
package com.braradex.braradex.webtv.util;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the language the user chose and applies it to the contexts of the app.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    /**
     * Reapplies the saved language, or the device's own when none was saved, to a context being
     * attached.
     */
    public static Context onAttach(Context context) {
        return setLocale(context, getLanguage(context));
    }

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * Saves the language first, so a later onAttach reapplies it. Locale.setDefault changes the
     * default for the whole process, which getLocale and default-locale date formats then see.
     */
    public static Context setLocale(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SELECTED_LANGUAGE, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // The given context is left as it was; only the returned context uses the new locale.
        return context.createConfigurationContext(configuration);
    }
}

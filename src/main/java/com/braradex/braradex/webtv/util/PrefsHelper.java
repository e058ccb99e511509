/*
 * Wraps the application's default SharedPreferences behind typed getters and setters. Every call
 * fetches the preferences through the application context. Each write is committed with apply.
 */
package com.braradex.braradex.webtv.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's one preferences file (the default shared preferences, also Global.shared_preference).
 */
public class PrefsHelper {

    private static final PrefsHelper instance = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return instance;
    }

    /** The file of the running application. */
    public static SharedPreferences getPreferences() {
        // Needs the application to be running, since the context comes from Utils.getContext.
        return PreferenceManager.getDefaultSharedPreferences(Utils.getContext());
    }

    public String getString(String key, String defaultValue) {
        // Reading a key that holds another type, such as an int written by setValue, throws
        // ClassCastException.
        return getPreferences().getString(key, defaultValue);
    }

    public String getString(String key) {
        // An absent key reads as "".
        return getPreferences().getString(key, "");
    }

    public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public boolean isSet(String key) {
        return getPreferences().contains(key);
    }

    public void setValue(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    public void setValue(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public void deleteKey(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public void clearAll() {
        // Removes every key of the file, the stored credentials and keys included.
        getPreferences().edit().clear().apply();
    }

    public int getCompanyId() {
        // Stored as an int, so it must be written through setCompanyId or setValue(int); it
        // defaults to 1 when unset.
        return getPreferences().getInt(BraradexCacheKey.COMPANY_ID, 1);
    }

    public void setCompanyId(int companyId) {
        setValue(BraradexCacheKey.COMPANY_ID, companyId);
    }
}

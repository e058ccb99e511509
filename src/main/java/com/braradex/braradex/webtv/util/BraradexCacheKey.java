/*
 * Each constant is the key under which a value sits in the app's default shared preferences.
 * Changing a string makes values already stored under the old name unreachable.
 */
package com.braradex.braradex.webtv.util;

/**
 * Names of the values kept in the app's preferences.
 */
public class BraradexCacheKey {
    public static final String ACTIVITY_TIMEOUT = "ACTIVITY_TIMEOUT";
    public static final String ADMOB_ACTIONS = "ADMOB_ACTIONS";
    public static final String ADULT_CHANNEL = "ADULT_CHANNEL";
    /**
     * Goes into the boxid field of the auth string built by Utils.getAuth; Utils.getBoxId reads
     * the device's ANDROID_ID instead, not this value.
     */
    public static final String BOXID = "BOXID";
    public static final String DATAVERSION = "DATAVERSION";
    /**
     * Stored encrypted with the local key. Utils.getAuth decrypts it and, when the result is
     * non-empty, encrypts the auth string with it; otherwise the auth string is sent plain.
     */
    public static final String ENCRYPTION_KEY = "ENCRYPTION_KEY";
    public static final String LAST_CHANNEL_POSITION = "LAST_CHANNEL_POSITION";
    public static final String LAST_CHANNEL_VIEWED = "LAST_CHANNEL_VIEWED";
    public static final String LAST_CHANNEL_VIEWED_NAME = "LAST_CHANNEL_VIEWED_NAME";
    public static final String LAST_CHANNEL_VIEWED_PLAYTIME = "LAST_CHANNEL_VIEWED_PLAYTIME";
    public static final String LOGO_URL = "LOGO_URL";
    public static final String LOG_EVENT_INTERVAL = "LOG_EVENT_INTERVAL";
    public static final String PASSWORD_CHANGED = "PASSWORD_CHANGED";
    /**
     * Decrypted with the local key by Utils.getPassword, which gives "" when the value is absent
     * or decryption throws.
     */
    public static final String PASSWORD_ENCRYPTED = "PASSWORD_ENCRYPTED";
    public static final String PIN = "PIN";
    public static final String PLAYER = "PLAYER";
    public static final String PLAYING_CHANNEL = "PLAYING_CHANNEL";
    public static final String PLAYING_CHANNEL_Icon_Number = "PLAYING_CHANNEL_Icon_Number";
    public static final String REMOTE_LOGIN_PASS = "REMOTE_LOGIN_PASS";
    public static final String REMOTE_LOGIN_USER = "REMOTE_LOGIN_USER";
    public static final String RUNNING_ACTIVITY = "RUNNING_ACTIVITY";
    public static final String SERVER = "SERVER";
    public static final String SHOWADULT = "SHOWADULT";
    public static final String TIBOPASSWORD = "TIBOPASSWORD";
    public static final String TIBOUSERNAME = "TIBOUSERNAME";
    /**
     * Decrypted the same way by Utils.getUsername, with "" when absent or undecryptable.
     */
    public static final String USERNAME_ENCRYPTED = "USERNAME_ENCRYPTED";
    public static final String VOD_POSITION = "VOD_POSITION";
    public static final String VOD_RESUME = "VOD_RESUME";
    public static final String VOD_RESUME_FROM_ANOTHER_DEVICE = "VOD_RESUME_FROM_ANOTHER_DEVICE";
    public static final String VOD_RESUME_URL_FROM_ANOTHER_DEVICE = "VOD_RESUME_URL_FROM_ANOTHER_DEVICE";
    public static final String VOD_STOPPED = "VOD_STOPPED";
    public static final String VOD_URL = "VOD_URL";
    /** Also the name of the company parameter of every request. */
    public static final String COMPANY_ID = "company_id";
    /** The local key that protects the stored credentials and the server key; one key under both names. */
    public static final String LOCAL_ENCRYPTION_KEY = "LOCAL_ENCRYPTION_KEY";
    public static final String ENCRYPTED_LOCAL_ENCRYPTION_KEY = "LOCAL_ENCRYPTION_KEY";
}

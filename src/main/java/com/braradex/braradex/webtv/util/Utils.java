package com.braradex.braradex.webtv.util;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.braradex.braradex.webtv.BraradexApplication;
import com.braradex.braradex.webtv.BuildConfig;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.database.objects.TVChannelObject;
import com.braradex.braradex.webtv.encryption.Encryption;
import com.braradex.braradex.webtv.models.Client;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;

/**
 * Static helpers and state shared by the screens.
 */
public class Utils {

    /** The running application id; a test or the device console may run another client's build. */
    public static String APPLICATION_ID = BuildConfig.APPLICATION_ID;
    /** The device type, one of Constants.AppId, set by initUtil. */
    public static String AppID = Constants.AppId._2_MOBILE;

    public static final String DIALOG_DATA_KEY = "dialog_data";
    public static final String CURRENT_CATEGORY_ID = "current_cat_id";
    public static final String PASSWORD_DIALOG_TITLE = "password_dialog_title";
    public static final String RESPONSE_OK = "OK";
    public static final String RESPONSE_ERROR = "ERROR";

    public enum CustomDialogActions { LOGIN, CANCEL, PLAY_CHANNEL }

    public static Context getContext() {
        return BraradexApplication.get();
    }

    /**
     * Television UI mode makes a box; anything else a phone.
     */
    public static void initUtil() {
        // The configuration's UI mode type: what UiModeManager.getCurrentModeType() reports on a device.
        if ((getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            AppID = Constants.AppId._1_BOX;
        } else {
            AppID = Constants.AppId._2_MOBILE;
        }
    }

    public static boolean isClient(Client client) {
        for (String id : client.ids) {
            if (id.equals(APPLICATION_ID)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBox() {
        return Constants.AppId._1_BOX.equals(AppID);
    }

    public static boolean isMobile() {
        return Constants.AppId._2_MOBILE.equals(AppID);
    }

    public static boolean isSmartTv() {
        return Constants.AppId._3_SMART_TV.equals(AppID);
    }

    /** This build runs on the device types of Constants.AppId. */
    public static boolean isAppValid() {
        return isBox() || isMobile() || isSmartTv();
    }

    /** Boxes show a QR code on the login screen to log in from another device; the middleware serves that login. */
    public static boolean isLoginWithQrCodeAvailable() {
        return isBox();
    }

    public static boolean isScreenPortrait() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isScreenRotationEnabled() {
        return Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static boolean isHDMIPluggedIn() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        for (android.media.AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (device.getType() == android.media.AudioDeviceInfo.TYPE_HDMI) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasWifi() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** "1" on Wi-Fi, "2" otherwise. */
    public static String getNetType() {
        return hasWifi() ? "1" : "2";
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0 || !networkInterface.getName().matches("eth0|wlan0")) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    text.append(String.format("%02X:", b));
                }
                return text.substring(0, text.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String mac = wifiInfo == null ? null : wifiInfo.getMacAddress();
        return mac == null ? "02:00:00:00:00:00" : mac.toUpperCase(Locale.ROOT);
    }

    public static void ToastMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    public static String getBackgroundImageUrl(int orientation) {
        String key = orientation == Configuration.ORIENTATION_PORTRAIT ? "BACKGROUND_PORTRAIT" : "BACKGROUND_LANDSCAPE";
        return PrefsHelper.getInstance().getString(key, "");
    }

    public static int getDefaultBackgroundImage(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT ? R.drawable.background_portrait : R.drawable.background_landscape;
    }

    public static String getFilenameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** The day name of a "yyyy-MM-dd" date, e.g. "Monday"; the text itself when it is no such date. */
    public static String getDayOfWeek(String date) {
        try {
            java.util.Date day = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
            return new java.text.SimpleDateFormat("EEEE", Locale.getDefault()).format(day);
        } catch (java.text.ParseException e) {
            return date;
        }
    }

    public static String getAndroidVersion() {
        return "" + Build.VERSION.SDK_INT;
    }

    public static String getLanguage(Context context) {
        return LocaleHelper.getLanguage(context);
    }

    public static String getBoxId() {
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static String decryptPreference(String key) {
        try {
            if (PrefsHelper.getInstance().isSet(key)) {
                return Encryption.Decrypt(PrefsHelper.getInstance().getString(key, ""), PrefsHelper.getInstance().getString(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The stored password. */
    public static String getPassword() {
        return decryptPreference(BraradexCacheKey.PASSWORD_ENCRYPTED);
    }

    /** The stored username. */
    public static String getUsername() {
        return decryptPreference(BraradexCacheKey.USERNAME_ENCRYPTED);
    }

    public static int getCompanyId() {
        return PrefsHelper.getInstance().getCompanyId();
    }

    /** The auth of the stored credentials. */
    public static String getAuth() {
        return getAuth(getUsername(), getPassword());
    }

    /**
     * The auth parameter of a request: the credentials and device, encrypted with the server's key
     * when one is stored, plain before the first login.
     */
    public static String getAuth(String username, String password) {
        String auth = "username=" + username + ";password=" + password + ";boxid=" + PrefsHelper.getInstance().getString(BraradexCacheKey.BOXID, "")
                + ";appid=" + AppID + ";timestamp=" + System.currentTimeMillis() + ";mac_address=" + getMacAddress();
        String serverKey = decryptPreference(BraradexCacheKey.ENCRYPTION_KEY);
        if (serverKey.isEmpty()) {
            return auth;
        }
        try {
            return Encryption.Encrypt(auth, serverKey);
        } catch (Exception e) {
            e.printStackTrace();
            return auth;
        }
    }

    /** dp to whole pixels of the context's screen. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Day, month name and year, e.g. "05 March 2024", for the player's date. */
    public static SimpleDateFormat dd_MMMM_yyy = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

    /** Hides the view after starting the animation on it. */
    public static void setViewGoneWithAnimation(View view, Animation animation) {
        if (animation != null) {
            view.startAnimation(animation);
        }
        view.setVisibility(View.GONE);
    }

    /** Shows the view and starts the animation on it. */
    public static void setViewVisibleWithAnimation(View view, Animation animation) {
        view.setVisibility(View.VISIBLE);
        if (animation != null) {
            view.startAnimation(animation);
        }
    }

    /** dp to whole pixels of the context's screen. */
    public static int convertDPI(Context context, int dp) {
        return dip2px(context, dp);
    }

    /** True when the player plays local demo content instead of the server's streams; this build plays the server's. */
    public static boolean getLocalContent() {
        return false;
    }

    /** The channel to play. Without local content (see getLocalContent) it is the channel itself. */
    public static TVChannelObject getRandomLocalVideo(TVChannelObject channel, boolean catchup) {
        return channel;
    }
}

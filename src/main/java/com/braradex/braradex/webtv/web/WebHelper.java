/*
 * Builds the parameter map sent with middleware requests: device, app and locale fields, plus an
 * "auth" value holding the username, password, box id, app id and timestamp encrypted with the
 * stored server key. The stored username, password and key are each decrypted with the local
 * encryption key before use. Exceptions are printed, and whatever has been put into the map so far
 * is returned.
 */
package com.braradex.braradex.webtv.web;

import android.os.Build;

import com.braradex.braradex.webtv.database.objects.MenuObject;
import com.braradex.braradex.webtv.encryption.Encryption;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.TimezoneUtil;
import com.braradex.braradex.webtv.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;

public class WebHelper {

    private static MenuObject menu;

    public static HashMap<String, String> httpRequestParameters() {

        /** Get the authentication details and add it as header */
        long timestamp = System.currentTimeMillis();
        String authString = "";
        HashMap<String, String> header = new HashMap<String, String>();

        // Read before the try block; any whitespace in the offset text is removed when it is
        // stored under device_timezone.
        String currentTimezoneOffset = TimezoneUtil.getCurrentTimezoneOffset();

        try {
            String username = "";
            String password = "";
            String encryptionKey = "";
            String version = "";

            // Has its own try so that missing package info leaves version empty while the rest of
            // the map is still filled.
            try {
                version = Global.getPackageInfo().versionName;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Each credential is used only if its preference is set, otherwise it stays empty in
            // the auth text, e.g. "username=;password=...".
            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
                password = PrefsHelper.getInstance().getString(BraradexCacheKey.PASSWORD_ENCRYPTED, "");

                String local_encryption_key = PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "");

                // This decryption and the one for the username sit outside the inner try, so if
                // either throws, the outer catch skips every put and the map comes back empty.
                password = Encryption.Decrypt(password, local_encryption_key);
            }
            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.USERNAME_ENCRYPTED)) {
                username = PrefsHelper.getInstance().getString(BraradexCacheKey.USERNAME_ENCRYPTED, "");
                String local_encryption_key = PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "");

                username = Encryption.Decrypt(username, local_encryption_key);
            }

            if (PrefsHelper.getInstance().isSet(BraradexCacheKey.ENCRYPTION_KEY)) {

                try {
                    encryptionKey = PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTION_KEY, "");

                    String local_encryption_key = PrefsHelper.getInstance().getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "");

                    encryptionKey = Encryption.Decrypt(encryptionKey, local_encryption_key);

                    // With user demo and password demo123 the plain text is
                    // "username=demo;password=demo123;boxid=<box id>;appid=<app
                    // id>;timestamp=<millis>"; the timestamp is the milliseconds read at the start
                    // of this call.
                    authString = Encryption.Encrypt(("username=" + username + ";password=" + password + ";boxid=" + PrefsHelper.getInstance().getString(BraradexCacheKey.BOXID, "") + ";appid=" + Utils.AppID + ";timestamp=" + timestamp), (encryptionKey));
                } catch (Exception error) {
                    // no auth rather than the credentials in clear text
                    authString = "";
                    error.printStackTrace();
                }
            } else {
                // no key to encrypt the credentials with: no auth rather than them in clear text
                authString = "";
            }

            // "auth" is always present once this point is reached, empty when there is no server
            // key or encryption failed.
            header.put("auth", authString);

            header.put("company_id", String.valueOf(Global.COMPANY_ID));
            header.put("macaddress", Utils.getMacAddress());
            header.put("appid", Utils.AppID);
            header.put("appversion", version);
            header.put("api_version", "" + Build.VERSION.SDK_INT);
            // Three-letter ISO 639-2 code of the default locale, e.g. "eng".
            header.put("language", Locale.getDefault().getISO3Language());
            // "1" when the device is on Wi-Fi, "2" otherwise.
            header.put("ntype", Utils.hasWifi() ? "1" : "2");
            header.put("os", Global.operating_system);
            header.put("screensize", Global.screensize);
            header.put("devicebrand", Global.devicebrand);
            header.put("firmwareversion", Global.firmware_version);
            header.put("hdmi", "" + Global.hdmi);
            header.put("device_timezone", ("" + currentTimezoneOffset).replaceAll("\\s+", "")); //Local timezone of the STB
            header.put("app_name", Global.applicationName);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // May hold only some of the fields, or none, if an exception broke off the steps above.
        return header;
    }
}

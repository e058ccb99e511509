/*
 * Works out the device's UTC offset in whole hours from the default TimeZone through Joda-Time and
 * keeps it in Global.deviceTimezone, where 100 means not yet known. When the clock reads a year
 * before 2020, or the offset lookup fails, it may open the system date settings and falls back to
 * the cached value. setTimeZone turns the cached offset into a GMT string in gmt_timezone, which
 * applyTimezoneToDevice then hands to AlarmManager, so setTimeZone must run first.
 */
package com.braradex.braradex.webtv.util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.braradex.braradex.webtv.BraradexApplication;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.vod.components.BraradexRepository;

import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimezoneUtil {


    private static String gmt_timezone;


    public static String getCurrentTimezoneOffset() {


        return String.valueOf(getTimezoneOffset());
    }

    public static int getTimezoneOffset() {

        TimeZone tz = TimeZone.getDefault();

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // a year before 2020 means the device clock is not set
        if(currentYear < 2020) {
            initDateTimeSettings();
        } else {
            try {
                DateTimeZone dateTimeZone = DateTimeZone.forTimeZone(tz);
                // Integer division truncates toward zero: +5:30 is 19800000 ms and gives 5, and
                // -3:30 gives -3, so half-hour parts are lost.
                int offset = dateTimeZone.getOffset(new DateTime()) / (3600 * 1000);   //in hours

                return offset;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();

                if (BraradexRepository.getInstance() != null) {
                    // The settings screen opens here only when the repository timezone is also the
                    // unset marker 100 and the client is not NPLAY.
                    if (BraradexRepository.getInstance().getTimezone() == 100 && shouldDisplayTimeSettings()) {
                        initDateTimeSettings();
                    }
                }
                return Global.deviceTimezone;
            }
        }
        return Global.deviceTimezone;
    }

    private static boolean shouldDisplayTimeSettings() {
        return !(Utils.isClient(Client.NPLAY));
    }

    public static int getTimezone() {
        // getTimezoneOffset can return the cached 100 itself, so the value may stay 100 and be
        // retried on the next call.
        if (Global.deviceTimezone == 100) {
            Global.deviceTimezone = getTimezoneOffset();
        }
        return Global.deviceTimezone;
    }

    public static void initTimezone() {
        Global.deviceTimezone = TimezoneUtil.getTimezoneOffset();
    }

    public static void initDateTimeSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Android requires this flag when starting an activity from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getContext().startActivity(intent);
    }


    public static void setTimeZone() {
        int offset = Global.deviceTimezone;
        // Example: 5 gives "GMT+05:00", -10 gives "GMT-10:00", and 0 gives "GMT+00:00".
        if (offset >= 0) { // GMT+0X:00

            if (Integer.toString(offset).length() == 1) { //one digit
                gmt_timezone = "GMT+0" + offset + ":00";

            } else { //two digits
                gmt_timezone = "GMT+" + offset + ":00";
            }
        } else if (offset < 0) { //GMT-0X:00
            if (Integer.toString(Math.abs(offset)).length() == 1) {//one digit
                gmt_timezone = "GMT-0" + Math.abs(offset) + ":00";

            } else {//two digits
                gmt_timezone = "GMT-" + Math.abs(offset) + ":00";
            }

        }

        applyTimezoneToDevice();
    }

    public static void  applyTimezoneToDevice() {

        AlarmManager alarm = (AlarmManager) BraradexApplication.get().getSystemService(Context.ALARM_SERVICE);
        // The zone is pushed only below Android 6.0 (API 23); on newer versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarm.setTimeZone(gmt_timezone.replaceAll("\\s", ""));
        }
    }

}

/*
 * Tests TimezoneUtil.getCurrentTimezoneOffset under changed JVM defaults. It turns the default
 * zone's offset into a whole number of hours, and it falls back to Global.deviceTimezone and opens
 * the date settings when the calendar year reads below 2020. Each test changes the default zone or
 * locale, and the @After step restores the values captured when the test instance was created.
 */
package com.braradex.braradex.webtv.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.braradex.braradex.webtv.global.Global;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimezoneUtilTest {

    /**
     * JUnit creates a new instance for each test, so these hold the defaults as they were before
     * that test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void theOffsetIsInWholeHours() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Kolkata is UTC+5:30, and the half hour is dropped, giving "5".
        assertEquals("5", TimezoneUtil.getCurrentTimezoneOffset());
        TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
        // St. John's is UTC-3:30, or -2:30 in daylight time; the half hour is dropped toward zero,
        // giving "-3" or "-2".
        assertEquals(TimeZone.getTimeZone("America/St_Johns").inDaylightTime(new java.util.Date()) ? "-2" : "-3",
                TimezoneUtil.getCurrentTimezoneOffset());
    }

    @Test
    public void aClockBefore2020OpensTheDateSettings() {
        // The imperial calendar counts years from the era's start (a year below 2020), as a box
        // whose clock was never set reads one.
        Locale.setDefault(new Locale("ja", "JP", "JP"));

        // Under this locale the offset is not computed; the stored device timezone is returned
        // instead.
        assertEquals("" + Global.deviceTimezone, TimezoneUtil.getCurrentTimezoneOffset());
        // The date settings screen is opened through the application context, so it appears as the
        // application's next started activity.
        assertEquals(Settings.ACTION_DATE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}

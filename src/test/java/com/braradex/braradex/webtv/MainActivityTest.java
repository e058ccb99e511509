/*
 * Robolectric tests of MainActivity's start with the in-process middleware: the login layout a box
 * or a phone gets, a recreation that keeps one LoginFragment whose sign-up link still opens, back
 * finishing the task, and the settings shortcut of ten 0 keys on a hotel TV. start() builds the
 * activity and asserts that its container holds a LoginFragment. After each test the application
 * id is reset, because one test replaces it.
 */
package com.braradex.braradex.webtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.braradex.braradex.webtv.login.LoginFragment;
import com.braradex.braradex.webtv.login.SignUpFragment;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @After
    public void ownBuild() {
        // APPLICATION_ID is static, so a value set by one test would otherwise carry over to later
        // tests in the same JVM.
        Utils.APPLICATION_ID = BuildConfig.APPLICATION_ID;
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_container) instanceof LoginFragment);
        return activity;
    }

    @Test
    @Config(qualifiers = "television")
    public void aBoxOpensTheTvLoginScreenWithItsShortcuts() {
        MainActivity activity = start();
        // Under the television qualifier the app must see itself as a box.
        assertTrue(Utils.isBox());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_all_apps).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_network_test).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_help_icon).getVisibility());
        // The model label a box shows is expected to read " -B-".
        assertEquals(" -B-", ((android.widget.TextView) activity.findViewById(R.id.application_model)).getText().toString());
    }

    @Test
    public void aPhoneOpensThePhoneLoginScreen() {
        MainActivity activity = start();
        // With no qualifier the device is a phone.
        assertTrue(Utils.isMobile());
        assertNotNull(activity.findViewById(R.id.username_txt));
        // The box shortcuts are not in the phone layout, so findViewById returns null.
        assertNull(activity.findViewById(R.id.login_all_apps));
    }

    @Test
    public void aRotationKeepsOneLoginScreenWhoseSignUpStillOpens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate() destroys the activity and builds it again, as a rotation does; exactly one
        // LoginFragment afterwards means the restored fragment was not added a second time.
        controller.recreate();
        MainActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LoginFragment).count());

        activity.findViewById(R.id.signup_text_view).performClick();
        // Runs the pending fragment transaction so that the container holds SignUpFragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_activity_container) instanceof SignUpFragment);
    }

    @Test
    public void backOnTheLoginScreenFinishesTheTask() {
        MainActivity activity = start();
        // onKeyDown is called directly rather than dispatched through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tenZerosOpenTheSettingsOfAHotelTv() {
        // The first id of the hospitality client makes the app behave as a hotel TV.
        Utils.APPLICATION_ID = Client.HOSPITALITY.ids[0];
        MainActivity activity = start();
        // Clears any activities started during launch, so that only the one started by the keys is
        // seen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Nine zeros, then a 5 that sets the count back to zero, then nine more zeros: the count
        // is 9 and no activity starts; the tenth zero opens the system settings without finishing
        // the activity.
        press(activity, KeyEvent.KEYCODE_0, 9);
        press(activity, KeyEvent.KEYCODE_5, 1);   // another key starts the count again
        press(activity, KeyEvent.KEYCODE_0, 9);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        press(activity, KeyEvent.KEYCODE_0, 1);
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        assertFalse(activity.isFinishing());
    }

    /**
     * Each press sends only an ACTION_DOWN event to onKeyDown, with no key-up.
     */
    private static void press(MainActivity activity, int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }
}

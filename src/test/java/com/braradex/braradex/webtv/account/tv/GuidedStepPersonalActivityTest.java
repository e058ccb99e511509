/*
 * Drives the television account screen through Robolectric against the TestServer rule, covering
 * settings, password change, hotel information, orders, checkout and language choice. Each test
 * builds a GuidedStepPersonalActivity, usually from a sign-in intent made by TestSteps. It then
 * walks the guided steps by finding a shown row by its text and clicking the nearest ancestor that
 * has a click listener. step() reads the topmost guided step from the fragment manager on every
 * call, so helpers always act on whatever step is on top after a click. Server traffic is checked
 * through last(), the newest recorded request for a path.
 */
package com.braradex.braradex.webtv.account.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.recyclerview.widget.RecyclerView;

import com.braradex.braradex.webtv.BuildConfig;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.dashboard.DashboardActivity;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.LocaleHelper;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import middleware.Request;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class GuidedStepPersonalActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private GuidedStepPersonalActivity activity;

    @After
    public void reset() {
        // logInRoom switches the app to the hospitality client, so the build's id is put back
        // after every test and later tests do not run as a hotel device; the default locale is
        // restored for the same reason.
        Utils.APPLICATION_ID = BuildConfig.APPLICATION_ID;
        Locale.setDefault(Locale.US);
    }

    @Test
    public void settingsShowTheServersValuesAndAnotherPlayerIsListedFirstSavedAndKept() {
        openSettings();
        // Before any choice the stored key holds the lowercase "exoplayer", while the screen shows
        // the title "ExoPlayer".
        assertEquals("exoplayer", PrefsHelper.getInstance().getString(BraradexCacheKey.PLAYER, ""));
        assertTrue(texts(step().getView()).contains("ExoPlayer"));
        assertTrue(step().findActionById(5).isChecked());
        click("Player");
        // Opening the Player action lists its sub-actions with the current player first.
        assertEquals(Arrays.asList("ExoPlayer", "VisualOn", "NativePlayer"), titles(step().findActionById(3).getSubActions()));
        click("VisualOn");
        // The chosen player moves to the head and the rest keep their order: [ExoPlayer, VisualOn,
        // NativePlayer] becomes [VisualOn, ExoPlayer, NativePlayer].
        assertEquals(Arrays.asList("VisualOn", "ExoPlayer", "NativePlayer"), titles(step().findActionById(3).getSubActions()));
        // row() returns the title TextView, and the description is its sibling, so the search
        // moves up to the parent.
        View player = (View) row(step().getView(), "Player").getParent();
        assertEquals("VisualOn", ((TextView) player.findViewById(R.id.guidedactions_item_description)).getText().toString());
        click("Save");
        // Saving is asynchronous, so the test waits for the toast before reading the recorded
        // request's parameters.
        TestServer.waitFor(() -> "Settings saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("VisualOn", last("/apiv2/customer/save_settings").param("player"));
        assertEquals("true", last("/apiv2/customer/save_settings").param("auto_timezone"));
        assertTrue(Global.auto_timezone);
        // The test expects the stored player to become lowercase "visualon" after the settings
        // step is left, and it polls because the write may land after the pop.
        activity.getSupportFragmentManager().popBackStack();
        TestServer.waitFor(() -> "visualon".equals(PrefsHelper.getInstance().getString(BraradexCacheKey.PLAYER, "")));
    }

    @Test
    public void passwordChangeIsSavedWithTheSettingsOnTheServerAndStored() {
        openSettings();
        click("Change password");
        // The password step replaces settings through a fragment transaction, so the test polls
        // rather than reading step() at once.
        TestServer.waitFor(() -> step() instanceof GuidedStepPasswordFragment);
        View password = step().getView();
        ((EditText) password.findViewById(R.id.password_new)).setText("demo456");
        password.findViewById(R.id.password_save).performClick();
        TestServer.waitFor(() -> step() instanceof GuidedStepSettingsFragment);
        // The reference is kept so that the wait below can tell a later save from this one by
        // identity.
        Request changed = last("/apiv2/customer/save_settings");
        assertEquals("demo456", changed.param("password"));
        // The PIN goes out in the same save request as the new password.
        assertEquals("1234", changed.param("pin"));
        assertEquals("demo456", Utils.getPassword());

        // The next call is signed with the new password: the server takes it only if its password changed.
        click("Save");
        // A new request object alone is not enough: a status of 0 is treated as not yet answered,
        // so the test waits for a real response before checking its caller.
        TestServer.waitFor(() -> last("/apiv2/customer/save_settings") != changed && last("/apiv2/customer/save_settings").status != 0);
        assertEquals("demo", last("/apiv2/customer/save_settings").caller);
    }

    @Test
    public void hotelInfoAndOrdersListTheServersRows() {
        logInRoom();
        click("Hotel information");
        RecyclerView info = recycler(R.id.hotel_info_recycler);
        assertTrue(texts(info).containsAll(Arrays.asList("Breakfast", "Wi-Fi", "Reception")));
        // Returning to the personal menu is needed before the next row can be clicked there.
        activity.getSupportFragmentManager().popBackStack();
        TestServer.waitFor(() -> step() instanceof GuidedStepPersonalFragment);
        click("My orders");
        RecyclerView orders = recycler(R.id.hotel_orders_recycler);
        // colourOf turns the text colour back into a resource id, so each status is compared
        // against a colour constant.
        assertEquals(R.color.colorOrderStatusYellow, colourOf(orders, "pending"));
        assertEquals(R.color.colorOrderStatusGreen, colourOf(orders, "complete"));
        assertEquals(R.color.colorOrderStatusRed, colourOf(orders, "canceled"));
    }

    @Test
    public void checkoutReturnsToTheDashboard() {
        logInRoom();
        click("Check out");
        // Clicking Check out leaves the confirmation dialog as the newest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.checkout_dialog_confirm_btn).performClick();
        TestServer.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The checkout request is signed as "room:102", the room number logInRoom used to sign in.
        assertEquals("room:102", last("/apiv2/hotel/checkout").caller);
    }

    @Test
    public void choosingALanguageChangesTheAppsLocale() {
        // No sign-in is needed here, so the activity is built without an intent.
        activity = Robolectric.buildActivity(GuidedStepPersonalActivity.class).setup().get();
        click("Language");
        TestServer.waitFor(() -> step() instanceof GuidedStepLanguageFragment);
        click("Italian");
        assertEquals("it", LocaleHelper.getLanguage(activity));
        assertEquals("it", LocaleHelper.getLocale().getLanguage());
        // For language rows, row() returns the row's ViewGroup, so the check mark view can be
        // found inside it.
        View italian = row(step().getView(), "Italian");
        assertEquals(View.VISIBLE, italian.findViewById(R.id.account_language_checked).getVisibility());
        assertEquals(View.INVISIBLE, row(step().getView(), "English").findViewById(R.id.account_language_checked).getVisibility());
        // A freshly built activity must open in Italian, so the choice outlives the activity that
        // made it.
        GuidedStepPersonalActivity next = Robolectric.buildActivity(GuidedStepPersonalActivity.class).setup().get();
        assertEquals("it", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    // ---------------------------------------------------------------- steps

    private void openSettings() {
        // Signs in as "demo" and starts on the account screen, then opens the Settings step.
        activity = Robolectric.buildActivity(GuidedStepPersonalActivity.class,
                TestSteps.signIn("demo", "demo123", "Account", GuidedStepPersonalActivity.class)).setup().get();
        click("Settings");
        TestServer.waitFor(() -> step() instanceof GuidedStepSettingsFragment);
    }

    private void logInRoom() {
        // The first HOSPITALITY id makes the app run as the hotel client; room "102" signs in with
        // the device MAC address where openSettings passes a password.
        Utils.APPLICATION_ID = Client.HOSPITALITY.ids[0];
        activity = Robolectric.buildActivity(GuidedStepPersonalActivity.class,
                TestSteps.signIn("102", Utils.getMacAddress(), "Account", GuidedStepPersonalActivity.class)).setup().get();
    }

    private GuidedStepSupportFragment step() {
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    /** Presses OK on the row of the current step that shows text. */
    private void click(String text) {
        // row() may return a TextView inside a row whose listener sits on an ancestor, so the loop
        // climbs to it; if the text is not shown, row() returns null and the loop throws a
        // NullPointerException.
        View v = row(step().getView(), text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs the tasks the click posted on the main looper, so their effects are visible to the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView recycler(int id) {
        TestServer.waitFor(() -> {
            View v = step().getView();
            RecyclerView r = v == null ? null : v.findViewById(id);
            // A list counts as loaded only when every adapter item is laid out as a child, e.g.
            // three orders need three child rows; a list longer than the screen would never pass
            // this.
            return r != null && r.getAdapter() != null && r.getChildCount() == r.getAdapter().getItemCount();
        });
        return step().getView().findViewById(id);
    }

    private int colourOf(RecyclerView orders, String status) {
        // Status labels are plain TextViews, not language rows, so row() returns the label itself
        // and the cast holds.
        int colour = ((TextView) row(orders, status)).getCurrentTextColor();
        for (int c : new int[]{R.color.colorOrderStatusYellow, R.color.colorOrderStatusGreen, R.color.colorOrderStatusRed}) {
            if (ContextCompat.getColor(activity, c) == colour) {
                return c;
            }
        }
        // 0 matches no resource id, so an unknown colour fails the caller's assertEquals.
        return 0;
    }

    private Request last(String path) {
        // The loop keeps overwriting, so the newest matching request wins; the result is null when
        // the path was never requested.
        Request found = null;
        for (Request r : server.middleware.requests()) {
            if (r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    private static List<String> titles(List<GuidedAction> actions) {
        List<String> out = new ArrayList<>();
        for (GuidedAction a : actions) {
            out.add(a.getTitle().toString());
        }
        return out;
    }

    /** The shown TextView with that text, else the ViewGroup of the language row holding it. */
    private static View row(View root, String text) {
        // The search is depth-first and pre-order, skips views that are not shown, and returns the
        // first match; contentEquals compares against a styled CharSequence title without
        // converting it.
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root.getId() == R.id.account_language ? (View) root.getParent() : root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Texts are gathered in depth-first order, and hidden views are left out.
        if (root instanceof TextView && root.isShown()) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}

/*
 * Each test builds MainActivity fresh and judges the outcome from views, started intents, or the
 * requests the test server recorded. loggedIn scans those requests for a login call.
 * Utils.APPLICATION_ID and LoginFragment.from_GCM are statics a test may change, so reset puts
 * both back after every test.
 */
package com.braradex.braradex.webtv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braradex.braradex.webtv.BuildConfig;
import com.braradex.braradex.webtv.MainActivity;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.dashboard.DashboardActivity;
import com.braradex.braradex.webtv.global.Global;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import middleware.Request;

/** The login screen's other doors: sign-up, help, QR code, remote credentials, no internet, the push menu refresh. */
@RunWith(RobolectricTestRunner.class)
public class LoginDoorsTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        Utils.APPLICATION_ID = BuildConfig.APPLICATION_ID;
        LoginFragment.from_GCM = false;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Scans all recorded requests for a login call; the trailing semicolon in the prefix keeps
     * "demo" from matching a name such as "demo2".
     */
    private boolean loggedIn(String username) {
        for (Request r : server.middleware.requests()) {
            if (r.path.equals("/apiv2/credentials/login") && r.param("auth").startsWith("username=" + username + ";")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signUpCreatesTheAccountAndFillsTheLoginFields() {
        MainActivity activity = start();
        activity.findViewById(R.id.signup_text_view).performClick();
        // The sign-up form appears asynchronously, so its button is awaited before the fields are
        // filled.
        TestServer.waitFor(() -> activity.findViewById(R.id.sign_up_button) != null);
        ((EditText) activity.findViewById(R.id.sign_up_username)).setText("newuser");
        ((EditText) activity.findViewById(R.id.sign_up_password)).setText("secret1");
        ((EditText) activity.findViewById(R.id.sign_up_email)).setText("new@example.com");
        activity.findViewById(R.id.sign_up_button).performClick();

        // After sign-up the login form must return with the new username and password already
        // entered.
        TestServer.waitFor(() -> activity.findViewById(R.id.username_txt) != null);
        assertEquals("newuser", ((EditText) activity.findViewById(R.id.username_txt)).getText().toString());
        assertEquals("secret1", ((EditText) activity.findViewById(R.id.pwd_txt)).getText().toString());
        // Logging in with the filled fields must start the dashboard, so the new account works on
        // the server.
        activity.findViewById(R.id.button_ok).performClick();
        TestSteps.started(DashboardActivity.class);
    }

    @Test
    @Config(qualifiers = "television")
    public void helpShowsTheServersHelpText() {
        MainActivity activity = start();
        activity.findViewById(R.id.login_help_icon).performClick();
        // The help text comes from the server; only its start, up to the Devices heading, is
        // compared.
        TestServer.waitFor(() -> activity.findViewById(R.id.help_text) != null && ((TextView) activity.findViewById(R.id.help_text))
                .getText().toString().startsWith("Login\nEnter the user name and password you received with your subscription.\n\nDevices\n"));
    }

    @Test
    @Config(qualifiers = "television")
    public void aBoxShowsTheLoginQrCode() {
        MainActivity activity = start();
        ImageView qr = activity.findViewById(R.id.qr_code_image);
        // The QR image is set after start, so its drawable is awaited before the layout's
        // visibility is checked.
        TestServer.waitFor(() -> qr.getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qr_code_linear).getVisibility());
    }

    @Test
    public void aCredentialsPushLogsIn() {
        start();
        // A push with username and password fields and no topic must log in by itself; loggedIn
        // then confirms the server got demo's login.
        TestSteps.push(null, "username", "demo", "password", "demo123");
        TestSteps.started(DashboardActivity.class);
        assertTrue(loggedIn("demo"));
    }

    @Test
    @Config(qualifiers = "television")
    public void aTiboBoxWithoutNetworkRetriesWhenTheNetworkReturns() {
        Utils.APPLICATION_ID = Client.TIBO.ids[0];
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network is kept so it can be restored later, then Wi-Fi is reported as
        // disconnected before the screen starts.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity activity = start();
        ((EditText) activity.findViewById(R.id.username_txt)).setText("demo");
        ((EditText) activity.findViewById(R.id.pwd_txt)).setText("demo123");
        activity.findViewById(R.id.button_ok).performClick();

        // With no network, the login click must show the no-internet dialog instead of sending a
        // login request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.noInternetProgressLayout));
        assertTrue(dialog.isShowing());
        assertFalse(loggedIn("demo"));

        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Restoring the network alone is not enough here; the CONNECTIVITY_ACTION broadcast tells
        // the screen, after which the login must go out and the dialog close.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestServer.waitFor(() -> loggedIn("demo"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPushRefreshesTheStoredMenu() {
        MainActivity activity = start();
        ((EditText) activity.findViewById(R.id.username_txt)).setText("demo");
        ((EditText) activity.findViewById(R.id.pwd_txt)).setText("demo123");
        activity.findViewById(R.id.button_ok).performClick();
        TestSteps.started(DashboardActivity.class);

        // A push of type menu starts MainActivity again; it is built from that intent so it can
        // refresh the menu.
        TestSteps.push(null, "type", "menu");
        Robolectric.buildActivity(MainActivity.class, TestSteps.started(MainActivity.class)).setup();
        // Four MenuObject rows, the size of the server's menu, show the refresh has finished.
        TestServer.waitFor(() -> DatabaseUtils.queryNumEntries(Global.getDatabaseManager().getDatabase(), "MenuObject") == 4);
        // The stored username stays demo, so the refresh runs as the user already logged in,
        // before the dashboard is started again.
        assertEquals("demo", PrefsHelper.getInstance().getString(BraradexCacheKey.TIBOUSERNAME, ""));
        TestSteps.started(DashboardActivity.class);
    }
}

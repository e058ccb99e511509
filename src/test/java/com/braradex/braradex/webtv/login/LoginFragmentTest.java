/*
 * Robolectric tests drive MainActivity's login form against the TestServer rule, whose middleware
 * records every request and analytics event the app sends. Each test types credentials, clicks OK,
 * then checks what the app stored, showed or sent, or that no login request went out. calls()
 * filters the recorded requests by path, and settle() gives a request that should not exist time
 * to arrive before a test asserts there is none. Several tests switch the static
 * Utils.APPLICATION_ID to a client's id, and the @After step puts the build's own id back.
 */
package com.braradex.braradex.webtv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.braradex.braradex.webtv.BuildConfig;
import com.braradex.braradex.webtv.MainActivity;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.dashboard.DashboardActivity;
import com.braradex.braradex.webtv.encryption.Encryption;
import com.braradex.braradex.webtv.models.Client;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.util.Utils;
import com.braradex.braradex.webtv.views.MultiCompanyDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import middleware.Request;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * Path of the login endpoint; tests count the recorded requests to it.
     */
    private static final String LOGIN = "/apiv2/credentials/login";

    @Rule
    public TestServer server = new TestServer();

    @After
    public void ownBuild() {
        // APPLICATION_ID is static, so it outlives a test; without this reset a client id set by
        // one test would steer the login flow of every later test in the same run.
        Utils.APPLICATION_ID = BuildConfig.APPLICATION_ID;
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume, so the form's views exist
        // before logIn looks them up.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void logIn(MainActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username_txt)).setText(username);
        ((EditText) activity.findViewById(R.id.pwd_txt)).setText(password);
        // The click runs the form's checks and, only if they pass, sends the request.
        activity.findViewById(R.id.button_ok).performClick();
    }

    private List<Request> calls(String path) {
        // Keeps the recorded order, so after a refused and a repeated login the list has size 2
        // and its last element is the later call.
        return server.middleware.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    /** Lets a request that should not have been made reach the server. */
    private static void settle() throws InterruptedException {
        // The first idle runs the posted click work that could start a request, and the real sleep
        // lets a background call reach the server.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        // The second idle runs whatever was posted back to the main thread in the meantime, such
        // as a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLoginStoresTheEncryptedCredentialsAndOpensTheDashboard() throws Exception {
        MainActivity activity = start();
        logIn(activity, "demo", "demo123");
        // The dashboard being started shows the login went through, so the stored preferences can
        // be read.
        TestSteps.started(DashboardActivity.class);

        PrefsHelper prefs = PrefsHelper.getInstance();
        // The locally stored key that the three encrypted values below decrypt with.
        String localKey = prefs.getString(BraradexCacheKey.LOCAL_ENCRYPTION_KEY, "");
        // The stored password must not be the plain text.
        assertNotEquals("demo123", prefs.getString(BraradexCacheKey.PASSWORD_ENCRYPTED, ""));
        assertEquals("demo", Encryption.Decrypt(prefs.getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""), localKey));
        assertEquals("demo123", Encryption.Decrypt(prefs.getString(BraradexCacheKey.PASSWORD_ENCRYPTED, ""), localKey));
        // Only checks that the stored key is present and decrypts to something non-empty; its
        // value is not compared.
        assertFalse(Encryption.Decrypt(prefs.getString(BraradexCacheKey.ENCRYPTION_KEY, ""), localKey).isEmpty());
        // The login activity finishes once it hands over to the dashboard.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordToastsTheServersTextAndLogsTheError() {
        logIn(start(), "demo", "wrong");
        // The toast and the analytics event arrive asynchronously, so the test waits for the login
        // event before it reads either.
        TestServer.waitFor(() -> server.middleware.analytics().stream().anyMatch(e -> "login".equals(e.get("event_action"))));

        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        Map<String, String> event = server.middleware.analytics().stream()
                .filter(e -> "login".equals(e.get("event_action"))).findFirst().get();
        // The label joins the status text and the code, here "unauthorized 401".
        assertEquals("unauthorized 401", event.get("event_label"));
    }

    @Test
    public void emptyFieldsSendNothing() throws Exception {
        MainActivity activity = start();
        // An empty password must be caught before any request is built.
        logIn(activity, "demo", "");
        settle();

        assertEquals(activity.getString(R.string.requireuserpass), ShadowToast.getTextOfLatestToast());
        assertTrue(calls(LOGIN).isEmpty());
    }

    @Test
    public void tooManyDevicesThenYesLogsTheOthersOutAndLogsIn() {
        // The test server answers this account in a way that makes the app ask whether to log out
        // the other devices.
        logIn(start(), "single", "single1");
        TestServer.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The progress dialog shown during the request is also a "latest dialog", so it is
            // excluded and the wait ends only when the question appears.
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSteps.started(DashboardActivity.class);

        assertEquals(1, calls("/apiv2/credentials/logout_other_devices").size());
        // Two logins: the refused first one and the retry after the other devices were logged out.
        assertEquals(2, calls(LOGIN).size());
    }

    @Test
    public void theNextStartLogsInByItself() {
        logIn(start(), "demo", "demo123");
        TestSteps.started(DashboardActivity.class);

        // A second start with credentials already stored logs in without any typing, which makes
        // two login calls in total.
        start();
        TestSteps.started(DashboardActivity.class);
        assertEquals(2, calls(LOGIN).size());
    }

    @Test
    public void aUserOfTwoCompaniesChoosesOne() {
        // This client id turns on the server-address field and the company choice used below.
        Utils.APPLICATION_ID = Client.BRARADEX.ids[0];
        MainActivity activity = start();
        ((EditText) activity.findViewById(R.id.server_address)).setText(server.middleware.url());
        logIn(activity, "multi", "multi1");
        TestServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MultiCompanyDialog") != null);

        MultiCompanyDialog dialog = (MultiCompanyDialog) activity.getSupportFragmentManager().findFragmentByTag("MultiCompanyDialog");
        RecyclerView companies = dialog.requireView().findViewById(R.id.company_list);
        // The list lays out asynchronously, so the holder for row 1 may not exist yet.
        TestServer.waitFor(() -> companies.findViewHolderForAdapterPosition(1) != null);
        companies.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSteps.started(DashboardActivity.class);

        List<Request> logins = calls(LOGIN);
        // Row 1 is the second company, so the final login carries company_id "2" and the stored
        // company id is 2.
        assertEquals("2", logins.get(logins.size() - 1).param("company_id"));
        assertEquals(2, PrefsHelper.getInstance().getCompanyId());
    }

    @Test
    @Config(qualifiers = "television")
    public void aHotelTvLogsInWithTheRoomAndItsMacAddress() {
        // Under this client on a television the password is the device's MAC address, filled in
        // and locked, and the username is the room.
        Utils.APPLICATION_ID = Client.HOSPITALITY.ids[0];
        MainActivity activity = start();
        EditText password = activity.findViewById(R.id.pwd_txt);
        assertEquals(Utils.getMacAddress(), password.getText().toString());
        assertFalse(password.isEnabled());

        ((EditText) activity.findViewById(R.id.username_txt)).setText("102");
        activity.findViewById(R.id.button_ok).performClick();
        // The dashboard is built from the intent it was started with so that its own start-up
        // runs; the wait then ends when it has stored an activity timeout of 14400.
        Robolectric.buildActivity(DashboardActivity.class, TestSteps.started(DashboardActivity.class)).setup();
        TestServer.waitFor(() -> PrefsHelper.getInstance().getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0) == 14400);

        Request hotel = calls("/apiv2/credentials/login_hotel").get(0);
        // The auth parameter begins "username=102;password=<mac>;".
        assertTrue(hotel.param("auth").startsWith("username=102;password=" + Utils.getMacAddress() + ";"));
        assertEquals(Utils.getMacAddress(), hotel.param("macaddress"));
        assertEquals(2, PrefsHelper.getInstance().getCompanyId());
    }

    @Test
    public void pesRejectsABadlyFormedUsername() throws Exception {
        // This client checks the username's form before sending, and "demo" fails that check.
        Utils.APPLICATION_ID = Client.PES.ids[0];
        MainActivity activity = start();
        logIn(activity, "demo", "demo123");
        settle();

        // showedToast matches any toast shown, not only the latest one.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.pes_validate_username)));
        assertTrue(calls(LOGIN).isEmpty());
    }
}

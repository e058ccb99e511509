/*
 * Checks the password reset path that starts from the login screen. The test clicks the reset link
 * on MainActivity and builds ResetPasswordActivity from the intent that link started. It submits
 * the user name "demo" and expects the server's answer as a toast. It also expects a mail to that
 * user in the test server's outbox.
 */
package com.braradex.braradex.webtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.braradex.braradex.webtv.MainActivity;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @Rule
    public TestServer server = new TestServer();

    private ResetPasswordActivity openFromLogin() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        login.findViewById(R.id.reset_password).performClick();
        // The login screen only starts the reset screen, so the test builds it from that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void aResetToastsTheServersAnswer() {
        ResetPasswordActivity activity = openFromLogin();
        ((EditText) activity.findViewById(R.id.reset_password_username)).setText("demo");
        activity.findViewById(R.id.reset_password_button).performClick();
        // The reset request is asynchronous, and the activity finishes once the answer arrives, so
        // finishing marks when the checks can run.
        TestServer.waitFor(activity::isFinishing);

        assertEquals("A new password was sent to demo@example.com", ShadowToast.getTextOfLatestToast());
        // Only the first mail is checked, and it must be addressed to the account's address.
        assertTrue(server.middleware.outbox().get(0).startsWith("Mail to demo@example.com"));
    }
}

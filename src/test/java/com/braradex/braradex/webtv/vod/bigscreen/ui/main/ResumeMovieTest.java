package com.braradex.braradex.webtv.vod.bigscreen.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.vod.VodTestLogin;
import com.braradex.braradex.webtv.vod.bigscreen.ui.views.MovieCardView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import middleware.Request;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class ResumeMovieTest {

    @Rule
    public TestServer server = new TestServer();

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Request resume() {
        for (Request r : server.server.requests()) {
            if (r.path.equals("/apiv2/vod/resume_movie") && r.status != 0) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void stoppingAMovieSendsItsResumePositionToTheServer() throws Exception {
        VodTestLogin.logIn();
        View catalogue = Robolectric.buildActivity(VodMainActivity.class).setup().get().getWindow().getDecorView();
        TestServer.waitFor(() -> find(catalogue, "The Long Road") != null);
        View card = find(catalogue, "The Long Road");
        while (!(card instanceof MovieCardView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> resume() != null);

        assertEquals(200, resume().status);
        assertEquals("501", resume().param("vod_id"));
        assertTrue(resume().param("resume_position"), Integer.parseInt(resume().param("resume_position")) >= 2000);
    }
}

package com.braradex.braradex.webtv.pallycon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.braradex.braradex.webtv.LiveTvTests;
import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.activities.PlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class DrmChannelTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void aDrmChannelEndsInTheNoStreamToast() {
        LiveTvTests.signIn();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("current_cat_id", 0))
                .setup().get();
        LiveTvTests.advance(1000);
        String noStream = player.getString(R.string.videonostreamerror);

        // Channel 4 is protected by DRM, whose licence server refuses every licence.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        try { TestServer.waitFor(() -> noStream.equals(ShadowToast.getTextOfLatestToast())); } catch (AssertionError e) {
            System.out.println("DBG toast=" + ShadowToast.getTextOfLatestToast() + " ch4=" + com.braradex.braradex.webtv.database.DatabaseQueries.getChannelByNumber(4) + " shown=" + ShadowToast.shownToastCount());
            throw e; }
    }
}

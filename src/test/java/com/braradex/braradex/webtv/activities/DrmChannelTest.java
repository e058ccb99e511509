/*
 * Checks on a television profile that switching the player to channel 4 ends in the no-stream
 * error toast. The test signs in, opens PlayerActivity on category 0, and waits for the first
 * stream to start on the shadowed video view. It then types the digit 4 on the remote and lets the
 * channel-switch delay pass before it waits for the toast.
 */
package com.braradex.braradex.webtv.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class DrmChannelTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void aDrmChannelEndsInTheNoStreamToast() {
        TestSteps.signIn();
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ACTIVITY_TIMEOUT, 3600); // no auto-close within the test
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("current_cat_id", 0))
                .setup().get();
        // surface_view can still be null right after setup, so it is checked before its shadow is
        // extracted.
        TestServer.waitFor(() -> player.surface_view != null
                && ((ShadowVideoView) Shadow.extract(player.surface_view)).getCurrentVideoState() == ShadowVideoView.START);
        // The message is read from the string resource, so the check holds in any locale.
        String noStream = player.getString(R.string.videonostreamerror);

        // Channel 4 is protected by DRM, whose licence server refuses every licence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4));
        // Moving the clock 2.5 seconds lets the typed number's wait expire, so the switch to
        // channel 4 actually starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        TestServer.waitFor(() -> noStream.equals(ShadowToast.getTextOfLatestToast()));
    }
}

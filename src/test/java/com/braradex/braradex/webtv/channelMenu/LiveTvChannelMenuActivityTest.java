/*
 * Drives the ExoPlayer live screen and its channel menu by hand under Robolectric against the test
 * server. A MENU key press on the player must start the menu activity, and the captured intent is
 * then used to build that menu. Picking the third row must finish the menu. The player is stopped
 * before the menu is built and restarted only after the menu is destroyed, because Robolectric
 * does not move between activities by itself. The player must then pick up the choice on its
 * return and switch to channel 3's stream.
 */
package com.braradex.braradex.webtv.channelMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.exoplayer_activities.ExoPlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Issue 8: the channel menu the live player opens with MENU. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class LiveTvChannelMenuActivityTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void aChannelPickedInTheMenuPlaysOnReturn() {
        TestSteps.signIn();
        ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class).setup();
        // Only the key press is sent; the menu is not built yet, so TestSteps.started returns the
        // intent the player asked to start.
        player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Intent intent = TestSteps.started();
        assertEquals(LiveTvChannelMenuActivity.class.getName(), intent.getComponent().getClassName());
        // The player must be paused and stopped before the menu exists, so that restart later goes
        // through the same callbacks as a real return.
        player.pause().stop();

        ActivityController<LiveTvChannelMenuActivity> menu = Robolectric.buildActivity(LiveTvChannelMenuActivity.class, intent).setup();
        ListView channels = menu.get().findViewById(R.id.channel_menu_channels);
        assertEquals("3  Kids Fun", channels.getAdapter().getItem(2));
        // Position 2 is zero-based, so this is the third row, the one just checked as channel 3
        // "Kids Fun".
        channels.performItemClick(null, 2, 2);
        assertTrue(menu.get().isFinishing());
        menu.pause().stop().destroy();

        // Restarting and resuming the player only after the menu is destroyed is when the player
        // has to read the pick.
        player.restart().resume();
        // Only the prefix is compared, because the URL ends in a token query whose value the test
        // does not pin down.
        assertTrue(TestSteps.playing(player.get()).startsWith(server.middleware.url() + "/streams/3.m3u8?token="));
        TestSteps.close(player);
    }
}

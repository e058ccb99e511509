/*
 * Signs in, opens PlayerActivity on category 0, and checks that the player is subscribed to the
 * live_tv topic. A push sent to that topic must show its title and body in the overlay for exactly
 * its duration field. The main looper's clock is advanced by hand on both sides of that boundary.
 */
package com.braradex.braradex.webtv.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.activities.PlayerActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class PushNotificationLayoutTest {

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void aLiveTvTopicPushShowsTheMessageOverThePlayerForItsDuration() {
        TestSteps.signIn();
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ACTIVITY_TIMEOUT, 3600); // no auto-close within the test
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("current_cat_id", 0))
                .setup().get();
        assertEquals(true, FirebaseMessaging.getSubscribedTopics().contains("live_tv"));

        // The duration field "5" is read as seconds: the overlay must still show at 4 s and be
        // gone at 5 s.
        TestSteps.push("/topics/live_tv", "title", "Breaking", "body", "The match starts on channel 1", "duration", "5");
        View overlay = player.findViewById(R.id.default_player_push_notification_layout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Breaking", ((TextView) overlay.findViewById(R.id.push_notification_title)).getText().toString());
        assertEquals("The match starts on channel 1",
                ((TextView) overlay.findViewById(R.id.push_notification_body)).getText().toString());

        // idleFor runs every main-looper task due within the span; at 4 s the hide step is not yet
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // One more second reaches the 5 s mark, when the overlay must be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, overlay.getVisibility());
    }
}

/*
 * Checks how GCMinfoActivity shows a pushed message in a dialog and what its right button does.
 * open() pushes a message through TestSteps as key-value pairs, then builds the activity from the
 * intent that push started. A plain message shows only a right button that records CANCEL and
 * closes the activity. A message of type "channel" instead shows a watch button that finishes the
 * activity, and the player it started ends up playing that channel's stream.
 */
package com.braradex.braradex.webtv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestServer;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.util.BraradexCacheKey;
import com.braradex.braradex.webtv.util.PrefsHelper;
import com.braradex.braradex.webtv.customdialog.CustomTiboDialogViewModel;
import com.braradex.braradex.webtv.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class GCMinfoActivityTest {

    @Rule
    public TestServer server = new TestServer();

    /**
     * Used only to resolve string resources, so the expectations follow the test locale.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Pushes a message to this device (data as key, value, ...) and opens the push message screen it starts. */
    private static GCMinfoActivity open(String... data) {
        TestSteps.push(null, data);
        // Robolectric does not launch started activities, so the activity is built from the intent
        // the push started.
        return Robolectric.buildActivity(GCMinfoActivity.class, TestSteps.started(GCMinfoActivity.class)).setup().get();
    }

    private static View dialog(GCMinfoActivity activity) {
        // The dialog is taken to be the first fragment in the manager; requireView throws if it
        // has no view yet.
        return ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).requireView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theMessageShowsInTheDialogAndOkPostsItsActionAndCloses() {
        GCMinfoActivity activity = open("title", "Tonight", "body", "A new film at 20:00");
        // The model comes from the activity's scope, so the test reads the same value the dialog
        // posts.
        CustomTiboDialogViewModel viewModel = ViewModelProviders.of(activity).get(CustomTiboDialogViewModel.class);
        View dialog = dialog(activity);
        assertEquals("Tonight", text(dialog, R.id.dialog_title));
        assertEquals("A new film at 20:00", text(dialog, R.id.dialog_description));
        // A plain message has nothing to confirm, so only the right button is visible.
        assertEquals(View.GONE, dialog.findViewById(R.id.left_button).getVisibility());

        dialog.findViewById(R.id.right_button).performClick();
        // Runs the posted main-looper work, so the button's LiveData value and the finish are
        // visible to the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Utils.CustomDialogActions.CANCEL, viewModel.getPressedButton().getValue());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMessageNamingChannel3EndsWithChannel3Playing() {
        TestSteps.signIn();
        // A one-hour timeout keeps the player from closing itself while the test waits.
        PrefsHelper.getInstance().setValue(BraradexCacheKey.ACTIVITY_TIMEOUT, 3600); // no auto-close within the test
        // The "type" and "values" pairs make the message point to channel 3, which changes the
        // right button into a watch action.
        GCMinfoActivity activity = open("title", "Kids", "body", "Cartoons now", "type", "channel", "values", "3");
        View dialog = dialog(activity);
        assertEquals(app.getString(R.string.watch), text(dialog, R.id.right_button));
        dialog.findViewById(R.id.right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // The player is the activity the dialog started, built from that intent since Robolectric
        // does not launch it.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                TestSteps.started(PlayerActivity.class)).setup();
        String channel3 = server.middleware.url() + "/streams/3.m3u8";
        TestServer.waitFor(() -> {
            if (controller.get().surface_view == null) {
                return false;
            }
            ShadowVideoView video = Shadow.extract(controller.get().surface_view);
            // startsWith allows query parameters after the stream path, such as a token.
            return video.getCurrentVideoState() == ShadowVideoView.START && video.getVideoURIString().startsWith(channel3);
        });
    }
}

/*
 * Checks the custom dialog pieces three ways. DialogData written to a Parcel and read back through
 * its CREATOR must compare equal. A push message opened in GCMinfoActivity must still show one
 * dialog fragment with its title after the activity is recreated. The view model built by its
 * factory must publish the action of whichever button was pressed.
 */
package com.braradex.braradex.webtv.customdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.TestSteps;
import com.braradex.braradex.webtv.activities.GCMinfoActivity;

import com.braradex.braradex.webtv.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    /**
     * Pairs the left button with CANCEL and the right with LOGIN; eachButtonPostsItsAction relies
     * on that pairing.
     */
    private final DialogData data = new DialogData("Header", "Title", "Text", "No",
            Utils.CustomDialogActions.CANCEL, "Yes", Utils.CustomDialogActions.LOGIN);

    @Test
    public void dialogDataSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Writing leaves the read position at the end, so it is rewound to 0 before
        // createFromParcel reads the fields back.
        parcel.setDataPosition(0);
        assertEquals(data, DialogData.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void aPushMessageDialogComesBackAfterARotation() {
        TestSteps.push(null, "title", "Tonight", "body", "A new film at 20:00");
        ActivityController<GCMinfoActivity> controller = Robolectric.buildActivity(GCMinfoActivity.class,
                TestSteps.started(GCMinfoActivity.class)).setup();
        // recreate destroys and rebuilds the activity as a rotation does, so the assertions below
        // see only what survived the restart.
        controller.recreate();

        // Exactly one fragment is expected; a second one would mean the dialog was added again on
        // top of the restored copy.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals("Tonight", ((TextView) dialog.requireView().findViewById(R.id.dialog_title)).getText().toString());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void eachButtonPostsItsAction() {
        CustomTiboDialogViewModel viewModel = new CustomTiboDialogViewModelFactory(data).create(CustomTiboDialogViewModel.class);
        // The right button is clicked before the left, so the second assertion proves the posted
        // value is replaced rather than kept from the first click.
        viewModel.onRightButtonClick();
        assertEquals(Utils.CustomDialogActions.LOGIN, viewModel.getPressedButton().getValue());
        viewModel.onLeftButtonClick();
        assertEquals(Utils.CustomDialogActions.CANCEL, viewModel.getPressedButton().getValue());
    }
}

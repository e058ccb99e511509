package com.braradex.braradex.webtv.customdialog;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.braradex.braradex.webtv.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    private final DialogData data = new DialogData("Header", "Title", "Text", "No",
            Utils.CustomDialogActions.CANCEL, "Yes", Utils.CustomDialogActions.LOGIN);

    @Test
    public void dialogDataSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(data, DialogData.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void eachButtonPostsItsAction() {
        CustomTiboDialogViewModel viewModel = new CustomTiboDialogViewModelFactory(data).create(CustomTiboDialogViewModel.class);
        viewModel.onRightButtonClick();
        assertEquals(Utils.CustomDialogActions.LOGIN, viewModel.getPressedButton().getValue());
        viewModel.onLeftButtonClick();
        assertEquals(Utils.CustomDialogActions.CANCEL, viewModel.getPressedButton().getValue());
    }
}

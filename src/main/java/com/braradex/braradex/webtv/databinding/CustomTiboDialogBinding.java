/*
 * Links the dialog layout's views to a CustomTiboDialogViewModel. bind must create the binding
 * from an inflated view first, and then setDialogViewModel copies the view model's DialogData into
 * the texts and buttons once. A change to the data later is not shown unless setDialogViewModel is
 * called again. The button listeners hold the view model, and each click calls that view model's
 * matching button handler.
 */
package com.braradex.braradex.webtv.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.braradex.braradex.webtv.R;
import com.braradex.braradex.webtv.customdialog.CustomTiboDialogViewModel;
import com.braradex.braradex.webtv.customdialog.DialogData;

/**
 * The binding of res/layout/custom_tibo_dialog.xml, written as data binding would generate it for
 * the variable dialogViewModel: the header, title and description show the dialog data's texts,
 * each button shows its text (a button without text is hidden) and its click goes to the view
 * model, which posts the button's action.
 */
public class CustomTiboDialogBinding extends ViewDataBinding {

    public final ConstraintLayout mainLayout;
    public final TextView headerOrEmptyView;
    public final TextView dialogTitle;
    public final TextView dialogDescription;
    public final Button leftButton;
    public final Button rightButton;

    /**
     * Kept only so getDialogViewModel can return it; the views are filled in setDialogViewModel,
     * not from this field.
     */
    private CustomTiboDialogViewModel mDialogViewModel;

    protected CustomTiboDialogBinding(View root, ConstraintLayout mainLayout, TextView headerOrEmptyView,
                                      TextView dialogTitle, TextView dialogDescription, Button leftButton,
                                      Button rightButton) {
        super(root);
        this.mainLayout = mainLayout;
        this.headerOrEmptyView = headerOrEmptyView;
        this.dialogTitle = dialogTitle;
        this.dialogDescription = dialogDescription;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    /**
     * Each view is looked up by id in the given root. An id missing from the inflated layout
     * leaves that field null, and setDialogViewModel would then fail on it.
     */
    public static CustomTiboDialogBinding bind(View view) {
        return new CustomTiboDialogBinding(view,
                view.findViewById(R.id.main_layout),
                view.findViewById(R.id.header_or_empty_view),
                view.findViewById(R.id.dialog_title),
                view.findViewById(R.id.dialog_description),
                view.findViewById(R.id.left_button),
                view.findViewById(R.id.right_button));
    }

    public CustomTiboDialogViewModel getDialogViewModel() {
        return mDialogViewModel;
    }

    /**
     * dialogViewModel must not be null, because its data is read at once. All five views are
     * written on every call, so rebinding replaces both the texts and the click targets.
     */
    public void setDialogViewModel(CustomTiboDialogViewModel dialogViewModel) {
        mDialogViewModel = dialogViewModel;
        DialogData data = dialogViewModel.getDialogData();
        headerOrEmptyView.setText(data.getHeader());
        dialogTitle.setText(data.getTitle());
        dialogDescription.setText(data.getDescription());
        bindButton(leftButton, data.getLeftButtonText(), v -> dialogViewModel.onLeftButtonClick());
        bindButton(rightButton, data.getRightButtonText(), v -> dialogViewModel.onRightButtonClick());
    }

    /**
     * text must not be null, since isEmpty is called on it. An empty text sets GONE, which also
     * frees the button's space in the layout. For example, with a left text of "" only the right
     * button is laid out. The listener is set even on a hidden button.
     */
    private static void bindButton(Button button, String text, View.OnClickListener onClick) {
        button.setText(text);
        button.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        button.setOnClickListener(onClick);
    }
}

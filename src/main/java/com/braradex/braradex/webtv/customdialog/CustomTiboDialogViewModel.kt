package com.braradex.braradex.webtv.customdialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.braradex.braradex.webtv.util.Utils

/**
 * Holds the dialog's texts for custom_tibo_dialog and posts the action of the pressed button.
 */
class CustomTiboDialogViewModel(val dialogData: DialogData) : ViewModel() {
    private val _pressedButton = MutableLiveData<Utils.CustomDialogActions>()
    val pressedButton: LiveData<Utils.CustomDialogActions> = _pressedButton

    fun onLeftButtonClick() {
        _pressedButton.value = dialogData.leftAction
    }

    fun onRightButtonClick() {
        _pressedButton.value = dialogData.rightAction
    }
}

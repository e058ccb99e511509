/*
 * Builds a CustomTiboDialogViewModel around the given DialogData for ViewModelProviders; a request
 * for any other class throws IllegalArgumentException.
 */
package com.braradex.braradex.webtv.customdialog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CustomTiboDialogViewModelFactory (private val dialogData: DialogData) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(CustomTiboDialogViewModel::class.java)) {
            // This unchecked cast holds because the class check above passed.
            return CustomTiboDialogViewModel(dialogData) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

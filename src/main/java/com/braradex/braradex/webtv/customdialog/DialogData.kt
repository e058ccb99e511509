/*
 * Carries a dialog's texts and two button actions as a Parcelable, for example in a fragment's
 * arguments bundle. writeToParcel and Creator.createFromParcel must keep the same field order.
 */
package com.braradex.braradex.webtv.customdialog

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.braradex.braradex.webtv.util.Utils

@SuppressLint("ParcelCreator")
data class DialogData(val header: String, val title: String, val description: String, val leftButtonText: String, val leftAction: Utils.CustomDialogActions,
                      val rightButtonText: String, val rightAction: Utils.CustomDialogActions) :
        Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel){
            writeString(header)
            writeString(title)
            writeString(description)
            writeString(leftButtonText)
            // Actions are stored by name, so reading one back needs a constant of that name in
            // Utils.CustomDialogActions; otherwise enumValueOf throws.
            writeString(leftAction.name)
            writeString(rightButtonText)
            writeString(rightAction.name)
        }
    }

    class Creator : Parcelable.Creator<DialogData> {
        override fun createFromParcel(`in`: Parcel): DialogData {
            // Reads fields in write order: header, title, description, left text, left action,
            // right text, right action. A null string throws.
            return DialogData(`in`.readString()!!, `in`.readString()!!, `in`.readString()!!, `in`.readString()!!,
                    enumValueOf(`in`.readString()!!), `in`.readString()!!, enumValueOf(`in`.readString()!!))
        }

        override fun newArray(size: Int): Array<DialogData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<*> = Creator()
    }
}

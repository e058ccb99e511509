/*
 * Shows a dialog whose texts and actions come from a DialogData stored in the fragment's arguments
 * under Utils.DIALOG_DATA_KEY. onCreate sets the CustomDialog style on both the activity and the
 * dialog before any view exists. onCreateView then inflates the data-bound layout, gets a
 * CustomTiboDialogViewModel built from that data and binds it. When both header and description
 * are present, the layout is capped in size and the header view is resized and padded.
 */
package com.braradex.braradex.webtv.customdialog

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.framework.utilityframe.log.log
import com.braradex.braradex.webtv.R
import com.braradex.braradex.webtv.activities.GCMinfoActivity
import com.braradex.braradex.webtv.databinding.CustomTiboDialogBinding
import com.braradex.braradex.webtv.util.Utils

class CustomTiboDialogK() : DialogFragment() {
    // The fragment manager brings a showing dialog back (rotation, restored process) through the
    // no-argument constructor; the activity given here is the one the dialog is shown in.
    @Suppress("UNUSED_PARAMETER")
    constructor(thisActivity: FragmentActivity) : this()

    private val TAG  = "CustomTiboDialogK "
    private lateinit var binding: CustomTiboDialogBinding
    private lateinit var viewModel: CustomTiboDialogViewModel
    /**
     * Resolved on each read, so it throws whenever the fragment is not attached to an activity.
     */
    private val currentAtivity: FragmentActivity
        get() = requireActivity()
    private lateinit var dialogData: DialogData

    /**
     * Size caps in dp, converted to pixels in onCreateView; the two paddings go to setPadding,
     * which takes raw pixels.
     */
    private var scheduleDialogWidth = 550f
    private var scheduleDialogHeight = 250f
    private var headerPadding15 = 15
    private var headerPadding10 = 10

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.custom_tibo_dialog,container,false)

        // Both the arguments bundle and its DialogData entry must be set before the dialog is
        // shown; if either is missing, this line throws.
        dialogData = this.arguments!!.getParcelable(Utils.DIALOG_DATA_KEY)!!
        log.i(TAG+"onCreateView"+dialogData.toString())

        val viewModelFactory = CustomTiboDialogViewModelFactory(dialogData)
        // Scoped to the hosting activity, so the factory, and with it this dialogData, is used
        // only when that activity holds no CustomTiboDialogViewModel yet.
        viewModel = ViewModelProviders.of(currentAtivity, viewModelFactory).get(CustomTiboDialogViewModel::class.java)

        binding.setDialogViewModel(viewModel)


        if (dialogData.header.isNotEmpty() && dialogData.description.isNotEmpty()){
            // At a density of 2.0, for example, 250 dp becomes a 500 px height cap and 550 dp a
            // 1100 px width cap.
            binding.mainLayout.maxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scheduleDialogHeight, resources.displayMetrics).toInt()
            binding.mainLayout.maxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scheduleDialogWidth, resources.displayMetrics).toInt()

            binding.headerOrEmptyView.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            binding.headerOrEmptyView.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            binding.headerOrEmptyView.setPadding(headerPadding15, headerPadding15, headerPadding15, headerPadding10)
        }

        // Lets binding expressions that observe LiveData follow this fragment's lifecycle.
        binding.setLifecycleOwner(this)

        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity!!.setTheme(R.style.CustomDialog)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog)
    }

    override fun onDetach() {
        super.onDetach()
        // When hosted by GCMinfoActivity, detaching the dialog also finishes that activity, unless
        // the activity is only being recreated (rotation), which brings the dialog back.
        if (currentAtivity is GCMinfoActivity && !currentAtivity.isChangingConfigurations){
            activity!!.finish()
        }
    }
}

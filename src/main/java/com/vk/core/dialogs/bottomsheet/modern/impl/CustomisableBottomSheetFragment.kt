package com.vk.core.dialogs.bottomsheet.modern.impl

import android.app.Dialog
import android.os.Bundle
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet fragment whose dialog gets a [ShowListener]; subclasses set up the sheet's
 * behaviour in [setupBehavior] once it shows.
 */
open class CustomisableBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        CustomisableBottomSheetDialog(requireContext(), theme).also {
            // Set before the dialog shows. The listener gets both the dialog and this fragment.
            it.setOnShowListener(ShowListener(it, this))
        }

    open fun setupBehavior(behavior: BottomSheetBehavior<FrameLayout>) {}
}

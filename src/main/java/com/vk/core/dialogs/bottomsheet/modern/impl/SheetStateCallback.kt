/*
 * Hooked to a CustomisableBottomSheetDialog's sheet behaviour so that dragging the sheet fully
 * away also ends the dialog, instead of leaving it open with nothing visible.
 */
package com.vk.core.dialogs.bottomsheet.modern.impl

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Dismisses the dialog once its sheet is hidden. */
internal class SheetStateCallback(
    private val dialog: CustomisableBottomSheetDialog,
    @Suppress("UNUSED_PARAMETER") showListener: ShowListener
) : BottomSheetBehavior.BottomSheetCallback() {

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dialog.dismiss()
        }
    }

    /**
     * Slide offsets are ignored; only the final state matters.
     */
    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}

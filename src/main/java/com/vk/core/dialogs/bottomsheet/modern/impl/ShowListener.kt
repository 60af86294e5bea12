package com.vk.core.dialogs.bottomsheet.modern.impl

import android.content.DialogInterface
import android.widget.FrameLayout
import com.vk.core.R

/**
 * Makes the bottom sheet background transparent, locks the behavior for non-cancelable fragments,
 * attaches a [SheetStateCallback] and passes the behavior on to the fragment.
 */
internal class ShowListener(
    private val sheetDialog: CustomisableBottomSheetDialog,
    private val sheetFragment: CustomisableBottomSheetFragment
) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        // The cast throws ClassCastException if the listener is set on any other dialog type; the
        // null parameter is never checked.
        dialog as CustomisableBottomSheetDialog
        dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)

        val behavior = dialog.behavior

        if (!sheetFragment.isCancelable) {
            // Non-cancelable: full peek height and the sheet can't be hidden
            behavior.peekHeight = Int.MAX_VALUE
            behavior.isHideable = false
        }

        // The callback is added to the constructor's dialog, which may differ from the one being
        // shown; both are assumed to be the same.
        sheetDialog.behavior.addBottomSheetCallback(SheetStateCallback(dialog, this))
        // Called last so the fragment sees the behavior with non-cancelable limits already
        // applied.
        sheetFragment.setupBehavior(behavior)
    }
}

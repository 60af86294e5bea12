/*
 * Shows a customised bottom sheet that is not cancelable and checks the dialog it builds. The
 * behavior passed to setupBehavior must be the dialog's own instance, hiding must be off, and the
 * sheet container's background must be transparent. The Sheet subclass only supplies a plain text
 * view and captures the behavior so it can be compared.
 */
package com.vk.core.dialogs.bottomsheet.modern.impl

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.vk.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShowListenerTest {

    /**
     * Keeps the behavior passed to setupBehavior so the test can compare it by identity with the
     * dialog's behavior.
     */
    class Sheet : CustomisableBottomSheetFragment() {
        var behavior: BottomSheetBehavior<FrameLayout>? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            TextView(requireContext()).apply { text = "sheet" }

        override fun setupBehavior(behavior: BottomSheetBehavior<FrameLayout>) {
            this.behavior = behavior
        }
    }

    @Test
    fun shownSheetIsTransparentAndNotHideableWhenNotCancelable() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = Sheet().apply { isCancelable = false }
        sheet.show(activity.supportFragmentManager, "sheet")
        // show commits its fragment transaction asynchronously, so the main looper is idled to
        // create the dialog before it is read.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = sheet.dialog as CustomisableBottomSheetDialog
        assertSame(dialog.behavior, sheet.behavior)
        assertFalse(dialog.behavior.isHideable)
        val background = dialog.findViewById<View>(R.id.design_bottom_sheet)!!.background
        assertEquals(Color.TRANSPARENT, (background as ColorDrawable).color)
    }
}

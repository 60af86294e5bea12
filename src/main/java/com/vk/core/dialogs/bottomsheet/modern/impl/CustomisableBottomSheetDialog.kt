/*
 * A plain BottomSheetDialog that the customisable sheet fragment builds and the sheet state
 * callback closes.
 */
package com.vk.core.dialogs.bottomsheet.modern.impl

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

open class CustomisableBottomSheetDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme)

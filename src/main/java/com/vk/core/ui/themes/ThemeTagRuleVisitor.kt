package com.vk.core.ui.themes

import android.util.AttributeSet
import android.util.SparseIntArray

/** An extra rule that records theme values of a view's XML attributes. */
interface ThemeTagRuleVisitor {
    /**
     * Writes the values found in [attrs] into [result].
     */
    fun visit(result: SparseIntArray, attrs: AttributeSet)
}

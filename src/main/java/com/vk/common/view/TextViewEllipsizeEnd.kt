package com.vk.common.view

import android.content.Context
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that cuts its text to its max lines and ends it with "…" and an ending (e.g. "Show more").
 * With [setCheckFullTextLayout] on, a text that fits whole is shown whole, without the ending.
 */
class TextViewEllipsizeEnd @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var checkFullTextLayout = false
    private var fullText: CharSequence = ""
    private var ending: CharSequence = ""

    fun setCheckFullTextLayout(check: Boolean) {
        checkFullTextLayout = check
    }

    /** Shows [text] cut to fit with [ending]; unless [force], the same text and ending again change nothing. */
    fun setEllipsizedText(text: CharSequence?, ending: CharSequence?, force: Boolean) {
        // Compared by string content, so a change of spans alone doesn't relayout.
        if (!force && text.toString() == fullText.toString() && ending.toString() == this.ending.toString()) return
        fullText = text ?: ""
        this.ending = ending ?: ""
        setText(fullText)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the text width counts: padding and compound drawables are taken off.
        val width = MeasureSpec.getSize(widthMeasureSpec) - totalPaddingLeft - totalPaddingRight
        if (width > 0 && fullText.isNotEmpty()) {
            val shown = ellipsize(width)
            // setText is called only on a change, since each setText asks for layout again.
            if (shown.toString() != text.toString()) setText(shown)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun ellipsize(width: Int): CharSequence {
        val lines = maxLines
        val full = layout(fullText, width)
        if (checkFullTextLayout && full.lineCount <= lines) return fullText
        // The cut starts at the end of the last allowed line; with 3 max lines, that is the end of
        // line index 2.
        var end = full.getLineEnd(minOf(lines, full.lineCount) - 1)
        while (true) {
            val candidate = SpannableStringBuilder(fullText.subSequence(0, end).trimEnd()).append("… ").append(ending)
            // Drops one character at a time until the text, "… " and the ending fit. At end 0 only
            // "… " and the ending remain, whether they fit or not.
            if (end == 0 || layout(candidate, width).lineCount <= lines) return candidate
            end--
        }
    }

    private fun layout(text: CharSequence, width: Int): Layout =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
            .setIncludePad(includeFontPadding)
            .build()
}

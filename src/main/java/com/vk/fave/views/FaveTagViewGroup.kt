/*
 * Shows a list of FaveTag names as text views separated by small separator views, either wrapping
 * them onto several lines or, when showRemainder is set, cutting them to one line that ends in a
 * remainder label. setTags rebuilds the children. onMeasure restores every child, measures it and
 * walks the children left to right until one overflows. It then either hides the dangling
 * separator and starts a new line, or hides all later children and stretches or shrinks the last
 * visible one into the leftover width. onLayout repeats the same walk over the measured sizes to
 * place the children, mirroring them for right-to-left. Styling read once in init is shared by the
 * inner TagView and SeparatorView classes.
 */
package com.vk.fave.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.vk.core.util.AppContextHolder
import com.vk.core.util.RtlHelper
import com.vk.core.util.Screen
import com.vk.fave.entities.FaveTag
import com.vtosters.lite.R

class FaveTagViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
    ViewGroup(context, attrs, defStyleAttr) {
    /**
     * Font family name read from a string resource; tags and separators both build their typeface
     * from it.
     */
    private val fontFamily: String
    private val textSize: Float
    private val horizontalSpacing: Float
    private val verticalSpacing: Float
    private val separatorWidth: Float
    private val lineSpacing: Float

    /**
     * Turns on single-line truncation in onMeasure and makes every tag unclickable.
     */
    private val showRemainder: Boolean
    private val tagTextColor: Int
    private val separatorColor: Int
    /**
     * Stays -1 when the attribute is absent, and TagView only applies a background when this is
     * not negative.
     */
    private val tagBackgroundRes: Int
    private val horizontalPadding: Float
    private val verticalPadding: Float

    /**
     * Receives the FaveTag of the clicked tag view; while null, clicks do nothing.
     */
    var clickByTag: ((FaveTag) -> Unit)? = null

    private val clickListener = object : OnClickListener {
        override fun onClick(v: View) {
            if (v is TagView) {
                clickByTag?.invoke(v.tag)
            }
        }
    }

    /**
     * Kept so onMeasure can collapse the height to zero when there are no tags.
     */
    private var tags: List<FaveTag> = emptyList()

    /**
     * Children alternate tag, separator, tag, so tags sit at even indices and separators at odd
     * ones: three tags give five children. An empty list runs the loop zero times and fails the
     * size check, leaving no children.
     */
    fun setTags(tags: List<FaveTag>) {
        removeAllViews()
        this.tags = tags

        val size = tags.size
        val maxIndex = size - 1
        for (i in 0 until maxIndex) {
            addTagView(tags[i])
            addView(SeparatorView(context))
        }
        if (size > 0) addTagView(tags[maxIndex])
    }

    /**
     * Forces a child to an exact size, overriding what its content asked for; only remainder mode
     * uses it.
     */
    private fun measureExactly(view: View, childWidth: Int, childHeight: Int) {
        val widthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
        val heightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
        view.measure(widthSpec, heightSpec)
    }

    private fun addTagView(tag: FaveTag) {
        addView(TagView(context, tag).apply {
            setOnClickListener(clickListener)
            // setOnClickListener makes the view clickable, so this must come after it to keep
            // clicks from reaching the listener.
            if (showRemainder) isClickable = false
        })
    }

    init {
        // Reading happens inside try so the TypedArray is recycled even if a lookup throws; colors
        // are resolved through the application context, and absent attributes fall back to fixed
        // resource ids.
        val array = context.obtainStyledAttributes(attrs, R.styleable.FaveTagViewGroup)
        try {
            showRemainder = array.getBoolean(R.styleable.FaveTagViewGroup_showRemainder, false)
            tagTextColor = ContextCompat.getColor(AppContextHolder.context, array.getResourceId(R.styleable.FaveTagViewGroup_tagTextColor, 2131099701))
            separatorColor = ContextCompat.getColor(AppContextHolder.context, array.getResourceId(R.styleable.FaveTagViewGroup_separatorColor, 2131099701))
            tagBackgroundRes = array.getResourceId(R.styleable.FaveTagViewGroup_tagBackground, -1)
            horizontalPadding = array.getDimension(R.styleable.FaveTagViewGroup_tagHorizontalPadding, 0f)
            verticalPadding = array.getDimension(R.styleable.FaveTagViewGroup_tagVerticalPadding, 0f)

            fontFamily = context.getString(array.getResourceId(R.styleable.FaveTagViewGroup_tagFontFamily, 2131887127))
            textSize = array.getDimension(R.styleable.FaveTagViewGroup_tagTextSize, Screen.sp(13).toFloat())

            horizontalSpacing = array.getDimension(R.styleable.FaveTagViewGroup_horizontalSpacing, 0f)
            verticalSpacing = array.getDimension(R.styleable.FaveTagViewGroup_verticalSpacing, 0f)
            separatorWidth = array.getDimension(R.styleable.FaveTagViewGroup_separatorWidth, Screen.dp(6).toFloat())
            lineSpacing = array.getDimension(R.styleable.FaveTagViewGroup_tagLineSpacing, 0f)
        } finally {
            array.recycle()
        }
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * Children inflated from XML get FaveTagLayoutParams.
     */
    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return FaveTagLayoutParams(context, attrs)
    }

    /**
     * Places children using their measured sizes and the same break rule as onMeasure. Example:
     * width 300, no padding, spacing 4, widths 100, 6, 100, 6, 100 give lefts 0, 104, 114 and 218;
     * the fifth child would end at 328, so it starts a new line at left 0.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val availableWidth = r - l
        val availableLeft = paddingStart
        var lineTop = paddingTop
        var lineLeft = availableLeft
        var lineHeight = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val width = child.measuredWidth
            val height = child.measuredHeight

            if (child.visibility == View.GONE) continue
            // In remainder mode an overflowing child stays on the current line, because onMeasure
            // has already shrunk it to the leftover width.
            if (lineLeft + width > availableWidth - paddingEnd) {
                if (!showRemainder) {
                    lineTop += lineHeight + verticalSpacing.toInt()
                    lineLeft = availableLeft
                    lineHeight = height
                } else lineHeight = Math.max(lineHeight, height)
            } else lineHeight = Math.max(lineHeight, height)

            // Positions are mirrored across the full width: width 300, lineLeft 10 and child width
            // 50 give left 240 and right 290.
            val left = if (RtlHelper.isLtr()) lineLeft else availableWidth - (lineLeft + width)
            val right = if (RtlHelper.isLtr()) lineLeft + width else availableWidth - lineLeft

            if (child is SeparatorView) {
                val delta = (lineHeight - height) / 2
                var verticalPosition = lineTop + delta
                child.layout(left, verticalPosition, right, verticalPosition + height)
            } else {
                child.layout(left, lineTop, right, lineTop + height)
            }
            lineLeft += width + horizontalSpacing.toInt()
        }
    }

    /**
     * A single-line label ellipsized at the end; refreshStyle restores the text, padding and text
     * size that remainder mode may have changed.
     */
    private inner class TagView(context: Context, val tag: FaveTag) : AppCompatTextView(context) {
        init {
            setTextColor(tagTextColor)
            if (tagBackgroundRes >= 0) setBackgroundResource(tagBackgroundRes)
            typeface = Typeface.create(fontFamily, Typeface.NORMAL)
            setLineSpacing(lineSpacing, 1f)
            refreshStyle()
            layoutParams = FaveTagLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            ellipsize = TextUtils.TruncateAt.END
            setLines(1)
            gravity = Gravity.CENTER
            text = tag.name
            isFocusable = false
            isFocusableInTouchMode = false
            movementMethod = null
            setTag(tag)
        }

        fun refreshStyle() {
            text = tag.name
            setPaddingRelative(horizontalPadding.toInt(), verticalPadding.toInt(), horizontalPadding.toInt(), verticalPadding.toInt())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@FaveTagViewGroup.textSize)
        }
    }

    /**
     * applyStyle restores the color, fixed width, text and visibility that an earlier remainder
     * pass may have changed.
     */
    private inner class SeparatorView(context: Context) : TextView(context) {
        init {
            applyStyle()
            gravity = Gravity.CENTER
            typeface = Typeface.create(fontFamily, Typeface.NORMAL)
        }

        fun applyStyle() {
            setTextColor(separatorColor)
            layoutParams = FaveTagLayoutParams(separatorWidth.toInt(), LayoutParams.WRAP_CONTENT)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@FaveTagViewGroup.textSize)
            text = "·"
            visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val availableWidth = MeasureSpec.getSize(widthMeasureSpec)
        val availableHeight = MeasureSpec.getSize(heightMeasureSpec)

        // Earlier passes may have hidden, blanked or resized children: every child is made visible
        // and restyled before it is measured again.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = View.VISIBLE
            if (child is SeparatorView) child.applyStyle()
            else if (child is TagView) child.refreshStyle()
        }
        // Every child is measured against this group's own specs; a separator's width comes from
        // its fixed layout width.
        measureChildren(widthMeasureSpec, heightMeasureSpec)

        // Line width excludes the horizontal padding.
        val maxLineWidth = availableWidth - paddingLeft - paddingRight

        var newWidth = 0
        var newHeight = 0
        var lineWidth = 0
        var lineHeight = 0
        var lineCount = 0

        var needBreak = false

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight

            val childIsSeparator = child is SeparatorView
            val childIsTag = child is TagView

            // lineWidth already includes the spacing after each earlier child, so the spacing
            // counts toward the overflow test.
            if (lineWidth + childWidth > maxLineWidth) {
                val prevSeparator = getChildAt(i - 1) as? SeparatorView
                // Without remainder mode, a separator that would end the full line is made
                // invisible, and an overflowing separator is dropped so the new line does not
                // begin with one.
                if (!showRemainder) prevSeparator?.visibility = View.INVISIBLE

                if (childIsSeparator && !showRemainder) {
                    child.visibility = View.GONE
                }

                if (showRemainder) {
                    // Example: maxLineWidth 300, lineWidth 260 and an overflowing child 100 wide
                    // leave 40 pixels; spacing can make this negative.
                    val remainingWidth = maxLineWidth - lineWidth
                    needBreak = true
                    for (j in (i + 1) until childCount) getChildAt(j).visibility = View.GONE
                    fun applyRemainingSize(view: View) {
                        measureExactly(view, view.measuredWidth + remainingWidth, view.measuredHeight)
                    }

                    fun addTagRemainder(view: TagView) {
                        if (remainingWidth > 0) {
                            applyRemainingSize(view)
                            view.text = context.getString(2131886924, view.tag.name)
                        }
                    }

                    fun addSeparatorRemainder(view: SeparatorView) {
                        applyRemainingSize(view)
                        view.setTextColor(tagTextColor)
                        view.text = context.getString(2131886925)
                    }

                    // A tag needs at least minRemainWidth of leftover room to be shown shrunk
                    // instead of being replaced by a remainder label.
                    val remainingEnough = remainingWidth >= minRemainWidth
                    when {
                        // An overflowing separator is hidden, and the tag before it is widened by
                        // the leftover width and given formatted text built from its name.
                        childIsSeparator -> {
                            (getChildAt(i - 1) as? TagView)?.let { addTagRemainder(it) }
                            child.visibility = View.GONE
                        }
                        // A tag with too little room is hidden, and the separator before it is
                        // widened, recoloured like a tag and given remainder text.
                        childIsTag && !remainingEnough -> {
                            (getChildAt(i - 1) as? SeparatorView)?.let { addSeparatorRemainder(it) }
                            child.visibility = View.GONE
                        }
                        // A tag with enough room is shrunk to the leftover width, and its end
                        // ellipsis cuts the name.
                        childIsTag -> {
                            measureExactly(child, Math.min(childWidth, remainingWidth), childHeight)
                        }
                    }
                    newWidth = lineWidth + childWidth
                    break
                } else {
                    // Closes the current line: its height is added and the overflowing child opens
                    // the next one.
                    lineCount++
                    newHeight += lineHeight
                    lineHeight = childHeight
                    // The dropped separator takes no room on the new line, as onLayout skips it.
                    if (childIsSeparator) {
                        lineWidth = 0
                        continue
                    }
                    lineWidth = childWidth
                }
            } else {
                lineWidth += childWidth
                lineHeight = Math.max(lineHeight, childHeight)
            }
            // Spacing follows every placed child, including the last: widths 100, 6 and 100 with
            // spacing 4 give 218.
            lineWidth += horizontalSpacing.toInt()
        }

        // In remainder mode the width stops at the overflowing child; lineCount stays 0 there,
        // since only the wrapping branch counts lines.
        newWidth = (if (!needBreak) lineWidth else newWidth) + paddingLeft + paddingRight
        newHeight = newHeight + lineHeight + verticalSpacing.toInt() * lineCount + paddingTop + paddingBottom

        // Once the children wrap, the group claims the whole available width.
        if (lineCount != 0) newWidth = availableWidth
        // With no tags the height is zero, padding included.
        if (tags.isEmpty()) newHeight = 0
        if (widthMode == MeasureSpec.EXACTLY) newWidth = availableWidth
        if (heightMode == MeasureSpec.EXACTLY) newHeight = availableHeight

        setMeasuredDimension(newWidth, newHeight)
    }

    /**
     * Adds no fields to ViewGroup.LayoutParams; it gives children of this group their own params
     * type.
     */
    class FaveTagLayoutParams : LayoutParams {
        constructor(c: Context?, attrs: AttributeSet?) : super(c, attrs)
        constructor(width: Int, height: Int) : super(width, height)
    }

    private companion object {
        /**
         * Minimum leftover width, 15dp, for an overflowing tag to be shrunk rather than hidden.
         */
        private val minRemainWidth = Screen.dp(15)
    }
}

/*
 * Exercises a wrapping tag line that puts a dot separator between tags, built from attributes for
 * separator width, text size and whether overflow collapses into a remainder label. Each test
 * measures at a width, lays out at the measured size, and then reads each child's visibility, text
 * and position. Several tests first measure at 10000 px to learn the natural child widths, then
 * measure again at a width computed from them. The tests check that separators at a wrap are
 * hidden or dropped, that remeasuring with more room restores them, and that remainder mode stays
 * on one line.
 */
package com.vk.fave.views

import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.vk.fave.entities.FaveTag
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaveTagViewGroupTest {

    /**
     * Three tags give five children in the order tag, dot, tag, dot, tag, so even indexes are tags
     * and odd indexes are separators.
     */
    private val tags = listOf(FaveTag(1, "a"), FaveTag(2, "b"), FaveTag(3, "a long tag name"))

    private fun tagLine(showRemainder: Boolean = false, separatorWidth: String = "200px"): FaveTagViewGroup {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.separatorWidth, separatorWidth)
            .addAttribute(R.attr.tagTextSize, "20px")
            .addAttribute(R.attr.showRemainder, showRemainder.toString())
            .build()
        return FaveTagViewGroup(RuntimeEnvironment.getApplication(), attrs).apply { setTags(tags) }
    }

    /**
     * AT_MOST caps the width while an UNSPECIFIED height lets the view grow to as many lines as it
     * needs; layout then uses the measured size.
     */
    private fun FaveTagViewGroup.measureAndLayout(width: Int) {
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        layout(0, 0, measuredWidth, measuredHeight)
    }

    private fun FaveTagViewGroup.child(i: Int) = getChildAt(i) as TextView

    @Test
    fun tagsAreStyledAndSeparatedByDotsAndClickable() {
        val view = tagLine()
        var clicked: FaveTag? = null
        view.clickByTag = { clicked = it }
        view.measureAndLayout(10000)

        assertEquals(5, view.childCount)
        assertEquals(listOf("a", "·", "b", "·", "a long tag name"), (0 until 5).map { view.child(it).text.toString() })
        // The separator's measured width equals the separatorWidth attribute, 200 px.
        assertEquals(200, view.child(1).measuredWidth)
        assertEquals(20f, view.child(0).textSize)
        assertTrue((0 until 5).all { view.child(it).visibility == View.VISIBLE })
        // Step 2 picks indexes 0, 2 and 4, the tags; at 10000 px all three share the first line.
        assertTrue((0 until 5 step 2).all { view.child(it).top == 0 })
        view.child(2).performClick()
        assertEquals(tags[1], clicked)
    }

    private fun FaveTagViewGroup.measureToDropTheSecondSeparator() {
        measureAndLayout(10000)
        // Natural widths, measured with room to spare.
        val w = (0 until 5).map { child(it).measuredWidth }
        // The second separator overflows: it is dropped and the long tag starts the second line.
        measureAndLayout(maxOf(w[0] + w[1] + w[2], w[4]))
        // The separator that itself overflows is GONE, not INVISIBLE; at width max(w0+w1+w2, w4)
        // the first line holds exactly a, dot and b, so the second dot cannot fit, and the width
        // is at least w4, so the long tag fits alone on the next line.
        assertEquals(View.GONE, child(3).visibility)
    }

    @Test
    fun droppedSeparatorTakesNoRoomOnTheNewLine() {
        val view = tagLine()
        view.measureToDropTheSecondSeparator()
        // The long tag lies below the first line and its bottom is the view's bottom, so the gone
        // separator added no line or height of its own.
        assertTrue(view.child(4).top > 0)
        assertEquals(view.child(4).bottom, view.measuredHeight)
    }

    @Test
    fun remeasureWithMoreRoomRevivesTheDroppedSeparator() {
        val view = tagLine()
        view.measureToDropTheSecondSeparator()
        // The same view measured again at 10000 px, with nothing else changed.
        view.measureAndLayout(10000)
        assertTrue((0 until 5).all { view.child(it).visibility == View.VISIBLE })
        assertTrue((0 until 5 step 2).all { view.child(it).top == 0 })
    }

    @Test
    fun wrapHidesTheSeparatorEndingALine() {
        val view = tagLine(separatorWidth = "10px")
        view.measureAndLayout(10000)
        val w = (0 until 5).map { view.child(it).measuredWidth }
        // At w0+w1+w2+w3+1 the second dot fits with 1 px to spare but the long tag does not, so
        // the dot ends the first line and is kept INVISIBLE rather than GONE.
        view.measureAndLayout(w[0] + w[1] + w[2] + w[3] + 1)

        assertEquals(View.INVISIBLE, view.child(3).visibility)
        assertTrue(view.child(4).top > 0 && view.child(2).top == 0)
    }

    @Test
    fun showRemainderKeepsOneLineEndedByTheRemainder() {
        val view = tagLine(showRemainder = true, separatorWidth = "10px")
        view.measureAndLayout(10000)
        val w = (0 until 5).map { view.child(it).measuredWidth }
        val oneLine = view.measuredHeight
        // In remainder mode the first tag is not clickable.
        assertFalse(view.child(0).isClickable)

        // The second tag has too little room: the separator before it tells the remainder.
        view.measureAndLayout(w[0] + w[1] + 5)
        // At w0+w1+5 the first tag and the first dot fit with only 5 px left, so the dot at index
        // 1 is retitled and every later child is GONE.
        assertEquals("and more", view.child(1).text.toString())
        assertTrue((2 until 5).all { view.child(it).visibility == View.GONE })
        // The height still equals the one-line height measured at 10000 px.
        assertEquals(oneLine, view.measuredHeight)

        // The first separator overflows: the first tag tells the remainder with its name.
        view.measureAndLayout(w[0] + 5)
        // At w0+5 even the first dot overflows, so the remainder text is joined to the first tag's
        // own name.
        assertEquals("a and more", view.child(0).text.toString())
        assertTrue((1 until 5).all { view.child(it).visibility == View.GONE })
    }
}

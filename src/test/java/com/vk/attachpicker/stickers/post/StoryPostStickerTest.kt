/*
 * Builds post stickers from one fixed info object carrying an 80-word text, lets them size
 * themselves, and checks the header, the ellipsized body, the width and image sizing rules, the
 * bounds, and the bitmap copy with its clickable post area. measureAndLayout must run before any
 * geometry or line count is read, because those exist only after measure and layout. The photo
 * variant is checked for image height from aspect ratio, with a cap.
 */
package com.vk.attachpicker.stickers.post

import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.vk.attachpicker.stickers.ViewRenderSticker
import com.vk.common.view.TextViewEllipsizeEnd
import com.vk.core.util.Screen
import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import com.vk.dto.stories.model.clickable.ClickablePoint
import com.vk.dto.stories.model.clickable.ClickablePost
import com.vk.stories.clickable.models.post.StoryPostStickerInfo
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoryPostStickerTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * "word1 word2 … word80", long enough that the body must be cut.
     */
    private val longText = (1..80).joinToString(" ") { "word$it" }

    /**
     * ownerId -7 and postId 42 are expected again on the ClickablePost built from the copy.
     */
    private fun info(image: Image? = null) = StoryPostStickerInfo(
        ownerId = -7, postId = 42, authorName = "Anna", authorPhoto = null, date = "today", text = longText,
        textEnding = "Show more", image = image, icon = ColorDrawable(0xff3366cc.toInt())
    )

    private fun BaseStoryPostSticker.measureAndLayout(left: Int, top: Int) {
        // Both specs are UNSPECIFIED, so the sticker picks its own size.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        layout(left, top, left + measuredWidth, top + measuredHeight)
    }

    /** The name and the date stand whole in the 32dp header row. */
    private fun BaseStoryPostSticker.assertHeaderTextsWhole() =
        listOf(R.id.name, R.id.date).map { findViewById<TextView>(it) }.forEach { assertEquals(it.layout.height, it.height) }

    @Test
    fun postStickerShowsPostAndRendersToClickableCopy() {
        val sticker = StoryPostSticker(context, info())
        sticker.measureAndLayout(0, 0)

        assertEquals("Anna", sticker.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("today", sticker.findViewById<TextView>(R.id.date).text.toString())
        sticker.assertHeaderTextsWhole()
        val text = sticker.findViewById<TextViewEllipsizeEnd>(R.id.text)
        // The body is cut to 3 lines and ends with an ellipsis followed by the textEnding "Show
        // more".
        assertTrue(text.text.toString(), text.text.endsWith("… Show more"))
        assertEquals(3, text.lineCount)
        assertEquals(View.VISIBLE, sticker.findViewById<View>(R.id.image).visibility)
        // The width is 80% of the screen width plus 12 dp of padding on each side.
        assertEquals((Screen.width() * 0.8f).toInt() + 2 * Screen.dp(12), sticker.measuredWidth)

        sticker.setStickerAlpha(128)
        assertEquals(128, sticker.getStickerAlpha())
        // The returned matrix is changed in place. Its (10,20) translation later offsets the
        // clickable points.
        sticker.getStickerMatrix().setTranslate(10f, 20f)
        val bounds = RectF()
        sticker.fillBounds(bounds, 300f, 500f)
        // For a 300×500 area the bounds are inset by 16 on the left, top and right, and by 32 at
        // the bottom (500 − 468).
        assertEquals(RectF(16f, 16f, 284f, 468f), bounds)

        // The copy is a bitmap render at the measured size, and it keeps alpha 128.
        val copy = sticker.getStickerCopy() as ViewRenderSticker
        assertEquals(sticker.measuredWidth, copy.bitmap.width)
        assertEquals(sticker.measuredHeight, copy.bitmap.height)
        assertEquals(128, copy.getStickerAlpha())
        val post = copy.getClickableStickers()!!.single() as ClickablePost
        assertEquals(-7, post.ownerId)
        assertEquals(42, post.postId)
        val w = sticker.measuredWidth
        val h = sticker.measuredHeight
        // The points are the corners of the measured rectangle moved by (10,20), in order from the
        // top-left going clockwise.
        assertEquals(listOf(ClickablePoint(10, 20), ClickablePoint(10 + w, 20), ClickablePoint(10 + w, 20 + h), ClickablePoint(10, 20 + h)), post.points)
    }

    @Test
    fun rootIsLaidOutInTheStickersOwnCoordinates() {
        val sticker = StoryPostSticker(context, info())
        // The sticker is placed at (40,60), but its root child still sits at (0,0) and fills it,
        // because child layout is relative to the parent.
        sticker.measureAndLayout(40, 60)
        val root = sticker.getChildAt(0)
        assertEquals(0, root.left)
        assertEquals(0, root.top)
        assertEquals(sticker.width, root.width)
        assertEquals(sticker.height, root.height)
    }

    @Test
    fun photoPostImageIsSizedByItsAspectRatioUpToThreeFifthsOfTheScreen() {
        val wide = StoryPhotoPostSticker(context, info(Image(listOf(ImageSize("https://example.org/w.jpg", 1600, 800)))))
        wide.measureAndLayout(0, 0)
        wide.assertHeaderTextsWhole()
        val wideImage = wide.findViewById<View>(R.id.image)
        // A 1600×800 image is 2:1, so the image view's height is half its width, within 1 px.
        assertEquals(wideImage.width / 2f, wideImage.height.toFloat(), 1f)

        val tall = StoryPhotoPostSticker(context, info(Image(listOf(ImageSize("https://example.org/t.jpg", 400, 1600)))))
        tall.measureAndLayout(0, 0)
        // A 400×1600 image would be four times as tall as it is wide. Its height is capped at
        // three fifths of the screen height.
        assertEquals(3 * Screen.height() / 5f, tall.findViewById<View>(R.id.image).height.toFloat(), 1f)
        // getOriginalHeight reports the measured height as a float.
        assertEquals(tall.measuredHeight.toFloat(), tall.getOriginalHeight())
    }
}

/*
 * Checks the tap areas and bounds that ReplyStickerUtils computes, using a dynamic proxy of the
 * ReplySticker interface that answers only five getters and throws on any other call. A passing
 * test therefore shows that the utilities read nothing beyond those five getters. The owner strip
 * runs from the padding down to 60 dp. The reply area runs from 60 dp down to the height minus
 * bottomPadding. Both are inset by the padding on each side.
 */
package com.vk.attachpicker.stickers.reply

import android.graphics.Matrix
import android.graphics.RectF
import com.vk.core.util.Screen
import com.vk.dto.stories.model.clickable.ClickableOwner
import com.vk.dto.stories.model.clickable.ClickablePoint
import com.vk.dto.stories.model.clickable.ClickableReply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class ReplyStickerTest {

    /** A 300 x 200 reply sticker, as the story editor hands it in. */
    private fun sticker(clickable: Boolean, stickerMatrix: Matrix, innerMatrix: Matrix) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ReplySticker::class.java)) { _, method, _ ->
            when (method.name) {
                "getShouldBeClickable" -> clickable
                "getOriginalWidth" -> 300f
                "getOriginalHeight" -> 200f
                "getStickerMatrix" -> stickerMatrix
                "getInnerMatrix" -> innerMatrix
                else -> throw UnsupportedOperationException(method.name)
            }
        } as ReplySticker

    @Test
    fun tapAreasAreOwnerStripAndReplyMappedThroughStickerThenInnerMatrix() {
        val stickerMatrix = Matrix().apply { setTranslate(10f, 20f) }
        val innerMatrix = Matrix().apply { setScale(2f, 2f) }
        // A translation by (10,20) followed by a scale of 2 tells apart the two orders in which
        // the matrices could be applied.
        val areas = ReplySticker.ReplyStickerUtils.getClickableStickers(sticker(true, stickerMatrix, innerMatrix))

        val p = ReplyStickerDelegate.padding
        val owner = Screen.dp(60).toFloat()
        val bottom = 200f - ReplyStickerDelegate.bottomPadding
        // The sticker translation is applied first, then the inner scale, and the result is
        // rounded. For example, the x value 300 − p maps to (310 − p) × 2.
        fun point(x: Float, y: Float) = ClickablePoint(((x + 10f) * 2).roundToInt(), ((y + 20f) * 2).roundToInt())
        // The owner area comes first, then the reply area.
        assertEquals(2, areas.size)
        val ownerArea = areas[0] as ClickableOwner
        assertEquals(listOf(point(p, p), point(300f - p, p), point(300f - p, owner), point(p, owner)), ownerArea.points)
        val replyArea = areas[1] as ClickableReply
        assertEquals(listOf(point(p, owner), point(300f - p, owner), point(300f - p, bottom), point(p, bottom)), replyArea.points)

        // A sticker that should not be clickable gives null, not an empty list.
        assertNull(ReplySticker.ReplyStickerUtils.getClickableStickers(sticker(false, stickerMatrix, innerMatrix)))

        val bounds = RectF()
        ReplySticker.ReplyStickerUtils.setBounds(sticker(true, stickerMatrix, innerMatrix), bounds, 400f, 600f)
        // The bounds ignore both matrices. They use only the 400×600 area, inset by the padding,
        // with bottomPadding at the bottom.
        assertEquals(RectF(p, p, 400f - p, 600f - ReplyStickerDelegate.bottomPadding), bounds)
    }
}

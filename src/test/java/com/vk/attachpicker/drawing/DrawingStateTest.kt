/*
 * Takes one DrawingState through adding strokes, undo, snapshot save and restore, copying,
 * translation, scaling, resizing, matrix transforms and alpha changes. Every geometry check reads
 * the bounds of toPath(), which covers all strokes. The steps build on each other, so each
 * expected rectangle depends on every earlier step.
 */
package com.vk.attachpicker.drawing

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import com.vk.attachpicker.drawing.f.MarkerBrush
import com.vk.attachpicker.drawing.f.PenBrush
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawingStateTest {

    /**
     * A stroke from the origin to (x, y), so two strokes ending at (10,20) and (40,40) have bounds
     * 0 to 40.
     */
    private fun line(x: Float, y: Float) = DrawingPath(Path().apply { moveTo(0f, 0f); lineTo(x, y) })

    private fun bounds(state: DrawingState) = RectF().also { state.toPath().computeBounds(it, true) }

    @Test
    fun keepsUndoesSavesAndMovesStrokes() {
        val state = DrawingState()
        val pen = PenBrush()
        state.add(line(10f, 20f), pen)
        state.add(line(40f, 40f), MarkerBrush())
        assertEquals(2, state.size())
        assertEquals(RectF(0f, 0f, 40f, 40f), bounds(state))
        // maxSize follows the widest brush among the strokes: the marker's while it is present,
        // and the pen's once removeLast drops the marker stroke.
        assertEquals(MarkerBrush().width, state.maxSize)

        state.save()
        state.removeLast()
        assertEquals(1, state.size())
        assertEquals(pen.width, state.maxSize)
        state.clear()
        assertNull(state.lastPath)
        // restore brings back the two strokes saved before removeLast and clear.
        state.restore()
        assertEquals(2, state.size())

        val copy = state.copy()
        // The copy is independent: after the original moves by 5, the copy's bounds stay at 0 to
        // 40.
        state.translate(5f, 5f)
        assertEquals(RectF(5f, 5f, 45f, 45f), bounds(state))
        assertEquals(RectF(0f, 0f, 40f, 40f), bounds(copy))

        // Scaling by 2 about (5,5) keeps the minimum at 5 and moves the maximum to 5 + (45 − 5) ×
        // 2 = 85. The brush scale becomes 2 along with it.
        state.scale(2f, 5f, 5f)
        assertEquals(RectF(5f, 5f, 85f, 85f), bounds(state))
        assertEquals(2f, state.getBrush(0).scale)

        state.resize(100f, 100f)
        state.resize(50f, 200f)
        assertEquals(1f, state.getBrush(0).scale)
        val shift = Matrix().apply { setTranslate(10f, 0f) }
        state.transform(Matrix(), shift)
        state.resize(10f, 10f) // only recorded after a transform
        // Strokes that were 80 wide are now 40 wide and shifted right.
        assertEquals(RectF(12.5f, 2.5f, 52.5f, 42.5f), bounds(state))
        state.restore() // the snapshot moved along
        assertEquals(RectF(12.5f, 2.5f, 52.5f, 42.5f), bounds(state))

        state.setAlpha(40)
        // setAlpha reaches every brush. resetAlpha then gives each brush its own default: 255 for
        // the pen and 200 for the marker.
        assertEquals(40, state.getBrush(1).alpha)
        state.resetAlpha()
        assertEquals(255, state.getBrush(0).alpha)
        assertEquals(200, state.getBrush(1).alpha)

        // indexOfSize is static, so it needs no state.
        assertEquals(3, DrawingState.indexOfSize(3f))
        assertEquals(0, DrawingState.indexOfSize(7f))
    }
}

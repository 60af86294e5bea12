/*
 * Draws a horizontal line from (10,50) to (90,50) with each brush on one 100×100 bitmap, using
 * native graphics, and reads pixels on the line and beside it. Each brush draws over what the one
 * before it left, so the order matters: the eraser clears the pen's pixel, and the marker runs
 * only after a full reset.
 */
package com.vk.attachpicker.drawing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import com.vk.attachpicker.drawing.f.EraserBrush
import com.vk.attachpicker.drawing.f.MarkerBrush
import com.vk.attachpicker.drawing.f.NeonBrush
import com.vk.attachpicker.drawing.f.PenBrush
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrushesTest {

    private val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
    private val canvas = Canvas(bitmap)
    private val line = Path().apply { moveTo(10f, 50f); lineTo(90f, 50f) }

    @Test
    fun brushesDrawOnCanvas() {
        PenBrush().apply { color = Color.RED }.drawPath(canvas, line)
        assertEquals(Color.RED, bitmap.getPixel(50, 50))
        // A pixel 40 px off the line stays transparent, so the pen paints only along the path.
        assertEquals(0, bitmap.getPixel(50, 10))

        EraserBrush().drawPath(canvas, line)
        assertEquals(0, bitmap.getPixel(50, 50))

        NeonBrush().apply { color = Color.BLUE }.drawPath(canvas, line)
        assertEquals(Color.WHITE, bitmap.getPixel(50, 50)) // the core
        val glow = bitmap.getPixel(50, 57)
        // The neon core is white. Seven pixels off the line the glow still has alpha and leans
        // toward blue, the colour that was set.
        assertTrue(Color.alpha(glow) > 0 && Color.blue(glow) > Color.red(glow))

        // Resets the bitmap so the neon glow does not affect the marker checks.
        bitmap.eraseColor(0)
        val marker = MarkerBrush().apply { color = Color.GREEN }
        marker.drawPath(canvas, line)
        // The marker leaves the line's pixel transparent when drawing a path, so only drawDot
        // paints here.
        assertEquals(0, bitmap.getPixel(50, 50))
        marker.drawDot(canvas, 50f, 50f)
        // Only RGB is compared, because the marker paints below full alpha.
        assertEquals(Color.GREEN and 0xffffff, bitmap.getPixel(50, 50) and 0xffffff)
        // rotated by -60 degrees: the long side runs from upper left to lower right
        assertNotEquals(0, bitmap.getPixel(46, 47))
        // The mirror of (46,47) across x=50 stays empty, and so does the point straight above the
        // centre, so the dot is not symmetric.
        assertEquals(0, bitmap.getPixel(54, 47))
        assertEquals(0, bitmap.getPixel(50, 42))
    }

    @Test
    fun markerDrawsAtItsDefaultAlphaAcrossColours() {
        val marker = MarkerBrush()
        marker.color = Color.GREEN
        marker.drawDot(canvas, 50f, 50f)
        // Painted over a transparent pixel, the result keeps the marker's default alpha of 200.
        assertEquals(200, Color.alpha(bitmap.getPixel(50, 50)))
        marker.alpha = 100
        marker.color = Color.RED
        // An alpha set before the colour is kept: after setting red, the colour still reports
        // alpha 100.
        assertEquals(100, Color.alpha(marker.color))
    }

    @Test
    fun neonReportsBlackCoreWhateverItsAlpha() {
        val neon = NeonBrush()
        neon.color = Color.BLACK
        neon.alpha = 120
        // With black set, the neon reports zero RGB even after its alpha changes. A blue set
        // afterwards comes back exactly.
        assertEquals(0, neon.color and 0xffffff)
        neon.color = Color.BLUE
        assertEquals(Color.BLUE, neon.color)
    }
}

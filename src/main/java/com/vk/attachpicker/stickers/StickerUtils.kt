package com.vk.attachpicker.stickers

import android.graphics.Matrix
import android.graphics.PointF
import com.vk.dto.stories.model.clickable.ClickablePoint
import kotlin.math.roundToInt

object StickerUtils {

    /** The rectangle's corners clockwise from the top left, as x0, y0 .. x3, y3. */
    fun fillRectPoints(points: FloatArray, left: Float, top: Float, right: Float, bottom: Float) {
        points[0] = left
        points[1] = top
        points[2] = right
        points[3] = top
        points[4] = right
        points[5] = bottom
        points[6] = left
        points[7] = bottom
    }

    /**
     * Pairs consecutive values into points, rounding each coordinate. An odd-length array throws
     * at its last value.
     */
    fun pointsToList(points: FloatArray): List<ClickablePoint> =
        (points.indices step 2).map { ClickablePoint(points[it].roundToInt(), points[it + 1].roundToInt()) }

    /** The corners of a sticker of this size, mapped through its matrix. */
    fun fillPoints(matrix: Matrix, width: Float, height: Float): List<PointF> {
        val points = FloatArray(8)
        fillRectPoints(points, 0f, 0f, width, height)
        // Maps in place, so the array then holds the transformed corners. With an identity matrix,
        // 100x50 gives (0,0), (100,0), (100,50), (0,50).
        matrix.mapPoints(points)
        return (points.indices step 2).map { PointF(points[it], points[it + 1]) }
    }
}

/*
 * Checks the 9:16 story frame on fixed screen qualifiers at mdpi, where dp equal pixels. It covers
 * the frame's size and offsets, their conversion to a frame, the display-cutout check, the screen
 * size and the feature flag kept in the "features" preferences.
 */
package com.vk.camera.cadre

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CadreUtilsCalculatorTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    @Config(qualifiers = "w360dp-h800dp-mdpi")
    fun frameIsNineBySixteenWithItsOffsets() {
        val view = View(activity)
        val cadre = CadreUtilsCalculator.createCadre(view, true)
        // Worked example: a width of 360 gives a height of 360 × 16 / 9 = 640, with top offset 48
        // and bottom offset 88.
        assertEquals(CadreUtilsSize(360, 640, 48f, 88f, true, true), cadre)
        // toFrame returns the two offsets in the opposite order, bottom first.
        assertEquals(CadreUtils(88f, 48f), CadreUtilsCalculator.toFrame(cadre))
        // content laid out below the bars loses the navigation bar's height at the top
        assertEquals(0f, CadreUtilsCalculator.createCadre(view, false).topOffset)

        // The one-argument form gives top 0 until the window uses short-edges cutout mode, and
        // then matches the frame built with true.
        assertEquals(0f, CadreUtilsCalculator.createCadre(view).topOffset)
        activity.window.attributes = activity.window.attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        assertTrue(CadreUtilsCalculator.isLayoutInDisplayCutout(activity))
        assertEquals(cadre, CadreUtilsCalculator.createCadre(view))
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    fun frameTallerThanTheScreenLeavesNoRoomForTheNavigationBar() {
        val cadre = CadreUtilsCalculator.createCadre(View(activity), true)
        // 320 × 16 / 9 ≈ 568.9 is truncated to 568, which is taller than the 470 px screen, so the
        // bottom offset is 0 and the last flag is false.
        assertEquals(CadreUtilsSize(320, 568, 48f, 0f, true, false), cadre)
        assertEquals(320 to 470, CadreUtilsCalculator.getScreenSize(activity))
    }

    @Test
    fun storyFrameFollowsItsFeatureFlag() {
        assertFalse(CadreUtilsCalculator.isStoryCadreEnabled())
        // commit() writes synchronously, so the next check already sees the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("features", Context.MODE_PRIVATE)
            .edit().putBoolean("FEATURE_STORY_CADRE", true).commit()
        assertTrue(CadreUtilsCalculator.isStoryCadreEnabled())
    }
}

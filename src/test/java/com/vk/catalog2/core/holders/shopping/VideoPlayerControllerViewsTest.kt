/*
 * Checks VideoPlayerControllerViews over an inflated catalog_video_item. It covers the duration
 * text and its contrast, the preview loading, and the click that opens the video URL with
 * ACTION_VIEW. It also covers restricted videos, which show a dark placeholder unless the
 * AppVideoBridge preference allows them. Native graphics mode makes the drawn pixels real.
 */
package com.vk.catalog2.core.holders.shopping

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import com.vk.dto.common.VideoFile
import com.vtosters.lite.AppVideoBridge
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoPlayerControllerViewsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val views = VideoPlayerControllerViews(
        LayoutInflater.from(activity).inflate(R.layout.catalog_video_item, null) as ViewGroup
    )
    private val image = Image(listOf(ImageSize("https://example.org/v320.jpg", 320)))

    /**
     * Renders the preview's top-level drawable into a 100 px bitmap and reads the centre pixel, to
     * see what the preview shows with no image loaded.
     */
    private fun previewCentre(): Int {
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        // The view is never laid out, so the drawable is given explicit bounds before drawing.
        views.previewImage.topLevelDrawable!!.apply { setVisible(true, true); setBounds(0, 0, 100, 100) }.draw(Canvas(bitmap))
        return bitmap.getPixel(50, 50)
    }

    @Test
    fun bindsPreviewAndDurationAndOpensTheVideoOnClick() {
        // 3903 s is 1 h 5 min 3 s, shown as "1:05:03"; 59 s below shows as "0:59" with no hour
        // part.
        views.bindVideo(VideoFile(3903, image, "https://example.org/video1"), "catalog")
        assertEquals("1:05:03", views.durationView.text.toString())
        // white on the duration's background over the light placeholder: contrast at least 3 to 1
        val duration = views.durationView.apply { measure(0, 0); layout(0, 0, measuredWidth, measuredHeight) }
        val behind = Bitmap.createBitmap(duration.width, duration.height, Bitmap.Config.ARGB_8888)
        // The bitmap is first filled with one pixel of the placeholder, and the label is drawn
        // over it, so pixel (0, 0) is the label's background blended on the placeholder.
        behind.eraseColor(BitmapFactory.decodeResource(activity.resources, R.drawable.default_placeholder_8).getPixel(8, 8))
        duration.draw(Canvas(behind))
        // Contrast of white (luminance 1) against it is 1.05 / (L + 0.05); requiring at least 3
        // means L must be at most 0.3.
        assertTrue(1.05f / (Color.luminance(behind.getPixel(0, 0)) + 0.05f) >= 3f)
        assertNotNull(views.previewImage.controller)

        views.container.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/video1", intent.dataString)
    }

    @Test
    fun restrictedVideoShowsThePlaceholderUnlessTheSettingAllowsIt() {
        val restricted = VideoFile(59, image, "https://example.org/video2", contentRestricted = true)
        views.bindVideo(restricted, "catalog")
        assertEquals("0:59", views.durationView.text.toString())
        // No controller means no image request was made for the restricted video.
        assertNull(views.previewImage.controller)
        assertEquals(Color.DKGRAY, previewCentre())

        // Committed synchronously so that the next bind reads the new setting.
        activity.getSharedPreferences(AppVideoBridge.PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(AppVideoBridge.KEY_SHOW_RESTRICTED, true).commit()
        views.bindVideo(restricted, "catalog")
        assertNotNull(views.previewImage.controller)
    }
}

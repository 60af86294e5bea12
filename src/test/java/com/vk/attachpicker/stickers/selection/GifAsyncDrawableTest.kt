/*
 * Decodes an embedded three-frame GIF with Fresco's GifImage, turns it into a GifAsyncDrawable
 * through its factory, and plays it on Robolectric's paused main looper while frames are prepared
 * on the VkExecutors worker. The host callback draws into a 4×4 bitmap whenever the drawable
 * invalidates, and settle waits for both threads. The test then advances fake time and reads the
 * centre pixel. It checks that each frame holds for its own delay, that the animation wraps
 * around, that stop freezes the picture and that start resumes it.
 */
package com.vk.attachpicker.stickers.selection

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import com.facebook.animated.gif.GifImage
import com.facebook.imagepipeline.animated.base.AnimatedImageResult
import com.facebook.imagepipeline.common.ImageDecodeOptions
import com.facebook.imagepipeline.image.CloseableAnimatedImage
import com.vk.core.concurrent.VkExecutors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GifAsyncDrawableTest {

    /** A 2 x 2 GIF of three frames: red 100 ms, green 300 ms, blue 100 ms. */
    private val gif = ("47494638396102000200f10000ff000000ff000000ff00000021ff0b4e45545343415045322e300301000000" +
        "21f904040a0000002c000000000200020000020284510021f904041e0000002c00000000020002000002028c530021f904040a00" +
        "00002c00000000020002000002029455003b").chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    private val screen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
    /**
     * Time moves only when the test idles this shadow looper, so frame timing follows fake time.
     */
    private val mainLooper = shadowOf(Looper.getMainLooper())

    /** Draws the drawable when it asks to be redrawn, and runs what it schedules, as a view would. */
    private val host = object : Drawable.Callback {
        val handler = Handler(Looper.getMainLooper())
        override fun invalidateDrawable(who: Drawable) {
            // Drawing is posted instead of done at once, so it happens only when the looper is
            // idled.
            handler.post { who.draw(Canvas(screen)) }
        }
        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
            // The drawable is passed as the token, so unscheduleDrawable can remove exactly what
            // it scheduled.
            handler.postAtTime(what, who, `when`)
        }
        override fun unscheduleDrawable(who: Drawable, what: Runnable) {
            handler.removeCallbacks(what, who)
        }
    }

    /** Lets the worker finish its frames and the main thread take them. */
    private fun settle() {
        // Cast so that completed and submitted task counts can be compared. The short real sleep
        // lets the worker run between checks.
        val worker = VkExecutors.executorService() as ThreadPoolExecutor
        do {
            Thread.sleep(10)
            mainLooper.idle()
        } while (worker.completedTaskCount < worker.taskCount || !mainLooper.isIdle)
    }

    private fun shown() = screen.getPixel(2, 2)

    @Test
    fun playsFramesEachForItsOwnDurationUntilStopped() {
        val image = GifImage().decodeFromByteBuffer(ByteBuffer.wrap(gif), ImageDecodeOptions.defaults())
        val factory = GifAsyncDrawable.DrawableFactory
        val closeable = CloseableAnimatedImage(AnimatedImageResult.forAnimatedImage(image))
        // The factory accepts this closeable animated image, so createDrawable can be called.
        assertTrue(factory.supportsImageType(closeable))
        val drawable = factory.createDrawable(closeable) as GifAsyncDrawable
        drawable.callback = host
        drawable.setBounds(0, 0, 4, 4)
        drawable.start()
        mainLooper.idleFor(Duration.ofSeconds(1))

        drawable.invalidateSelf()
        mainLooper.idle()
        settle()
        assertEquals(Color.RED, shown())

        mainLooper.idleFor(Duration.ofMillis(150))
        // Red shows from 0 and green from 100 to 400 ms. At 150 and 300 ms green is shown, at 450
        // ms blue, and at 550 ms red again after the wrap.
        settle()
        assertEquals(Color.GREEN, shown())
        mainLooper.idleFor(Duration.ofMillis(150))
        settle()
        assertEquals(Color.GREEN, shown())
        mainLooper.idleFor(Duration.ofMillis(150))
        settle()
        assertEquals(Color.BLUE, shown())
        mainLooper.idleFor(Duration.ofMillis(100))
        settle()
        assertEquals(Color.RED, shown())

        drawable.stop()
        assertTrue(!drawable.isRunning)
        mainLooper.idleFor(Duration.ofSeconds(1))
        settle()
        val stopped = shown()
        mainLooper.idleFor(Duration.ofSeconds(1))
        settle()
        // Two further seconds leave the same pixel, so nothing advances after stop.
        assertEquals(stopped, shown())

        // Started again, it goes on by itself.
        drawable.start()
        // Lets the restart's scheduling and first frame preparation finish before fake time
        // advances.
        mainLooper.idle()
        settle()
        mainLooper.idleFor(Duration.ofMillis(350))
        settle()
        assertEquals(Color.BLUE, shown())
    }
}

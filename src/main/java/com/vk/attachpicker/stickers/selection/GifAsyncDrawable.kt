/*
 * Plays an animated image as a Drawable by rendering frames on a background executor into a spare
 * bitmap and drawing the last finished one on the UI thread. Draw calls and finished renders both
 * feed dispatchAction's state machine. A draw with a missing frame submits a render once the shown
 * frame's time is up. The worker's completion swaps the two bitmaps and marks the frame valid, and
 * the next draw shows it, advances the index and schedules the following invalidate. setBounds
 * must come first, because it builds the compositor the worker renders with; until then only blank
 * buffers are produced.
 */
package com.vk.attachpicker.stickers.selection

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock

import androidx.annotation.UiThread
import androidx.annotation.WorkerThread

import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.animated.base.AnimatedDrawableBackend
import com.facebook.imagepipeline.animated.impl.AnimatedDrawableBackendImpl
import com.facebook.imagepipeline.animated.impl.AnimatedImageCompositor
import com.facebook.imagepipeline.animated.util.AnimatedDrawableUtil
import com.facebook.imagepipeline.drawable.DrawableFactory
import com.facebook.imagepipeline.image.CloseableAnimatedImage
import com.facebook.imagepipeline.image.CloseableImage
import com.vk.core.concurrent.VkExecutors
import com.vk.core.util.ThreadUtils
import com.vk.log.L

import java.util.concurrent.Future

class GifAsyncDrawable(private val animatedImage: CloseableAnimatedImage) : Drawable(), Animatable {

    companion object {
        /**
         * createDrawable casts without checking, so callers are expected to ask supportsImageType
         * first; a non-animated image would throw ClassCastException.
         */
        class GifDrawableFactory : DrawableFactory {
            override fun supportsImageType(image: CloseableImage?) = image is CloseableAnimatedImage

            override fun createDrawable(image: CloseableImage?): Drawable = GifAsyncDrawable(image as CloseableAnimatedImage)
        }

        /**
         * These names are used only by the error log for an unhandled state and action pair.
         */
        private fun actionName(action: Int) = when (action) {
            ACTION_CALL_DRAW -> "action_call_draw"
            ACTION_FRAME_IS_READY -> "action_frame_is_ready"
            else -> "undefine action"
        }

        private fun stateName(state: Int) = when (state) {
            STATE_FRAME_IS_VALID -> "state_frame_is_valid"
            STATE_FRAME_IS_MISSING -> "state_frame_is_missing"
            STATE_FRAME_WAIT -> "state_frame_wait"
            else -> "undefine state"
        }

        /**
         * Draw comes from draw(); frame-is-ready is posted to the main thread after the worker
         * finishes a render.
         */
        const val ACTION_CALL_DRAW = 0
        const val ACTION_FRAME_IS_READY = 1

        const val STATE_FRAME_IS_VALID = 0
        const val STATE_FRAME_IS_MISSING = 1
        const val STATE_FRAME_WAIT = 2

        /**
         * Each read creates a new factory instance.
         */
        val DrawableFactory: DrawableFactory
            get() = GifDrawableFactory()
    }

    /**
     * Both stay null until the first setBounds and are rebuilt on every later call.
     */
    private var backend: AnimatedDrawableBackend? = null
    private var compositor: AnimatedImageCompositor? = null

    /**
     * Starting as missing with frameStartTime 0 makes the first draw count as overdue, so it
     * submits a render at once while drawing nothing, since currentFrame is still null.
     */
    @Volatile
    private var state = STATE_FRAME_IS_MISSING

    /**
     * The UI thread draws currentFrame and the worker writes into nextFrame; they are exchanged
     * only on the main thread.
     */
    private var currentFrame: Bitmap? = null
    private var nextFrame: Bitmap? = null

    @Volatile
    private var task: Future<*>? = null

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)

    /**
     * With no image this is 0, and advanceFrame then keeps resetting the index to 0.
     */
    private val frameCount = animatedImage.image?.frameCount ?: 0

    private val frameDurations = animatedImage.image?.frameDurations ?: intArrayOf()

    @Volatile
    private var isRunning = false

    @Volatile
    private var frameIndex = 0

    /** The frame on screen, whose own duration times the swap to the next one. */
    private var shownFrameIndex = 0

    @Volatile
    private var frameStartTime = 0L

    private val callback = object : Runnable {

        // Invalidating leads back to draw and dispatchAction; unscheduling drops this runnable
        // from any pending schedule.
        override fun run() {
            invalidateSelf()
            unscheduleSelf(this)
        }
    }

    private val renderRunnable = object : Runnable {
        override fun run() {
            try {
                renderFrame()
            }
            catch (th: Throwable) {
                L.e("Can't render gif frame", th)
            }
        }
    }

    /**
     * An index with no recorded duration falls back to 100 ms.
     */
    private fun getFrameDuration(index: Int) = frameDurations.getOrNull(index) ?: 100

    /**
     * The index wraps around: with 3 frames it goes 0, 1, 2, 0.
     */
    private fun advanceFrame() {
        frameIndex++

        if (frameIndex >= frameCount) {
            frameIndex = 0
        }
    }

    private fun ensureFrameBuffer(width: Int, height: Int) {
        // The buffer is reused when it is at least as large in both dimensions; otherwise it is
        // recycled and replaced.
        if (nextFrame == null || (nextFrame?.width ?: 0) < width || (nextFrame?.height ?: 0) < height) {
            nextFrame?.recycle()
            nextFrame = null
            nextFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }

        // Erasing keeps pixels of the previously rendered frame from showing through transparent
        // areas.
        nextFrame?.eraseColor(Color.TRANSPARENT)
    }

    // Frame state machine: draws happen on the UI thread, frames are rendered on a worker thread
    @UiThread
    private fun dispatchAction(actionCode: Int, canvas: Canvas?) {
        ThreadUtils.checkMainThread()

        // The old frame stays on screen, and a render is started only after the shown frame's
        // duration has elapsed.
        if (state == STATE_FRAME_IS_MISSING && actionCode == ACTION_CALL_DRAW) {
            drawCurrentFrame(canvas)

            if (isFrameDue()) {
                submitRender()
                state = STATE_FRAME_WAIT
            }
        } else if (state == STATE_FRAME_IS_VALID && actionCode == ACTION_CALL_DRAW) {
            // Only a valid frame advances the animation: the frame just swapped in is shown, its
            // start time is taken as now, and while running the index moves on, the next frame is
            // rendered and the swap is scheduled after the shown frame's own duration.
            drawCurrentFrame(canvas)
            frameStartTime = currentTime()
            shownFrameIndex = frameIndex

            if (isRunning) {
                // The index advances before submitRender, so the worker renders the next frame; the
                // cached-bitmap callback offers currentFrame, the shown one, for index frameIndex - 1.
                advanceFrame()
                submitRender()
                scheduleNextFrame()
            }

            state = STATE_FRAME_IS_MISSING
        } else if (state == STATE_FRAME_WAIT && actionCode == ACTION_CALL_DRAW) {
            // A render is already pending, so the old frame is simply redrawn.
            drawCurrentFrame(canvas)
            state = STATE_FRAME_WAIT
        } else if (state == STATE_FRAME_IS_MISSING && actionCode == ACTION_FRAME_IS_READY) {
            state = STATE_FRAME_IS_VALID

            // If the deadline has already passed, redraw now; otherwise wait until frameStartTime
            // plus the shown frame's duration.
            if (isFrameDue()) {
                scheduleRedraw()
            } else {
                scheduleNextFrame()
            }
        } else if (state == STATE_FRAME_WAIT && actionCode == ACTION_FRAME_IS_READY) {
            // The render was started only after the deadline had passed, so the redraw is
            // requested right away.
            scheduleRedraw()
            state = STATE_FRAME_IS_VALID
        } else {
            // Any other pair, such as a ready signal arriving while a frame is already valid, is
            // logged and ignored.
            L.e("Can't handle from: ${stateName(state)} to ${actionName(actionCode)}")
        }
    }

    private fun drawCurrentFrame(canvas: Canvas?) {
        if (canvas == null) return
        // The bitmap is scaled to fill bounds; nothing is drawn before the first render completes.
        currentFrame?.let { canvas.drawBitmap(it, null, bounds, paint) }
    }

    private fun scheduleNextFrame() {
        // Example: frameStartTime 1000 and a duration of 80 schedule the invalidate at uptime
        // 1080; scheduleSelf expects uptime milliseconds, which currentTime supplies.
        scheduleSelf(callback, frameStartTime + getFrameDuration(shownFrameIndex))
    }

    private fun scheduleRedraw() {
        scheduleSelf(callback, currentTime())
    }

    private fun currentTime() = SystemClock.uptimeMillis()

    @WorkerThread
    private fun renderFrame() {
        ThreadUtils.checkWorkerThread()

        // The frame at the index as read here on the worker is the one rendered.
        animatedImage.image?.let {
            ensureFrameBuffer(it.getWidth(), it.getHeight())
            compositor?.renderFrame(frameIndex, nextFrame!!)
            nextFrame?.prepareToDraw()

            // Swapping, clearing task and dispatching all run on the main thread, so currentFrame
            // never changes in the middle of a draw.
            ThreadUtils.runOnMainThread(Runnable {
                swapFrameBuffers()
                task = null
                dispatchAction(ACTION_FRAME_IS_READY, null)
            })
        }
    }

    private fun submitRender() {
        if (task != null) {
            L.e("render gif: error duplicate task")
        }

        task = VkExecutors.executorService().submit(renderRunnable)
    }

    private fun swapFrameBuffers() {
        val tmp = currentFrame
        currentFrame = nextFrame
        nextFrame = tmp
    }

    private fun isFrameDue(): Boolean {
        // The comparison is strict: with a start of 1000 and a duration of 100, the frame is due
        // at 1101 but not at 1100.
        return currentTime() - frameStartTime > getFrameDuration(shownFrameIndex)
    }

    private fun updateRenderMachine() {
        // The backend takes the current bounds, which is why every bounds change rebuilds it and
        // the compositor.
        backend = AnimatedDrawableBackendImpl(AnimatedDrawableUtil(), animatedImage.imageResult, bounds, true)
        compositor = AnimatedImageCompositor(backend!!, object : AnimatedImageCompositor.Callback {

            // The releaser does nothing, so closing the reference never recycles currentFrame,
            // which is still being drawn.
            private val resourceReleaser = fun (_: Bitmap) {

            }

            override fun getCachedBitmap(index: Int): CloseableReference<Bitmap>? {
                // Only the frame just before frameIndex is offered, which is the one on screen;
                // every other index gets null.
                return if (index == frameIndex - 1) {
                    CloseableReference.of(currentFrame!!, resourceReleaser)
                } else {
                    null
                }
            }

            override fun onIntermediateResult(index: Int, bitmap: Bitmap) {

            }

        })
    }

    override fun draw(canvas: Canvas) {
        dispatchAction(ACTION_CALL_DRAW, canvas)
    }

    override fun getIntrinsicHeight(): Int {
        return animatedImage.getHeight()
    }

    override fun getIntrinsicWidth(): Int {
        return animatedImage.getWidth()
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * UNKNOWN avoids claiming opacity, since frames may contain transparency.
     */
    override fun getOpacity() = PixelFormat.UNKNOWN

    override fun isRunning() = isRunning

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        updateRenderMachine()
    }

    override fun start() {
        if (isRunning) return
        isRunning = true
        // A draw moves the stopped animation on again.
        invalidateSelf()
    }

    override fun stop() {
        if (!isRunning) return
        // Zeroing the start time makes the frame count as due right away once the animation is
        // started again.
        frameStartTime = 0L
        isRunning = false
    }
}

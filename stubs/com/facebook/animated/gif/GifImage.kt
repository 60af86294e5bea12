// Stand-in for Fresco's animated-gif module, whose GIF decoder is native and cannot load on the JVM: Fresco finds
// this class by name and decodes GIFs through it. The frames are read with the JDK's GIF reader (javax.imageio):
// each frame's own pixels, offset, delay and disposal; Fresco's compositor puts the frames together.
package com.facebook.animated.gif

import android.graphics.Bitmap
import com.facebook.imagepipeline.animated.base.AnimatedDrawableFrameInfo
import com.facebook.imagepipeline.animated.base.AnimatedDrawableFrameInfo.BlendOperation
import com.facebook.imagepipeline.animated.base.AnimatedDrawableFrameInfo.DisposalMethod
import com.facebook.imagepipeline.animated.base.AnimatedImage
import com.facebook.imagepipeline.animated.base.AnimatedImageFrame
import com.facebook.imagepipeline.animated.factory.AnimatedImageDecoder
import com.facebook.imagepipeline.common.ImageDecodeOptions
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import javax.imageio.ImageIO
import javax.imageio.metadata.IIOMetadataNode
import org.w3c.dom.Element

class GifImage private constructor(
    private val width: Int,
    private val height: Int,
    private val frames: List<GifFrame>
) : AnimatedImage, AnimatedImageDecoder {

    /** The decoder that Fresco creates by name. */
    constructor() : this(0, 0, emptyList())

    class GifFrame(
        private val pixels: IntArray,
        private val width: Int,
        private val height: Int,
        private val xOffset: Int,
        private val yOffset: Int,
        private val durationMs: Int,
        val disposal: DisposalMethod
    ) : AnimatedImageFrame {
        override fun dispose() {}

        // Copies the frame's own pixels to the bitmap's top-left and ignores the width and height
        // arguments, whereas Fresco's GifFrame renders the frame into the size it is given.
        override fun renderFrame(width: Int, height: Int, bitmap: Bitmap) {
            bitmap.setPixels(pixels, 0, this.width, 0, 0, this.width, this.height)
        }

        override fun getDurationMs() = durationMs
        override fun getWidth() = width
        override fun getHeight() = height
        override fun getXOffset() = xOffset
        override fun getYOffset() = yOffset
    }

    /**
     * Always throws here, while Fresco's GifImage also decodes from native memory; only the
     * byte-buffer path works in this stub.
     */
    override fun decodeFromNativeMemory(nativePtr: Long, sizeInBytes: Int, options: ImageDecodeOptions): AnimatedImage =
        throw UnsupportedOperationException("GIFs are decoded from a byte buffer here")

    override fun decodeFromByteBuffer(byteBuffer: ByteBuffer, options: ImageDecodeOptions): AnimatedImage {
        val bytes = ByteArray(byteBuffer.remaining()).also { byteBuffer.get(it) }
        return decode(bytes)
    }

    /**
     * Holds no native memory, so there is nothing to free, unlike Fresco's GifImage.
     */
    override fun dispose() {}
    override fun getWidth() = width
    override fun getHeight() = height
    override fun getFrameCount() = frames.size
    override fun getDuration() = frames.sumOf { it.durationMs }
    override fun getFrameDurations() = IntArray(frames.size) { frames[it].durationMs }
    /**
     * Every GIF loops forever here, whatever loop count the file holds; Fresco's GifImage reports
     * the file's own count.
     */
    override fun getLoopCount() = AnimatedImage.LOOP_COUNT_INFINITE
    override fun getFrame(frameNumber: Int): AnimatedImageFrame = frames[frameNumber]
    override fun doesRenderSupportScaling() = false
    override fun getSizeInBytes() = width * height * 4 * frames.size
    override fun getAnimatedBitmapConfig() = Bitmap.Config.ARGB_8888

    override fun getFrameInfo(frameNumber: Int): AnimatedDrawableFrameInfo = frames[frameNumber].let {
        AnimatedDrawableFrameInfo(frameNumber, it.xOffset, it.yOffset, it.width, it.height, BlendOperation.BLEND_WITH_PREVIOUS, it.disposal)
    }

    companion object {
        fun decode(bytes: ByteArray): GifImage {
            val reader = ImageIO.getImageReadersByFormatName("gif").next()
            reader.input = ImageIO.createImageInputStream(ByteArrayInputStream(bytes))
            val screen = child(reader.streamMetadata.getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor")
            val frames = (0 until reader.getNumImages(true)).map { index ->
                val image = reader.read(index)
                val tree = reader.getImageMetadata(index).getAsTree("javax_imageio_gif_image_1.0")
                val descriptor = child(tree, "ImageDescriptor")!!
                val control = child(tree, "GraphicControlExtension")
                val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
                val disposal = when (control?.getAttribute("disposalMethod")) {
                    "restoreToBackgroundColor" -> DisposalMethod.DISPOSE_TO_BACKGROUND
                    "restoreToPrevious" -> DisposalMethod.DISPOSE_TO_PREVIOUS
                    else -> DisposalMethod.DISPOSE_DO_NOT
                }
                GifFrame(
                    pixels, image.width, image.height,
                    descriptor.getAttribute("imageLeftPosition").toInt(), descriptor.getAttribute("imageTopPosition").toInt(),
                    (control?.getAttribute("delayTime")?.toInt() ?: 0) * 10, disposal
                )
            }
            reader.dispose()
            val width = screen?.getAttribute("logicalScreenWidth")?.toIntOrNull() ?: frames.maxOf { it.width + it.xOffset }
            val height = screen?.getAttribute("logicalScreenHeight")?.toIntOrNull() ?: frames.maxOf { it.height + it.yOffset }
            return GifImage(width, height, frames)
        }

        private fun child(node: org.w3c.dom.Node, name: String): Element? =
            (node as IIOMetadataNode).getElementsByTagName(name).let { if (it.length > 0) it.item(0) as Element else null }
    }
}

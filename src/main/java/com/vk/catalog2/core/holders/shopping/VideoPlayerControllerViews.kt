/*
 * Wraps an inflated video item layout: it looks up its child views by id and opens the bound video
 * when the container is tapped. bindVideo stores the video and its source reference, then fills
 * the preview image and the duration text. The preview shows either a restriction placeholder or
 * an image loaded by URL. onClick reads the stored video and reference, so a tap before the first
 * bindVideo call does nothing.
 */
package com.vk.catalog2.core.holders.shopping

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.vk.bridges.VideoBridge
import com.vk.catalog2.core.CatalogResDrawables
import com.vk.catalog2.core.CatalogResIds
import com.vk.core.util.Screen
import com.vk.core.util.toActivity
import com.vk.dto.common.VideoFile
import com.vk.imageloader.ImageScreenSize
import com.vk.imageloader.view.VKImageView
import com.vk.libvideo.VideoUtils
import com.vk.libvideo.ui.VideoRestrictionView
import com.vk.libvideo.ui.DurationView
import com.vk.libvideo.ui.VideoErrorView
import com.vk.media.player.video.view.VideoTextureView

/**
 * The child views are public vals, looked up once in init, so callers can drive playback, error
 * and sound UI on the same instances this class binds.
 */
class VideoPlayerControllerViews (group: ViewGroup) : View.OnClickListener {

    val container = group
    val playButton: ImageView
    val videoDisplay: VideoTextureView
    val durationView: DurationView
    val errorView: VideoErrorView
    val previewImage: VKImageView
    val replayView: View
    val soundControl: View
    /**
     * Both stay null until bindVideo; onClick needs both to be non-null before it opens anything.
     */
    private var videoFile: VideoFile? = null
    private var sourceRef: String? = null
    private val placeholderDrawable: Drawable

    init {
        with(container.context) {
            // Built once per instance in init and reused for every restricted video bound later,
            // instead of being created on each bind.
            placeholderDrawable = VideoRestrictionView.createPlaceholder(this, Screen.dp(8))
        }
        durationView = group.findViewById(CatalogResIds.duration)
        errorView = group.findViewById(CatalogResIds.error_view)
        soundControl = group.findViewById(CatalogResIds.sound_control)
        videoDisplay = group.findViewById(CatalogResIds.video_display)
        replayView = group.findViewById(CatalogResIds.replay)
        playButton = group.findViewById(CatalogResIds.play)
        previewImage = group.findViewById(CatalogResIds.preview)
        val videoRestriction =
            group.findViewById<com.vk.libvideo.ui.VideoRestrictionView>(CatalogResIds.catalog_video_large_item_restriction)

        // The whole container is the tap target, so a tap anywhere on the item reaches onClick
        // below.
        container.setOnClickListener(this)

    }

    fun bindVideo(videoFile: VideoFile, sourceRef: String) {
        this.videoFile = videoFile
        this.sourceRef = sourceRef
        // Restricted content gets the placeholder unless VideoBridge allows it; clearImage runs
        // first so an image from an earlier bind is not left showing under the placeholder.
        if (videoFile.contentRestricted && !VideoBridge.instance().canShowRestricted(videoFile)) {
            previewImage.clearImage()
            previewImage.setPlaceholderImage(placeholderDrawable)
        } else {
            previewImage.setPlaceholderImage(ContextCompat.getDrawable(container.context, CatalogResDrawables.default_placeholder_8))
            previewImage.setEmptyImagePlaceholder(ContextCompat.getDrawable(container.context, CatalogResDrawables.video_placeholder_184))
            // imageByWidth can yield null, and then null is passed on to loadUrl.
            previewImage.loadUrl(videoFile.image.imageByWidth(ImageScreenSize.BIG.width())?.url())
        }
        durationView.setText(VideoUtils.formatDuration(durationView.context, videoFile))
    }

    override fun onClick(view: View?) {
        // Each step is a safe call, so a null view, a context that gives no activity, or an
        // unbound holder all end without opening anything.
        view?.context?.toActivity()?.let { activity ->
            videoFile?.let {
                sourceRef?.let { ref ->
                    VideoBridge.instance().openVideo(activity, it, ref)
                }
            }
        }
    }
}

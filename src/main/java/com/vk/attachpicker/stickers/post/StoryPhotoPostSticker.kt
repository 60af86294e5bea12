/*
 * Post sticker variant built around a large post image: after the base fields are bound, it loads
 * the image version chosen for the screen width and sets an aspect ratio clamped so the image
 * cannot grow taller than three fifths of the screen. Width is fixed at 80% of the screen width
 * plus the root's horizontal padding. Height is the measured height once measured, and before that
 * a lazily predicted height built from the same aspect ratio and fixed extras. onMeasure measures
 * root at exactly that width with height up to the screen height.
 */
package com.vk.attachpicker.stickers.post

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.vk.attachpicker.stickers.ISticker
import com.vk.auth.common.resources.R
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKImageView
import com.vk.stories.clickable.models.post.StoryPostStickerInfo
import kotlin.math.min

class StoryPhotoPostSticker(context: Context, info: StoryPostStickerInfo) : BaseStoryPostSticker(context, info, R.layout.story_post_sticker_layout_photo) {

  /**
   * Until the image loads a translucent black placeholder shows, and the image's height is capped
   * at three fifths of the screen height.
   */
  private val image = root.findViewById<VKImageView>(R.id.image).apply {
    setPlaceholderImage(ColorDrawable(ContextCompat.getColor(context, R.color.black_alpha16)))
    setMaxHeight(maxImageHeight.toInt())
  }

  /**
   * Lazy, so it is first computed when getOriginalHeight is asked before any measure, once image
   * and stickerInfo exist.
   */
  private val predictedHeight by lazy { root.computeHeight() }
  private val stickerWidth = maxWidth + root.paddingStart + root.paddingEnd

  init {
    // Runs after the property initializers above, so the overridden bindInfo sees image already
    // set, which the base init could not guarantee.
    bindInfo(info)
  }

  override fun getOriginalHeight(): Float = if (measuredHeight != 0) measuredHeight.toFloat() else predictedHeight

  override fun getOriginalWidth(): Float = stickerWidth

  public override fun copySticker(copy: ISticker?): ISticker {
    return super.copySticker(StoryPhotoPostSticker(context, stickerInfo))
  }

  override fun bindInfo(info: StoryPostStickerInfo) {
    super.bindInfo(info)

    // Only the bottom corners are rounded, and only when the post has no text
    (image.hierarchy as GenericDraweeHierarchy).setRoundingParams(
      if (info.text.isNullOrEmpty()) RoundingParams.fromCornersRadii(0f, 0f, Screen.dp(8).toFloat(), Screen.dp(8).toFloat()) else null
    )
    val postImage = info.image
    // The URL and ratio are applied only when the size picked for the screen width has a non-empty
    // URL.
    if (postImage != null) {
      val size = postImage.imageByWidth(Screen.width())
      if (size != null && size.url().isNotEmpty()) {
        image.setAspectRatio(getAspectRatio())
        image.load(size.url())
      }
    } else {
      image.clearImage()
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    root.measure(
      MeasureSpec.makeMeasureSpec(getOriginalWidth().toInt(), MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(Screen.height(), MeasureSpec.AT_MOST)
    )

    // The sticker takes root's measured size regardless of the specs its parent passed in.
    setMeasuredDimension(root.measuredWidth, root.measuredHeight)
  }

  /**
   * Width over height, 16:9 when no usable size exists, and never below maxWidth / maxImageHeight;
   * on a 1080 by 1920 screen that floor is 864 / 1152 = 0.75, so a 600 by 1200 image (0.5) is
   * treated as 0.75.
   */
  private fun getAspectRatio(): Float {
    val size = stickerInfo.image?.imageByWidth(Screen.width())
    var ratio = 16f / 9f
    if (size != null && size.url().isNotEmpty()) {
      val w = size.width.toFloat()
      val h = size.height.toFloat()
      if (w != 0f && h != 0f) {
        ratio = w / h
        if (ratio < maxWidth / maxImageHeight) {
          ratio = maxWidth / maxImageHeight
        }
      }
    }
    return ratio
  }

  private fun View.computeHeight(): Float {
    val aspectRatio = getAspectRatio()
    // At 16:9 and maxWidth 864 the image is 486 high, below the cap.
    val imageHeight = min(maxWidth / aspectRatio, image.maxHeight.toFloat())
    // Adds vertical padding, 32dp for the header and 52dp more only when the post has text.
    return imageHeight + paddingTop.toFloat() + paddingBottom.toFloat() + Screen.dp(32).toFloat() + if (stickerInfo.text?.isNotEmpty() == true) Screen.dp(52).toFloat() else 0f
  }

  companion object {
    private val maxImageHeight = 3 * Screen.height() / 5f
    private val maxWidth = 0.8f * Screen.width()
  }
}

/*
 * Post sticker variant with a small header area: a darkened image and an icon drawable, with the
 * text block pushed down when that area is shown. Width is 80% of the screen width plus the root's
 * horizontal padding, and before the first measure the reported height falls back to 150dp.
 */
package com.vk.attachpicker.stickers.post

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageView
import com.vk.attachpicker.stickers.ISticker
import com.vk.auth.common.resources.R
import com.vk.core.extensions.setMarginTop
import com.vk.core.util.Screen
import com.vk.extensions.hide
import com.vk.extensions.show
import com.vk.imageloader.view.VKImageView
import com.vk.stories.clickable.models.post.StoryPostStickerInfo

class StoryPostSticker(context: Context, info: StoryPostStickerInfo) : BaseStoryPostSticker(context, info, R.layout.story_post_sticker_layout) {

  private val image = root.findViewById<VKImageView>(R.id.image).apply {
    // SRC_ATOP draws the translucent black only over the image's own pixels, darkening the picture
    // without painting its transparent parts.
    setActualColorFilter(PorterDuffColorFilter(0x51000000, PorterDuff.Mode.SRC_ATOP))
  }
  private val icon = root.findViewById<ImageView>(R.id.icon)

  private val stickerWidth: Float = Screen.width() * 0.8f + root.paddingStart + root.paddingEnd

  init {
    // Called here rather than in the base init so image and icon are already looked up.
    bindInfo(info)
  }

  override fun getOriginalWidth(): Float = stickerWidth

  /**
   * A fixed 150dp estimate is used until a measure pass has set the real height.
   */
  override fun getOriginalHeight(): Float = if (measuredHeight != 0) measuredHeight.toFloat() else Screen.dp(150).toFloat()

  public override fun copySticker(copy: ISticker?): ISticker {
    return super.copySticker(StoryPostSticker(context, stickerInfo))
  }

  override fun bindInfo(info: StoryPostStickerInfo) {
    super.bindInfo(info)
    // The header is hidden only when there is neither an image URL nor an icon; the text then sits
    // 12dp down, otherwise 68dp to clear the header.
    if (info.imageUrl == null && info.icon == null) {
      image.hide()
      text.setMarginTop(Screen.dp(12))
    } else {
      image.show()
      text.setMarginTop(Screen.dp(68))
    }
    // With an icon but no usable URL the image view stays shown but is cleared.
    if (info.imageUrl?.isNotEmpty() == true) {
      image.load(info.imageUrl)
    } else {
      image.clearImage()
    }
    icon.setImageDrawable(info.icon)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    // Root is measured at exactly the sticker width, with its height left to the layout up to the
    // given bound.
    root.measure(
      MeasureSpec.makeMeasureSpec(getOriginalWidth().toInt(), MeasureSpec.EXACTLY),
      MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(Screen.height()), MeasureSpec.AT_MOST)
    )

    setMeasuredDimension(root.measuredWidth, root.measuredHeight)
  }
}

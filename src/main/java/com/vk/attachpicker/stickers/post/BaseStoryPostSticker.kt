/*
 * Base for story stickers that show a post: it inflates a subclass-chosen layout into one root
 * child, fills in author photo, name, date and text, and reports the post as a clickable area.
 * Subclasses must call bindInfo from their own init and measure root in their onMeasure; onLayout
 * here only places the already measured root. Copies made for rendering are bitmap snapshots of
 * this view that carry a provider mapping points to a ClickablePost with this sticker's owner and
 * post ids. Alpha is kept as an int from 0 to 255 and applied to root as a fraction.
 */
package com.vk.attachpicker.stickers.post

import android.content.Context
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import com.vk.attachpicker.stickers.ISticker
import com.vk.attachpicker.stickers.ViewGroupSticker
import com.vk.attachpicker.stickers.ViewRenderSticker
import com.vk.attachpicker.stickers.text.MakerOfClickableStickers
import com.vk.auth.common.resources.R
import com.vk.common.view.TextViewEllipsizeEnd
import com.vk.core.extensions.setEndDrawable
import com.vk.core.util.BitmapUtils
import com.vk.core.util.Screen
import com.vk.dto.stories.model.StickerType
import com.vk.dto.stories.model.clickable.ClickablePoint
import com.vk.dto.stories.model.clickable.ClickablePost
import com.vk.dto.stories.model.clickable.ClickableSticker
import com.vk.extensions.hide
import com.vk.extensions.show
import com.vk.imageloader.view.VKImageView
import com.vk.stories.clickable.models.post.StoryPostStickerInfo
import kotlin.math.roundToInt

/**
 * The layout must hold views with the ids photo, name, date and text, because the fields below
 * look them up as non-null during construction.
 */
abstract class BaseStoryPostSticker constructor(context: Context, info: StoryPostStickerInfo, @LayoutRes layoutRes: Int) : ViewGroupSticker(context), MakerOfClickableStickers {

  private var removable: Boolean = false
  /**
   * Starts fully opaque at 255 and is changed only by setStickerAlpha, which also mirrors it into
   * root.alpha.
   */
  private var currentAlpha: Int = 255
  /**
   * Inflated with no parent, so the layout's own root layout params are not applied; init adds it
   * as the only child.
   */
  protected val root: View = LayoutInflater.from(context).inflate(layoutRes, null)
  private val photo: VKImageView = root.findViewById(R.id.photo)
  private val name: TextView = root.findViewById(R.id.name)
  private val date: TextView = root.findViewById(R.id.date)
  protected val text: TextViewEllipsizeEnd = root.findViewById(R.id.text)

  protected val stickerInfo = info

  init {
    addView(root)
    text.setCheckFullTextLayout(true)
  }

  @CallSuper
  protected open fun bindInfo(info: StoryPostStickerInfo) {
    photo.load(info.authorPhoto)
    name.text = info.authorName
    name.setEndDrawable(info.nameDrawable)
    date.text = info.date
    if (info.text?.isNotEmpty() == true) {
      text.show()
      text.setMaxLines(3)
      text.setEllipsizedText(info.text, info.textEnding, true)
      text.setMaxLines(3)
    } else {
      text.hide()
    }
  }

  /**
   * The sticker can be scaled up to one and a half times its original size.
   */
  public override fun getMaxScaleLimit() = 1.5f

  public override fun getStickerCopy(): ISticker {
    // The copy is a static bitmap sticker, unlike copySticker in the subclasses, which builds a
    // fresh live sticker from the same info.
    return getStickerCopyForRendering(null)
  }

  public override fun getStickerCopyForRendering(sticker: ISticker?): ISticker {
    // Snapshots this view into a bitmap at its current size, so later changes to this sticker do
    // not reach the copy.
    return ViewRenderSticker(BitmapUtils.viewToBitmap(this), 2 * measuredWidth, StickerType.POST, "").apply {
      // The rendered copy keeps the post's clickable area, mapped to the given points
      setClickableStickersProvider {
        val ownerId = stickerInfo.ownerId
        val postId = stickerInfo.postId
        // Points are rounded to whole pixels, for example (10.6, 3.2) becomes (11, 3).
        val points = it.map { point -> ClickablePoint(point.x.roundToInt(), point.y.roundToInt()) }
        listOf(ClickablePost(ownerId, postId, points))
      }
      // Hands the new copy to the parent implementation; that call's result is dropped and apply
      // returns the copy itself.
      super.getStickerCopyForRendering(this)
    }
  }

  public override fun setRemovable(removable: Boolean) {
    this.removable = removable
  }

  public override fun isRemovable(): Boolean {
    return removable
  }

  public override fun getClickableStickers(): List<ClickableSticker> {
    // Same rounding as the rendered copy, applied to this sticker's current fill points.
    val clickableStickerPoints = getFillPoints().map { point ->
      ClickablePoint(point.x.roundToInt(), point.y.roundToInt())
    }
    return listOf(ClickablePost(stickerInfo.ownerId, stickerInfo.postId, clickableStickerPoints))
  }

  public override fun fillBounds(bounds: RectF, layoutWidth: Float, layoutHeight: Float) {
    // The right edge uses leftInset, so both side margins match; with dp(16) = 48 and dp(32) = 96
    // on a 1080-wide layout, bounds become 48, 48, 1032, layoutHeight - 96.
    bounds.set(leftInset.toFloat(), topInset.toFloat(), layoutWidth - leftInset, layoutHeight - bottomInset)
  }

  public override fun getStickerAlpha() = currentAlpha

  public override fun setStickerAlpha(alpha: Int) {
    // For example alpha 128 gives root.alpha 128 / 255, about 0.5.
    root.alpha = alpha.toFloat() / 255f
    currentAlpha = alpha
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    // The root fills the sticker, in the sticker's own coordinates; it must have been measured first by a
    // subclass's onMeasure.
    root.layout(0, 0, right - left, bottom - top)
  }

  companion object {
    /**
     * Computed once from Screen.dp when the companion is first used.
     */
    private val leftInset = Screen.dp(16)
    private val topInset = Screen.dp(16)
    private val bottomInset =  Screen.dp(32)
  }
}

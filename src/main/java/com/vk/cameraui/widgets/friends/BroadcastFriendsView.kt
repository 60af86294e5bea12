/*
 * Shows a row of up to three overlapping friend avatars and a text line about who can access a
 * broadcast. A caller passes users, a total count and an "only" flag through updateFriends, which
 * rebuilds the avatars and the label each time. The compact flag comes from the XML attributes and
 * cannot change later. In compact mode the view adds a "+N" chip for friends without an avatar and
 * uses one of four fixed labels. Otherwise it builds a sentence that names the shown users and
 * counts the rest. The presenter is only stored and returned.
 */
package com.vk.cameraui.widgets.friends

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.vk.core.extensions.TextViewExt
import com.vk.core.extensions.setTopPadding
import com.vk.core.util.Screen
import com.vk.core.util.StringUtils
import com.vk.core.util.getDrawable
import com.vk.core.view.MaskableFrameLayout
import com.vk.dto.user.UserProfile
import com.vk.imageloader.view.VKImageView
import com.vk.libvideo.live.base.DelimiterDigits
import com.vtosters.lite.R

class BroadcastFriendsView : LinearLayout, BroadcastFriendsViewContract {

    /**
     * Holds one child per shown avatar, plus the overflow chip in compact mode, and is cleared on
     * each update.
     */
    private val usersHolder: LinearLayout
    private val titleView: TextView

    private var presenter: BroadcastFriends? = null

    private val compact: Boolean

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Inflates the layout into this view and hides both parts until updateFriends gets a nonzero
     * count.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.vkc_live_preview_friends, this, true)
        titleView = findViewById(R.id.live_broadcast_friends_text)
        usersHolder = findViewById(R.id.live_broadcast_friends_users_holder)
        usersHolder.visibility = View.GONE
        titleView.visibility = View.GONE
        orientation = HORIZONTAL

        val typedArray = attrs?.let { context.obtainStyledAttributes(it, R.styleable.BroadcastFriendsView) }
        // Without attrs the view is never compact.
        compact = typedArray?.getBoolean(R.styleable.BroadcastFriendsView_compact, false) ?: false
        // Releases the styled attributes after the compact flag has been read.
        typedArray?.recycle()
    }

    /**
     * For users [A, B, C] with nothing hidden, this gives "A, B" + vkc_and + "C" + vkc_all. With 2
     * hidden it gives "A, B, C" followed by the plural string formatted with "2". With no users
     * and some hidden, it gives only the plural string.
     */
    private fun buildSummaryText(nonVisibleCount: Int, users: List<UserProfile>, only: Boolean): String {
        val sb = StringBuilder()
        users.forEachIndexed { index, user ->
            sb.append(user.name)
            if (users.size > 1 && index == users.size - 2) {
                if (nonVisibleCount == 0) {
                    sb.append(context.getString(R.string.vkc_and))
                } else {
                    sb.append(", ")
                }
            }
            if (users.size > 1 && index < users.size - 2) {
                sb.append(", ")
            }
        }
        // The short form of the hidden count is passed as the format argument, and the raw count
        // picks the plural form.
        val numberStr = DelimiterDigits.shortValue(nonVisibleCount)
        if (nonVisibleCount == 0) {
            if (users.size == 1) {
                sb.append(context.getString(R.string.vkc_has))
            } else {
                sb.append(context.getString(R.string.vkc_all))
            }
        } else if (users.isEmpty()) {
            if (only) {
                sb.append(context.resources.getQuantityString(R.plurals.vkc_broadcast_share_all_only, nonVisibleCount, numberStr))
            } else {
                sb.append(context.resources.getQuantityString(R.plurals.vkc_broadcast_share_all_visible, nonVisibleCount, numberStr))
            }
        } else {
            if (only) {
                sb.append(context.resources.getQuantityString(R.plurals.vkc_broadcast_share_user_only, nonVisibleCount, numberStr))
            } else {
                sb.append(context.resources.getQuantityString(R.plurals.vkc_broadcast_share_user_visible, nonVisibleCount, numberStr))
            }
        }
        return sb.toString()
    }

    /**
     * Chooses one of four fixed strings: onlyOne picks the "you" variants and only picks the
     * "only" variants.
     */
    private fun getSummaryLabel(onlyOne: Boolean, only: Boolean): String {
        val messageId = when {
            onlyOne && only -> R.string.vkc_broadcast_can_only_you
            onlyOne -> R.string.vkc_broadcast_can_you
            only -> R.string.vkc_broadcast_access_only_all
            else -> R.string.vkc_broadcast_access_all
        }
        return context.getString(messageId)
    }

    /**
     * The negative start margin makes the chip overlap the last avatar, as the avatars overlap
     * each other. StringUtils.formatCount formats the number.
     */
    private fun addOverflowChip(hiddenCount: Int) {
        val chip = TextView(context)
        TextViewExt.setTextSizeSp(chip, 14f)
        chip.setPaddingRelative(Screen.dp(8), 0, Screen.dp(8), 0)
        chip.gravity = Gravity.CENTER
        chip.setTextColor(Color.WHITE)
        chip.setSingleLine(true)
        chip.ellipsize = TextUtils.TruncateAt.END
        chip.background = getDrawable(context, R.drawable.vkc_n_bg_round_rect)
        chip.text = "+" + StringUtils.formatCount(hiddenCount)
        chip.typeface = ResourcesCompat.getFont(context, R.font.ubuntu_medium)
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, Screen.dp(28))
        params.leftMargin = avatarOverlap
        usersHolder.addView(chip, params)
    }

    /**
     * Puts the avatar inside a mask. The last avatar gets a full oval mask, except in compact mode
     * when a chip follows it. Every other avatar gets the vkc_mask drawable. Both branches use the
     * same porter mode.
     */
    private fun addAvatar(user: UserProfile, index: Int, usersCount: Int, nonVisibleCount: Int) {
        val maskFrameLayout = MaskableFrameLayout(context)
        val isLast = index == usersCount - 1
        if ((isLast && !compact) || (compact && isLast && nonVisibleCount <= 0)) {
            val ovalMask = ShapeDrawable(OvalShape())
            ovalMask.intrinsicHeight = avatarSize
            ovalMask.intrinsicWidth = avatarSize
            ovalMask.paint.color = Color.BLACK
            maskFrameLayout.setPorterMode(5)
            maskFrameLayout.setMask(ovalMask)
        } else {
            maskFrameLayout.setPorterMode(5)
            maskFrameLayout.setMask(ContextCompat.getDrawable(context, R.drawable.vkc_mask))
        }
        val avatarView = VKImageView(context)
        avatarView.layoutParams = FrameLayout.LayoutParams(avatarSize, avatarSize)
        avatarView.scaleType = ImageView.ScaleType.FIT_CENTER
        avatarView.load(user.photo)
        maskFrameLayout.addView(avatarView)
        usersHolder.addView(maskFrameLayout)
        val params = LayoutParams(avatarSize, avatarSize)
        // Only avatars after the first are shifted left, so the row starts flush.
        if (index > 0) {
            params.leftMargin = avatarOverlap
        }
        maskFrameLayout.layoutParams = params
    }

    /**
     * A count of 0 hides everything. With a null users list the row is cleared and left visible
     * with no avatars, and the title text is not changed.
     */
    override fun updateFriends(users: List<UserProfile>?, count: Int, only: Boolean) {
        if (count == 0) {
            usersHolder.visibility = View.GONE
            titleView.visibility = View.GONE
        } else {
            usersHolder.visibility = View.VISIBLE
            titleView.visibility = View.VISIBLE
            usersHolder.removeAllViews()
            users?.let {
                // For example, count 10 with 5 users gives 3 visible avatars and
                // hiddenFriendsCount 7.
                val visibleUsers = users.take(MAX_AVATARS)
                val hiddenFriendsCount = count - visibleUsers.size
                visibleUsers.forEachIndexed { index, user ->
                    addAvatar(user, index, visibleUsers.size, hiddenFriendsCount)
                }
                if (compact && hiddenFriendsCount > 0) {
                    addOverflowChip(hiddenFriendsCount)
                }
                if (count == 0) {
                    titleView.text = context.getString(R.string.vkc_broadcast_user_can_anybody)
                    usersHolder.visibility = View.GONE
                } else {
                    val label = if (compact) {
                        getSummaryLabel(visibleUsers.size == 1, only)
                    } else {
                        // Names only the users shown; the rest are counted in the summary.
                        buildSummaryText(hiddenFriendsCount, visibleUsers, only)
                    }
                    titleView.text = label
                }
                // Compact mode uses 11dp of top padding, and the full mode uses 8dp.
                if (compact) {
                    usersHolder.setTopPadding(Screen.dp(11))
                } else {
                    usersHolder.setTopPadding(Screen.dp(8))
                }
            }
        }
    }

    override fun getPresenter(): BroadcastFriends? {
        return presenter
    }

    /**
     * The presenter is only stored here, and this view does not call it.
     */
    override fun setPresenter(presenter: BroadcastFriends?) {
        this.presenter = presenter
    }

    companion object {

        private val avatarSize = Screen.dp(28)
        private val avatarBorder = Screen.dpFloat(1f)
        /**
         * The negative margin makes each avatar overlap the previous one by 2dp.
         */
        private val avatarOverlap = -Screen.dp(2)
        private const val MAX_AVATARS = 3
    }
}

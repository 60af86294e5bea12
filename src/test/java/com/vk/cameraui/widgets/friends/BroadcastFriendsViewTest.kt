/*
 * Checks BroadcastFriendsView. It tests how many avatars it shows and the access sentence built
 * from names and the remaining count. It also tests hiding on a null list, presenter storage, and
 * that avatars draw through their mask. Compact mode, set by attribute, must show a fixed label
 * and a "+N" chip. Native graphics mode is enabled so drawing produces real pixels.
 */
package com.vk.cameraui.widgets.friends

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.View.MeasureSpec
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.view.MaskableFrameLayout
import com.vk.dto.user.UserProfile
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BroadcastFriendsViewTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Five profiles with no photo, enough to exceed the three avatars shown.
     */
    private val users = listOf("Ann", "Bob", "Cid", "Dan", "Eve").map { UserProfile(it, null) }

    private fun BroadcastFriendsView.holder() = findViewById<LinearLayout>(R.id.live_broadcast_friends_users_holder)
    private fun BroadcastFriendsView.title() = findViewById<TextView>(R.id.live_broadcast_friends_text)

    @Test
    fun namesTheShownFriendsAndCountsTheRest() {
        val view = BroadcastFriendsView(context)
        // Worked example: five users and a total of 10 show three avatars and three names, with 10
        // − 3 = 7 counted as more.
        view.updateFriends(users, 10, false)
        assertEquals(3, view.holder().childCount)
        assertEquals("Ann, Bob, Cid and 7 more friends have access", view.title().text.toString())

        // With two users and a total of 2 nothing is left over, and the names are joined with
        // "and".
        view.updateFriends(users.take(2), 2, true)
        assertEquals("Ann and Bob have access", view.title().text.toString())

        // A null list hides both the avatar row and the title.
        view.updateFriends(null, 0, false)
        assertEquals(View.GONE, view.holder().visibility)
        assertEquals(View.GONE, view.title().visibility)

        val presenter = object : BroadcastFriends {}
        view.setPresenter(presenter)
        assertSame(presenter, view.getPresenter())
    }

    @Test
    fun avatarsAreDrawnThroughTheirMask() {
        val view = BroadcastFriendsView(context)
        view.updateFriends(users.take(1), 1, false)
        // Painting the child red and drawing at 28 px must give red at the centre but a
        // transparent corner, so the mask clips the corners away.
        val avatar = view.holder().getChildAt(0) as MaskableFrameLayout
        avatar.getChildAt(0).setBackgroundColor(Color.RED)
        val size = MeasureSpec.makeMeasureSpec(28, MeasureSpec.EXACTLY)
        avatar.measure(size, size)
        avatar.layout(0, 0, 28, 28)
        val bitmap = Bitmap.createBitmap(28, 28, Bitmap.Config.ARGB_8888)
        avatar.draw(Canvas(bitmap))
        assertEquals(Color.RED, bitmap.getPixel(14, 14))
        assertEquals(0, bitmap.getPixel(0, 0))
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun compactModeShowsTheFixedLabelAndAFourteenSpChip() {
        // Compact mode is set only through the attribute set given to the constructor.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.compact, "true").build()
        val view = BroadcastFriendsView(context, attrs)
        view.updateFriends(users, 10, true)
        assertEquals(context.getString(R.string.vkc_broadcast_access_only_all), view.title().text.toString())
        // Three avatars plus one chip; the chip reads "+7", that is 10 − 3.
        assertEquals(4, view.holder().childCount)
        val chip = view.holder().getChildAt(3) as TextView
        assertEquals("+7", chip.text.toString())
        // At xhdpi with the default font scale, scaledDensity is 2, so 14 sp must come out as 28
        // px.
        assertEquals(14 * context.resources.displayMetrics.scaledDensity, chip.textSize, 0.01f)
    }
}

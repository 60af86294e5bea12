/*
 * Checks two sticker pack cells. StickerPackVh binds the title, image, background, badge and
 * animated mark and passes the clicked item to its listener. StickerPackWithBuyVh switches its buy
 * button between added, free and priced states. Each cell creates its view once and is then bound
 * again, so every bind must reset the visibility that an earlier bind set.
 */
package com.vk.catalog2.core.holders.stickers

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.vk.catalog2.core.blocks.stickers.UIBlockStickerPack
import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import com.vk.dto.stickers.StickerStockItem
import com.vk.imageloader.view.VKImageView
import com.vtosters.lite.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StickerPackVhTest {

    private val inflater = LayoutInflater.from(Robolectric.buildActivity(Activity::class.java).setup().get())
    private val images = Image(listOf(ImageSize("https://example.org/pack112.png", 112)))

    /**
     * Fields are positional; a badge is built only when text is given.
     */
    private fun pack(badge: String?, animated: Boolean, added: Boolean = false, free: Boolean = false, price: String? = null) =
        StickerStockItem("Cats", "By Ann", images, "https://example.org/bg.png", badge?.let { StickerStockItem.Badge(it) },
            animated, added, free, price)

    @Test
    fun packCellBindsTitleImagesBadgeAndAnimatedMark() {
        var clicked: StickerStockItem? = null
        // The listener receives two values; the test keeps only the item.
        val cell = StickerPackVh { _, item -> clicked = item }
        val view = cell.createView(inflater, null, null)
        val item = pack("New", true)
        cell.bind(UIBlockStickerPack(item))

        assertEquals("Cats", view.findViewById<TextView>(R.id.pack_title).text.toString())
        assertEquals("New", view.findViewById<TextView>(R.id.badge).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.badge).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.anim_pack).visibility)
        assertNotNull(view.findViewById<VKImageView>(R.id.pack_image).controller)
        val background = view.findViewById<VKImageView>(R.id.pack_image_bg)
        assertNotNull(background.controller)
        val bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        // Drawing the background before any image loads must show the fixed colour checked below,
        // filling the centre pixel.
        background.topLevelDrawable!!.apply { setVisible(true, true); setBounds(0, 0, 10, 10) }.draw(Canvas(bitmap))
        assertEquals(0xFFE1E3E6.toInt(), bitmap.getPixel(5, 5))
        view.performClick()
        assertSame(item, clicked)

        // Rebinding the same cell with no badge and no animation must hide both again.
        cell.bind(UIBlockStickerPack(pack(null, false)))
        assertEquals(View.GONE, view.findViewById<View>(R.id.badge).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.anim_pack).visibility)
    }

    @Test
    fun buyCellShowsAddedFreeOrPrice() {
        var bought: StickerStockItem? = null
        val cell = StickerPackWithBuyVh({ _, _ -> }, { bought = it })
        val view = cell.createView(inflater, null, null)
        val buy = view.findViewById<TextView>(R.id.pack_buy)
        val added = view.findViewById<View>(R.id.pack_added)

        // Added and free: buy is hidden and disabled, and the added mark is shown.
        cell.bind(UIBlockStickerPack(pack(null, false, added = true, free = true)))
        assertEquals("By Ann", view.findViewById<TextView>(R.id.pack_subtitle).text.toString())
        assertEquals(View.GONE, buy.visibility)
        assertEquals(View.VISIBLE, added.visibility)
        assertFalse(buy.isEnabled)

        // Free but not added: buy is visible and reads "Free".
        cell.bind(UIBlockStickerPack(pack(null, false, free = true)))
        assertEquals(View.VISIBLE, buy.visibility)
        assertEquals(View.GONE, added.visibility)
        assertEquals("Free", buy.text.toString())

        // Priced: buy shows the price text, is enabled and passes the item to the second listener.
        val priced = pack(null, false, price = "30 votes")
        cell.bind(UIBlockStickerPack(priced))
        assertEquals("30 votes", buy.text.toString())
        assertTrue(buy.isEnabled)
        buy.performClick()
        assertSame(priced, bought)

        // Neither added, free nor priced: the buy button is hidden.
        cell.bind(UIBlockStickerPack(pack(null, false)))
        assertEquals(View.GONE, buy.visibility)
    }
}

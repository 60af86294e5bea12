/*
 * Renders two identity adapters inside a real RecyclerView laid out at 1000 by 3000 px and
 * inspects the child views it creates. One adapter lists the saved cards of a single type, with a
 * check on the selected card and a trailing add row. The other shows a header, then one row per
 * requested type that shows either its selected card or an add prompt. Clicks come back with the
 * context and the card id or type, which the tests record and compare.
 */
package com.vk.identity.adapters

import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.vk.auth.ui.base.R
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.identity.IdentityCard
import com.vk.identity.IdentityContext
import com.vk.identity.views.IdentityHeaderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdentityAdaptersTest {

    private val app = ApiApplication(7, "Shop")
    private val home = IdentityCard(1, "phone", "+1 555 0100", "home")
    private val work = IdentityCard(2, "phone", "+1 555 0199", "work")

    /**
     * The fixed 3000 px height leaves room for every row used here; a RecyclerView lays out only
     * the rows that fit, so childCount matches the item count only while all items fit.
     */
    private fun rows(adapter: RecyclerView.Adapter<*>): List<View> {
        val list = RecyclerView(RuntimeEnvironment.getApplication())
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        list.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun cardsOfOneTypeWithTheSelectedCheckedAndAnAddButton() {
        val context = IdentityContext(app, listOf("phone"), listOf(home, work), emptyMap())
        val clicks = ArrayList<Pair<String, Int?>>()
        // The work card is selected; the click lambda checks that it gets the same context and
        // records the type and card id.
        val rows = rows(IdentityAdapter(context, "phone", work.id) { key, id, c -> assertEquals(context, c); clicks.add(key to id) })

        // Two phone cards plus the add row.
        assertEquals(3, rows.size)
        assertEquals(listOf("+1 555 0100", "home"), listOf(rows[0].text(R.id.title), rows[0].text(R.id.subtitle)))
        // Only the selected card, the second row, shows its check.
        assertEquals(listOf(View.GONE, View.VISIBLE), rows.take(2).map { it.findViewById<View>(R.id.check).visibility })
        assertEquals("Add phone", (rows[2] as TextView).text.toString())

        rows[1].performClick()
        rows[2].performClick()
        // A card row reports its id and the add row reports null.
        assertEquals(listOf<Pair<String, Int?>>("phone" to 2, "phone" to null), clicks)
    }

    @Test
    fun contextShowsHeaderSelectedCardsAndAddRows() {
        // Two types are asked for: phone has work selected, and email has no saved card at all.
        val context = IdentityContext(app, listOf("phone", "email"), listOf(home, work), mapOf("phone" to work.id))
        val clicks = ArrayList<String>()
        val rows = rows(IdentityContextAdapter(context) { c, type -> assertEquals(context, c); clicks.add(type) })

        val header = rows[0] as IdentityHeaderView
        assertEquals(listOf("Shop", "The app asks for your contact data. Choose what to share."), (0..1).map { (header.getChildAt(it) as TextView).text.toString() })
        // The selected card shows as its value and subtitle joined by a comma.
        assertEquals(listOf("Phone", "+1 555 0199, work"), listOf(rows[1].text(R.id.title), rows[1].text(R.id.selected_item)))
        // Index 2 of the relative compound drawables is the end drawable; index 0, used below, is
        // the start drawable.
        assertNotNull(rows[1].findViewById<TextView>(R.id.selected_item).compoundDrawablesRelative[2])
        assertEquals(listOf("Email", "Add email"), listOf(rows[2].text(R.id.title), rows[2].text(R.id.add)))
        assertNotNull(rows[2].findViewById<TextView>(R.id.add).compoundDrawablesRelative[0])

        rows[1].performClick()
        rows[2].performClick()
        // Context rows report their type, in click order.
        assertEquals(listOf("phone", "email"), clicks)

        // With no saved cards the header shows a different second line.
        val empty = rows(IdentityContextAdapter(IdentityContext(app, listOf("email"), emptyList(), emptyMap())) { _, _ -> })
        assertEquals("The app asks for your contact data. You have none saved yet: add what it needs.",
            ((empty[0] as IdentityHeaderView).getChildAt(1) as TextView).text.toString())
    }
}

/*
 * Builds and binds a real holder for every position and reads back each row's text and selected
 * flag, so rows() shows what the adapter would render. The single test runs setTags, replaceTag
 * and removeTag in order on one adapter and checks that the selection follows each edit. It then
 * clicks a holder bound by hand to check the click callback.
 */
package com.vk.fave.fragments.adapters

import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.vk.fave.entities.FaveTag
import com.vk.fave.fragments.holders.TagFilterHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TagsFilterAdapterTest {

    private val a = FaveTag(1, "work")
    private val b = FaveTag(2, "music")
    private val parent = FrameLayout(RuntimeEnvironment.getApplication())

    /**
     * Each position gets a new holder of view type 0 that is then bound, the same create-then-bind
     * path a RecyclerView takes; the row view must be a TextView.
     */
    private fun TagsFilterAdapter.rows(): List<Pair<String, Boolean>> = (0 until itemCount).map {
        val holder = onCreateViewHolder(parent, 0).also { h -> onBindViewHolder(h, it) }
        val text = holder.itemView as TextView
        text.text.toString() to text.isSelected
    }

    @Test
    fun showsTagsWithTheSelectedOneAndKeepsThemInStep() {
        val clicked = ArrayList<FaveTag?>()
        val adapter = TagsFilterAdapter(b) { clicked.add(it) }
        adapter.setTags(listOf(null, a, b))
        assertEquals(listOf("All" to false, "work" to false, "music" to true), adapter.rows())

        adapter.setTags(listOf(b))
        // The list given has no null, yet the adapter keeps a leading null entry, which renders as
        // the All row.
        assertEquals(listOf(null, b), adapter.list)

        adapter.replaceTag(FaveTag(2, "songs"))
        assertEquals(listOf("All" to false, "songs" to true), adapter.rows())

        // Removing the selected tag moves the selection to the All row.
        adapter.removeTag(b)
        assertEquals(listOf("All" to true), adapter.rows())

        // This holder is bound to a by hand rather than from the adapter's list, so the click
        // reports the tag the holder holds.
        val holder: TagFilterHolder = adapter.onCreateViewHolder(parent, 0)
        holder.bind(a)
        holder.itemView.performClick()
        assertEquals(listOf<FaveTag?>(a), clicked)
    }
}

/*
 * Parses menu responses from JSON, merges super app menus, and round-trips each result through a
 * Parcel with the Serializer wrappers, expecting an equal object back.
 */
package com.vk.dto.menu

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.menu.widgets.SuperAppWidget
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuResponseTest {

    /**
     * Writes into a fresh parcel, rewinds to position 0 so the creator reads from the start, and
     * recycles the parcel after reading.
     */
    private fun <T : Serializer.StreamParcelable> roundTrip(value: T, creator: Serializer.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(Serializer.of(parcel))
        parcel.setDataPosition(0)
        return creator.createFromSerializer(Serializer.of(parcel)).also { parcel.recycle() }
    }

    @Test
    fun menuFromJsonAndBack() {
        // The bare 5 in main is not an object and is skipped, and a missing title becomes an empty
        // string.
        val menu = MenuResponse.fromJson(JSONObject(
            """{"main":[{"id":"feed","title":"Feed"},5,{"id":"im","title":"Chats"}],"special":[{"id":"fave"}]}"""))
        assertEquals(listOf(MenuInfo("feed", "Feed"), MenuInfo("im", "Chats")), menu.main)
        assertEquals(listOf(MenuInfo("fave", "")), menu.special)
        assertFalse(menu.hasOther)
        assertEquals(menu, roundTrip(menu, MenuResponse.CREATOR))
    }

    @Test
    fun superAppMenuFromJsonMergeAndBack() {
        val first = SuperAppMenuResponse.fromJson(JSONObject(
            """{"items":[{"type":"weather","title":"old"},{"title":"no type"},{"type":"music"}],
               "games":[{"id":2,"title":"Game"}],"mini_apps":[{"id":1,"title":"App"}]}"""))
        // The item with no type is dropped, and apps list mini apps before games, so ids 1 then 2.
        assertEquals(listOf("weather", "music"), first.widgets.map { it.key() })
        assertEquals(listOf(ApiApplication(1, "App"), ApiApplication(2, "Game")), first.apps)

        val second = SuperAppMenuResponse(
            listOf(SuperAppWidget("weather", "new"), SuperAppWidget("sport", "")), listOf(ApiApplication(3, "")))
        // The second response's weather replaces the first one's, while sport, absent from the
        // first, is not added; the apps are appended, giving ids 1, 2, 3.
        val merged = SuperAppMenuResponse.merge(first, second)
        assertEquals(listOf(SuperAppWidget("weather", "new"), SuperAppWidget("music", "")), merged.widgets)
        assertEquals(listOf(1, 2, 3), merged.apps.map { it.id })
        assertEquals(merged, roundTrip(merged, SuperAppMenuResponse.CREATOR))
    }
}

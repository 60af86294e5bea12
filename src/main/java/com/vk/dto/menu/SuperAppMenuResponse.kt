/*
 * Carries the widgets and apps of a menu: fromJson builds it from the optional "items",
 * "mini_apps" and "games" arrays, and merge combines two responses. Widgets go through the plain
 * parcelable list calls and apps through the stream list calls, and CREATOR reads them back in the
 * same order writeToParcel writes them.
 */
package com.vk.dto.menu

import com.vk.core.serialize.Serializer
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.menu.widgets.SuperAppWidget
import org.json.JSONObject

data class SuperAppMenuResponse(
        val widgets: List<SuperAppWidget>,
        val apps: List<ApiApplication>
) : Serializer.StreamParcelableAdapter() {

    override fun writeToParcel(s: Serializer) {
        s.writeParcelableList(widgets)
        s.writeStreamParcelableList(apps)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<SuperAppMenuResponse> {
            override fun createFromSerializer(s: Serializer): SuperAppMenuResponse {
                // Widgets are read with the widget class's class loader; a null list from either
                // read makes !! throw.
                return SuperAppMenuResponse(
                        s.readParcelableList(SuperAppWidget::class.java.classLoader)!!,
                        s.readStreamParcelableList(ApiApplication.CREATOR)!!
                )
            }

            override fun newArray(size: Int): Array<SuperAppMenuResponse?> {
                return arrayOfNulls(size)
            }
        }

        // Keeps the widget order of the first response, taking the matching widget from the second one where present,
        // and joins the apps of both responses.
        fun merge(first: SuperAppMenuResponse, second: SuperAppMenuResponse): SuperAppMenuResponse {
            // Widgets found only in second are dropped, and apps are joined without removing
            // duplicates: first keys A,B and second keys B,C give A from first, B from second, and
            // C is lost; 2 apps plus 3 apps give 5.
            val widgets = ArrayList<SuperAppWidget>(first.widgets.size)
            // The list returned by map is discarded; widgets is filled by the add calls. When
            // several widgets in second share a key, find takes the first of them.
            first.widgets.map { widget ->
                second.widgets.find { it.key() == widget.key() }?.let { widgets.add(it) } ?: widgets.add(widget)
            }
            return SuperAppMenuResponse(widgets, first.apps + second.apps)
        }

        fun fromJson(json: JSONObject): SuperAppMenuResponse {
            // SuperAppWidget.from may return null for an entry, and filterNotNull removes those,
            // so three items can yield fewer widgets.
            val widgets = json.optJSONArray("items")?.let { array ->
                ArrayList<SuperAppWidget?>(array.length()).apply {
                    for (i in 0 until array.length()) {
                        array.optJSONObject(i)?.let { add(SuperAppWidget.from(it)) }
                    }
                }
            }?.filterNotNull() ?: emptyList()

            val miniApps = json.optJSONArray("mini_apps")?.let { array ->
                ArrayList<ApiApplication>(array.length()).apply {
                    for (i in 0 until array.length()) {
                        array.optJSONObject(i)?.let { add(ApiApplication(it)) }
                    }
                }
            } ?: emptyList()

            val games = json.optJSONArray("games")?.let { array ->
                ArrayList<ApiApplication>(array.length()).apply {
                    for (i in 0 until array.length()) {
                        array.optJSONObject(i)?.let { add(ApiApplication(it)) }
                    }
                }
            } ?: emptyList()

            // Mini apps come first and games follow them in the single apps list.
            return SuperAppMenuResponse(widgets = widgets, apps = miniApps + games)
        }
    }

}

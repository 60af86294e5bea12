/*
 * Defines the app-start statistics event as one data class and turns it into JSON by reflection,
 * so the property names themselves, such as start_interval, become the JSON keys.
 * Stat.AppStartsBuilder.send calls toJson and adds the type key before posting.
 */
package com.vk.stat.scheme

import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Modifier

/**
 * The statistics events that the app sends, and the screens that they name.
 */
object SchemeStat {

    /**
     * Screens that events can name.
     */
    enum class EventScreen {
        NOWHERE,
        NOWHERE_DIALOG,
        AUTH,
        FEED,
        MENU,
        FAVE,
        IM,
        MUSIC,
    }

    /**
     * Each constructor property becomes one JSON key, so renaming a property changes the key that
     * is sent; timestamps and ids typed as String stay strings in the JSON.
     */
    data class TypeAppStarts(
        val composition_starttime: String,
        val start_interval: StartType,
        val start_method: StartMethod,
        val vk_push_id: String?,
        val vk_widget_id: String?,
        val composition_updatetime: String,
        val model_os_identifier: String,
        val model_os_device_manufacturer: String?,
        val model_os_device_model: String?,
        val model_os_resolution_height: Int,
        val model_os_resolution_width: Int,
        val model_os_vendor: String,
        val model_os_version: String,
        val app_language: String,
        val app_timezone: String,
        val composition_gps: Boolean,
        val app_store: String?,
        val composition_notifications: Boolean,
        val composition_contacts: Boolean,
        val app_theme: String,
        val app_theme_auto: SystemTheme,
        val model_os_ram: Int,
        val model_os_geo_state: String,
        val model_os_latitude: Float?,
        val model_os_longitude: Float?,
        val model_os_accessibility_variant: String?,
        val model_os_accessibility_math: Boolean,
        val model_os_accessibility_voiceover: Boolean,
        val model_os_browser_list: List<String>,
        val model_os_cpu: Boolean,
        val model_os_cpu_cores: Int,
        val model_os_cpu_load: Int?,
        val model_os_dark_mode_enabled: Boolean,
        val model_os_tablet: Boolean,
        val model_os_resolution_widescreen: Boolean,
        val model_os_camera_resolution_front: Int,
        val model_os_camera_resolution_back: Int,
        val model_os_ip: Boolean,
        val model_os_cpu_clock_max: Boolean,
        val model_os_ram_available: Int?,
        val model_os_rtl: Boolean,
        val model_os_permission_state_primary: String,
        val model_os_permission_state_secondary: String,
        val model_os_storage_external_bytes: Long?,
        val model_os_storage_internal_bytes: Long?,
        val android_apk_expansion1: String?,
        val android_apk_expansion2: String?,
        val android_apk_expansion_error: String?,
        val performance_first_ts: String?,
        val performance_latest_ts: String?,
        val performance_latest_job: String?,
        val performance_battery_per_hour: Int?,
        val performance_cpu_per_hour: Int?,
        val performance_trf_per_hour: Int?,
        val performance_ram_per_hour: Int?,
        val performance_score_energy: Int?,
        val performance_score_other: Int?,
        val performance_session_id: String?,
        val performance_trf_usage_foreground: String?,
        val performance_trf_usage_background: Long?,
        val performance_battery_usage_background: Int?,
        val performance_errors: String,
        val performance_ads_available: Boolean?
    ) {
        // Sent in lower case, e.g. COLD as "cold".
        enum class StartType { COLD, DAILY }

        enum class StartMethod { SPRINGBOARD, PUSH, COMPANION }

        // Like StartType and StartMethod, sent as its lowercase name: DARK becomes "dark".
        enum class SystemTheme { LIGHT, DARK }

        /**
         * Every field under its own name; enums in lower case, null fields left out.
         */
        fun toJson(): JSONObject {
            val json = JSONObject()
            // declaredFields holds the properties' backing fields in no fixed order, which does
            // not matter to a JSONObject.
            for (field in javaClass.declaredFields) {
                // Static fields belong to the class, not to this event, so they are skipped.
                if (Modifier.isStatic(field.modifiers)) continue
                // The backing fields are private, so reflection needs access turned on before
                // reading them.
                field.isAccessible = true
                // Lists become JSON arrays, e.g. a browser list of a and b becomes ["a","b"]; Int,
                // Long, Float, Boolean and String values pass through unchanged.
                val value = when (val v = field.get(this)) {
                    is Enum<*> -> v.name.lowercase()
                    is List<*> -> JSONArray(v)
                    else -> v
                }
                json.putOpt(field.name, value)
            }
            return json
        }
    }
}

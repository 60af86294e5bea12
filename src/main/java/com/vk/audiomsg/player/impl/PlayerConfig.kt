package com.vk.audiomsg.player.impl

import android.content.Context
import com.vk.audiomsg.player.Speed

/**
 * The player's settings that outlive it, kept in the preferences named after its cache folder.
 */
class PlayerConfig(context: Context, name: String) {
    private val prefs = context.getSharedPreferences("audio_msg_player_$name", Context.MODE_PRIVATE)

    /**
     * 0 until first set.
     */
    var version: Int
        get() = prefs.getInt("version", 0)
        set(value) = prefs.edit().putInt("version", value).apply()

    /**
     * Empty string when none has been stored.
     */
    var cacheId: String
        get() = prefs.getString("cache_id", null) ?: ""
        set(value) = prefs.edit().putString("cache_id", value).apply()

    /**
     * X1 when none is stored; a stored name no Speed has makes valueOf throw.
     */
    var speed: Speed
        get() = Speed.valueOf(prefs.getString("speed", null) ?: Speed.X1.name)
        set(value) = prefs.edit().putString("speed", value.name).apply()
}

/*
 * Writes debug lines under the tag Music, joining the arguments with spaces.
 */
package com.vk.music.logger

import android.util.Log

object MusicLogger {

    @JvmStatic
    fun d(vararg args: Any?) {
        Log.d("Music", args.joinToString(" "))
    }

    @JvmStatic
    fun log(vararg args: Any?) = d(*args)
}

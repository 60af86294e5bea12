/*
 * Lists the playback speeds, each with its rate multiplier.
 */
package com.vk.audiomsg.player

enum class Speed(val value: Float) {
    X1(1f),
    X1_5(1.5f),
    X2(2f)
}

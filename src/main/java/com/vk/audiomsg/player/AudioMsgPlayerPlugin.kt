/*
 * Extension hook that receives the player through attach.
 */
package com.vk.audiomsg.player

interface AudioMsgPlayerPlugin {
    fun attach(player: AudioMsgPlayer)
}

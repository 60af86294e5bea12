package com.vk.audioipc.communication.commands.service.response.connection

import com.vk.audioipc.communication.ServiceCmd
import com.vk.music.player.LoopMode
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerMode

class OnCapturedCmd : ServiceCmd

/**
 * isFirstRegister is true when no client was registered before this one; playPosition is the
 * output's position in milliseconds.
 */
class OnRegisterSuccessCmd(val isFirstRegister: Boolean, val playPosition: Long) : ServiceCmd

/** The service's whole state, for a client that asked to sync. */
class OnSyncSuccessCmd(
    val trackIds: List<String>,
    val trackIndex: Int,
    val trackId: String,
    val playerMode: PlayerMode,
    val playState: PlayState,
    val playProgress: Float,
    val playPosition: Long,
    val volume: Float,
    val speed: Float,
    val isShuffle: Boolean,
    val repeatState: LoopMode
) : ServiceCmd

/** The sync answer of a service that has no tracks. */
class OnSyncEmptySuccessCmd(val volume: Float, val speed: Float, val isShuffle: Boolean, val playPosition: Long) : ServiceCmd

/**
 * Sent straight to the leaving client after it is taken out of the client set.
 */
class OnUnregisterOnServiceCmd : ServiceCmd

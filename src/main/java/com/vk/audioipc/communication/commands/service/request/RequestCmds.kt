package com.vk.audioipc.communication.commands.service.request

import com.vk.audioipc.communication.ServiceCmd
import com.vk.dto.music.MusicTrack
import com.vk.music.player.PlayerMode

class RegisterCmd : ServiceCmd

class UnregisterCmd : ServiceCmd

/** Asks for the service's whole state. */
class SyncCmd : ServiceCmd

/** Sets the track list, or appends to it. */
class SetTracksCmd(val tracks: List<MusicTrack>, val mode: PlayerMode, val append: Boolean) : ServiceCmd

/**
 * The service plays the track at this index in its own list; no track is sent.
 */
class PlayTrackCmd(val position: Int) : ServiceCmd

class StartCmd : ServiceCmd

class PauseCmd : ServiceCmd

class StopCmd : ServiceCmd

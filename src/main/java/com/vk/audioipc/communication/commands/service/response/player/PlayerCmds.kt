/*
 * Player event commands that the service sends to its clients. They name tracks by list index and
 * descriptor string rather than by MusicTrack, so the receiving side has to resolve them. In
 * AudioPlayerService, play progress is the played fraction of the track.
 */
package com.vk.audioipc.communication.commands.service.response.player

import com.vk.audioipc.communication.ServiceCmd
import com.vk.music.player.LoopMode

class OnPlayerStoppedCmd : ServiceCmd

class OnRepeatStateChangedCmd(val repeatState: LoopMode) : ServiceCmd

class OnShuffleStateChangeCmd(val isShuffle: Boolean) : ServiceCmd

class OnSpeedChangedCmd(val speed: Float) : ServiceCmd

class OnTrackListChangedCmd(val trackIds: List<String>) : ServiceCmd

class OnTrackListCompleteCmd : ServiceCmd

class OnBufferingProgressChangedCmd(val trackIndex: Int, val trackId: String, val bufferingProgress: Float, val totalBuffered: Float) : ServiceCmd

class OnPlayProgressChangedCmd(val trackIndex: Int, val trackId: String, val playProgress: Float) : ServiceCmd

class OnPlayCmd(val trackIndex: Int, val trackId: String) : ServiceCmd

/**
 * AudioPlayerService fills playPosition from the output's position and lastPlayedDate from
 * System.currentTimeMillis() at the moment of the pause.
 */
class OnPauseCmd(val trackIndex: Int, val trackId: String, val playPosition: Long, val lastPlayedDate: Long) : ServiceCmd

class OnTrackChangedCmd(val trackIndex: Int, val trackId: String, val isPlaying: Boolean) : ServiceCmd

class OnCompleteCmd(val trackIndex: Int, val trackId: String) : ServiceCmd

class OnLikeGetCmd(val trackIndex: Int, val likeId: Long) : ServiceCmd

/** Playback was claimed by another device, named by [message]. */
class OnDeviceRestrictionCmd(val message: String) : ServiceCmd

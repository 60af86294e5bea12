/*
 * Service-to-client commands that report background play time and its end, and that send tracks
 * for the client's cache.
 */
package com.vk.audioipc.communication.commands.service.response

import com.vk.audioipc.communication.ServiceCmd
import com.vk.dto.music.MusicTrack

class OnBackgroundTimePlayedCmd(val timePlayedMs: Long) : ServiceCmd

class OnBackgroundTimeOverCmd : ServiceCmd

/** Tracks for the client's cache. */
class SyncCacheCmd(val tracks: List<MusicTrack>) : ServiceCmd

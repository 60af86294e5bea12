/*
 * Exception types for player service errors, all under ServiceException, so one catch or type
 * check covers them. Each passes an optional message up; TrackRestrictedException builds its
 * message from the track's descriptor and keeps the track itself.
 */
package com.vk.audioipc.core.exception

import com.vk.dto.music.MusicTrack

/** An error of the player service, as the client's listeners get it. */
open class ServiceException(message: String? = null) : Exception(message)

class IllegalActionException(message: String?) : ServiceException(message)

class NetworkException(message: String?) : ServiceException(message)

class PermissionException(message: String?) : ServiceException(message)

class PlayerException @JvmOverloads constructor(message: String? = null) : ServiceException(message)

class RestrictedInBackgroundException(message: String?) : ServiceException(message)

class TrackRestrictedException(val track: MusicTrack) : ServiceException("Track ${track.descriptor} is restricted")

class UnknownException(message: String?) : ServiceException(message)

/*
 * Error commands of the service, each passing an optional message up to ExceptionServiceCmd. In
 * this code, AudioPlayerService sends OnIllegalActionExceptionCmd when it is asked to start with
 * no tracks.
 */
package com.vk.audioipc.communication.commands.service.response.exception

import com.vk.audioipc.communication.commands.ExceptionServiceCmd

class OnPermissionExceptionCmd(message: String?) : ExceptionServiceCmd(message)

class OnUnknownExceptionCmd(message: String?) : ExceptionServiceCmd(message)

class OnNetworkExceptionCmd(message: String?) : ExceptionServiceCmd(message)

class OnIllegalActionExceptionCmd(message: String?) : ExceptionServiceCmd(message)

class OnPlayerExceptionCmd(message: String?) : ExceptionServiceCmd(message)

class OnBackgroundRestrictedExceptionCmd(message: String?) : ExceptionServiceCmd(message)

/**
 * The message is always "restricted", and the track is named only by trackId.
 */
class OnTrackRestrictedExceptionCmd(val trackId: String) : ExceptionServiceCmd("restricted")

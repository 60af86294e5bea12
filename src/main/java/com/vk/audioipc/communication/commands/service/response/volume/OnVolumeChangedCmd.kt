/*
 * Service-to-client command carrying the player's new volume.
 */
package com.vk.audioipc.communication.commands.service.response.volume

import com.vk.audioipc.communication.ServiceCmd

class OnVolumeChangedCmd(val volume: Float) : ServiceCmd

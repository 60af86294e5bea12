package com.vk.audioipc.communication

import java.io.Serializable

/** A command between the player client and the player service; encoded by BaseCmdSerializeManager. */
interface ServiceCmd : Serializable

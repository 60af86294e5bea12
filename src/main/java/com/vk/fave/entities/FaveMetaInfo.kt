package com.vk.fave.entities

/**
 * Where an object was faved from, sent along with the request.
 */
class FaveMetaInfo(val ref: String?)

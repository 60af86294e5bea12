package com.vk.camera.cadre

/**
 * The frame's offsets from the bottom and the top of the screen.
 */
data class CadreUtils(val bottomOffset: Float, val topOffset: Float)

package com.vk.dto.common

class ImageSize(private val url: String, val width: Int) {
    fun url(): String = url
}

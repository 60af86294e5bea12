/*
 * An image size: its URL, its width and its height.
 */
package com.vk.dto.common

class ImageSize(private val url: String, val width: Int, val height: Int = 0) {
    fun url(): String = url
}

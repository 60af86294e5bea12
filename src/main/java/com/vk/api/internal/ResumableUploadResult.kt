package com.vk.api.internal

/** One uploaded range: whether the file is complete, and then its link. */
data class ResumableUploadResult(val isCompleted: Boolean, val directLink: String = "")

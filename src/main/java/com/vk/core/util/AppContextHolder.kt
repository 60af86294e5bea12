package com.vk.core.util

import android.annotation.SuppressLint
import android.content.Context

/**
 * The application context, set once by the app's Application.
 */
@SuppressLint("StaticFieldLeak")
object AppContextHolder {
    /**
     * Reading before the Application sets it throws UninitializedPropertyAccessException.
     */
    @JvmStatic
    lateinit var context: Context
}

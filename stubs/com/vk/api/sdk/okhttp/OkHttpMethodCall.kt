// Stand-in for the API library's method call (com.vk.api.sdk.okhttp, not served): a method name with its arguments.
package com.vk.api.sdk.okhttp

open class OkHttpMethodCall(val method: String, val args: Map<String, String>, val version: String?)

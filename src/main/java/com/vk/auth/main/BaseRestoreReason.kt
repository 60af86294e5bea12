/*
 * Four restore reasons: one with an id and hash, two with an optional sid, and one without data.
 */
package com.vk.auth.main

sealed class BaseRestoreReason

class CancelByOwnerRestoreReason(val id: Int, val hash: String) : BaseRestoreReason()

class RestoreReason(val sid: String?) : BaseRestoreReason()

class SimpleRestoreReason(val sid: String?) : BaseRestoreReason()

object NoRestoreReason : BaseRestoreReason()

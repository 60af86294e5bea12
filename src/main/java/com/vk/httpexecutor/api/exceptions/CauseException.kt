package com.vk.httpexecutor.api.exceptions

/** Records where a request was asked for, to be attached to its failure. */
class CauseException @JvmOverloads constructor(cause: Throwable? = null) : Exception("Request was executed from here", cause)

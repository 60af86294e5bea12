/*
 * An IOException subtype that carries only a message.
 */
package com.vk.httpexecutor.api.exceptions

import java.io.IOException

class HttpRedirectException(message: String) : IOException(message)

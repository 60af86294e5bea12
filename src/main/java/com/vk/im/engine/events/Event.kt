package com.vk.im.engine.events

/**
 * An engine event; changerTag tells which caller made the change.
 */
abstract class Event(val changerTag: Any?)

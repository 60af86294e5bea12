package com.vk.stats

import com.vk.common.AppStateTracker
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Which sections of the app are in use: a section is active from [onResume] to [onPause], and its
 * listeners are told each time that changes.
 */
object AppUseTime {
    private val active = HashSet<Section>()
    private val listeners = HashMap<Section, MutableSet<AppStateTracker.Listener>>()

    /** A listener added while its section is active is told so at once. */
    fun addListener(section: Section, listener: AppStateTracker.Listener) {
        // add returns false for a listener already present, so adding one twice neither stores it
        // twice nor tells it twice.
        if (listenersOf(section).add(listener) && section in active) listener.onActive()
    }

    fun removeListener(section: Section, listener: AppStateTracker.Listener) {
        listenersOf(section).remove(listener)
    }

    fun onResume(section: Section) {
        // add returns false for a section that is already active, so a repeated onResume tells no
        // one again.
        if (active.add(section)) listenersOf(section).forEach { it.onActive() }
    }

    fun onPause(section: Section) {
        if (active.remove(section)) listenersOf(section).forEach { it.onInactive() }
    }

    /**
     * Copy-on-write sets let a listener remove itself while the others are being told.
     */
    private fun listenersOf(section: Section) = listeners.getOrPut(section) { CopyOnWriteArraySet() }

    enum class Section {
        feed
    }
}

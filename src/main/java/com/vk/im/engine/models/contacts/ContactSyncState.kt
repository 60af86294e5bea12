/*
 * The three stages of contact syncing: not started, running, finished.
 */
package com.vk.im.engine.models.contacts

enum class ContactSyncState {
    NOT_SYNCED,
    IN_PROGRESS,
    SYNCED
}

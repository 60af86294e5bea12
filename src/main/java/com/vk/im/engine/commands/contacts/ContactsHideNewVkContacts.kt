/*
 * Clears the new flag on the stored contacts of the given user profiles, saves them, requeues one
 * mark-as-seen job and announces the changed contacts. Profiles whose member type is not USER are
 * dropped before the storage lookup. The same copied map is both saved and sent in the event, so
 * listeners get the values that were stored.
 */
package com.vk.im.engine.commands.contacts

import com.vk.core.extensions.mapValues
import com.vk.core.extensions.values
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.internal.jobs.contacts.ContactsMarkNewAsSeenJob
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.utils.collection.mapToIntCollection

/**
 * Пользователь просмотрел новых ВК контактов и теперь должны быть сняты все флаги "только что зарегистрировался"
 */
data class ContactsHideNewVkContacts(private val profiles: List<Profile>,
                                     private val changerTag: Any?)
    : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        val userIds = profiles.asSequence()
                .filter { it.memberType == MemberType.USER }
                .mapToIntCollection { it.id }

        // Подготвливаем snapshot для события оповещения
        val contacts = env.storage.contacts()
                .getContacts(userIds)
                .mapValues {
                    // Only isNew changes on the copy and the other fields are kept.
                    it.copy(isNew = false)
                }

        // Сохраняем контакты со снятыми флагами
        env.storage.contacts().putContacts(contacts.values())
        // Dropping queued mark-as-seen jobs before adding one means repeated calls do not stack
        // copies of this job.
        env.jobs.removeJobs { it is ContactsMarkNewAsSeenJob }
        env.jobs.addJob(ContactsMarkNewAsSeenJob())

        // Делаем оповещение
        val event = OnProfilesUpdateEvent(changerTag = changerTag, contacts = contacts)
        env.submit(this, event)
    }
}

/*
 * Returns up to limit hint profiles, chosen by source. CACHE reads stored hints. NETWORK always
 * reloads them through the hint-loading command. ACTUAL reloads only when the stored hints are
 * older than the hints TTL. The cache path resolves the stored hint user ids through the users
 * by-id command, drops blocked and deactivated users, sorts them by the stored map value and posts
 * a hints update event. The reload path returns the loader's list cut to limit.
 */
package com.vk.im.engine.commands.contacts

import com.vk.core.extensions.values
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.users.UsersGetByIdCmd
import com.vk.im.engine.commands.messages.MsgSearchLoadHintsCmd
import com.vk.im.engine.events.OnHintsUpdateEvent
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.toIntCollection

/**
 * Возвращает список "подсказок" (контакты, с которыми общался пользователь)
 */
data class HintsGetCmd(private val limit: Int, private val source: Source, private val changerTag: Any? = null)
    : BaseImEngineCmd<List<Profile>>() {

    override fun onExecute(env: ImEnvironment): List<Profile> = when (source) {
        Source.CACHE -> loadCachedHints(env)
        Source.ACTUAL -> loadHintsIfStale(env)
        Source.NETWORK -> loadSearchHints(env)
    }

    private fun loadHintsIfStale(env: ImEnvironment): List<Profile> {
        // Время обновления подсасок
        val hintsTime = env.storage.search().lastUpdateTime()

        // Разница между сейчас и обновлением
        val delta = env.now() - hintsTime

        // Если слишком старые - то обновляем подсказки
        return if (delta > env.settings.hintsTtl()) {
            loadSearchHints(env)
        } else {
            loadCachedHints(env)
        }
    }

    private fun loadSearchHints(env: ImEnvironment): List<Profile>
            = env.submitCommandDirect(this, MsgSearchLoadHintsCmd())
            .take(limit)

    private fun loadCachedHints(env: ImEnvironment): List<Profile> {
        // Twice the limit is requested so that enough users remain after blocked and deactivated
        // ones are removed. A limit of 10 reads 20 candidates.
        val users = env.storage.search().getHintUsers(MemberType.USER, limit * 2).apply {
            // Если не получилось подгрузить сохраненные подсказки - то возвращаем пустой список
            if (isEmpty()) {
                // This return leaves loadCachedHints itself, so neither the user lookup nor the
                // event happens.
                return emptyList()
            }
        }

        val usersById = loadUsers(env, users, limit)

        env.submit(this, OnHintsUpdateEvent(usersById, changerTag))
        return usersById
    }

    private fun loadUsers(env: ImEnvironment, subset: Map<Int, Int>, limit: Int): List<User> {
        // Only the cached part of the by-id result is used, even though this command's own source
        // is passed along.
        val dbUsers = env.submitCommandDirect(this, UsersGetByIdCmd(subset.keys.toIntCollection(), source, true, changerTag)).cached
        // Users come back in ascending order of their value in subset, with at most limit of them.
        return dbUsers.values()
                .asSequence()
                .filter { !it.isBlocked && !it.isDeactivated } // Убираем заблокированных
                .sortedBy { subset[it.id] }
                .take(limit)
                .toList()
    }
}

package com.vk.im.engine.internal.jobs.contacts

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.jobs.ImJob

/**
 * Tells the server that the member has seen the new contacts (messages.markNewContactsAsSeen).
 */
class ContactsMarkNewAsSeenJob : ImJob() {

    override fun onRun(env: ImEnvironment) {
        // Takes no parameters. An error answer throws, and the job manager logs it.
        val call = MethodCall.Builder().method("messages.markNewContactsAsSeen").build()
        env.getApiManager().executeMethodCall(call, VKApiResponseParser { })
    }
}

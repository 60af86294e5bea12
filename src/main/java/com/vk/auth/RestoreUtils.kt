/*
 * Builds restore-page URLs from a BaseRestoreReason. Each reason kind adds its own query
 * parameters to a fresh base builder. getSidForReason follows the same rule: cancel-by-owner links
 * carry an id and hash instead of a sid.
 */
package com.vk.auth

import android.net.Uri
import com.vk.auth.main.BaseRestoreReason
import com.vk.auth.main.CancelByOwnerRestoreReason
import com.vk.auth.main.NoRestoreReason
import com.vk.auth.main.RestoreReason
import com.vk.auth.main.SimpleRestoreReason

object RestoreUtils {

    private fun getBaseUriBuilder(): Uri.Builder {
        return Uri.Builder().scheme("https").authority("static.vk.com").appendPath("restore")
    }

    private fun appendSid(builder: Uri.Builder, sid: String?): Uri.Builder {
        // A null sid leaves the builder untouched. The builder is changed in place, so callers may
        // ignore the returned value.
        if (sid != null) {
            builder.appendQueryParameter("sid", sid)
        }
        return builder
    }

    fun buildRestoreUrl(reason: BaseRestoreReason): String? {
        if (reason is NoRestoreReason) {
            return null
        }
        val builder = when (reason) {
            is CancelByOwnerRestoreReason -> getBaseUriBuilder()
                .appendQueryParameter("act", "cancel_by_owner")
                .appendQueryParameter("id", reason.id.toString())
                .appendQueryParameter("hash", reason.hash)
            is RestoreReason -> {
                // For a RestoreReason with sid "abc", the query becomes act=return_page&sid=abc;
                // with a null sid only act is added.
                val returnPageBuilder = getBaseUriBuilder().appendQueryParameter("act", "return_page")
                appendSid(returnPageBuilder, reason.sid)
                returnPageBuilder
            }
            is SimpleRestoreReason -> {
                val sidBuilder = getBaseUriBuilder()
                appendSid(sidBuilder, reason.sid)
                sidBuilder
            }
            // The early return means this branch is not reached; it yields a null builder.
            NoRestoreReason -> null
        }
        return builder?.build()?.toString()
    }

    fun getSidForReason(sid: String?, reason: BaseRestoreReason): String? =
        if (reason is CancelByOwnerRestoreReason) null else sid
}

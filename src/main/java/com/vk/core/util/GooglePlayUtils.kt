package com.vk.core.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object GooglePlayUtils {

    fun openStorePage(context: Context, packageName: String = context.packageName, storeUrlFallback: String? = null) {
        try {
            // The market scheme lets an installed store app handle the link; if none resolves,
            // startActivity throws and the web URL below is used.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            // NO_HISTORY keeps the store out of the back stack; NEW_TASK lets a non-activity context
            // start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (ex: Throwable) {
            // No store app could open the market link, open the given or the store's web page instead
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(storeUrlFallback ?: buildPlayStoreUrl(packageName)))
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    fun buildPlayStoreUrl(packageName: String): String {
        return "http://play.google.com/store/apps/details?id=$packageName"
    }

    fun isPlayStoreAvailable(context: Context): Boolean {
        // An empty id is enough here, since only whether any activity resolves the market scheme
        // is checked.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="))
        return context.packageManager.resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER) != null
    }
}

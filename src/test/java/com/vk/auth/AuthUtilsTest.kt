/*
 * Checks three auth helpers under Robolectric. The first is the package check that decides whether
 * a context belongs to an accepted app. The second is the pair of intent extras that carry an
 * AuthResult and the open-login-pass flag through parcelling. The third is the restore URL and sid
 * chosen for each kind of restore reason. Each test builds its own inputs, and all of them share
 * the test application as the base context.
 */
package com.vk.auth

import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.vk.auth.api.models.AuthCredentials
import com.vk.auth.api.models.AuthResult
import com.vk.auth.main.CancelByOwnerRestoreReason
import com.vk.auth.main.NoRestoreReason
import com.vk.auth.main.RestoreReason
import com.vk.auth.main.SimpleRestoreReason
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthUtilsTest {
    /**
     * The test application's own package must be one of the packages isVkPackage accepts, because
     * the first assertion relies on it.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Overrides only getPackageName, so isVkPackage sees the chosen package name while every other
     * call still reaches the real test application.
     */
    private fun withPackage(name: String) = object : ContextWrapper(app) {
        override fun getPackageName() = name
    }

    @Test
    fun isVkPackageAcceptsOnlyTheTwoPackages() {
        assertTrue(AuthHelper.isVkPackage(app))
        assertTrue(AuthHelper.isVkPackage(withPackage("com.vk.im")))
        assertFalse(AuthHelper.isVkPackage(withPackage("com.example.other")))
    }

    @Test
    fun intentCarriesResultAndOpenLoginPassThroughParcel() {
        val result = AuthResult("token", "secret", 5, true, 3600000, "hash", AuthCredentials("login", "pass"), "w", "r", 60)
        val intent = AuthIntentHelper.putOpenLoginPass(AuthIntentHelper.putAuthResult(Intent(), result), true)
        // Writing the intent into a Parcel and reading it back forces the extras through
        // marshalling, so a value that only survives in memory would fail the equality check
        // below.
        val parcel = android.os.Parcel.obtain()
        parcel.writeParcelable(intent, 0)
        parcel.setDataPosition(0)
        val copy = parcel.readParcelable<Intent>(javaClass.classLoader)!!
        // The extras class loader is set before any extra is read; AuthResult has to be
        // unparcelled with it.
        copy.setExtrasClassLoader(javaClass.classLoader)
        assertEquals(result, AuthIntentHelper.getAuthResult(copy))
        assertTrue(AuthIntentHelper.isOpenLoginPass(copy.extras))
        // A null bundle gives false and a null intent gives null, rather than throwing.
        assertFalse(AuthIntentHelper.isOpenLoginPass(null))
        assertNull(AuthIntentHelper.getAuthResult(null))
    }

    @Test
    fun restoreUrlForEachReason() {
        // This URL is parsed and checked part by part, so its query order is free, while the other
        // reasons below compare the whole string and so fix the order.
        val owner = Uri.parse(RestoreUtils.buildRestoreUrl(CancelByOwnerRestoreReason(42, "h1")))
        assertEquals("static.vk.com", owner.host)
        assertEquals("/restore", owner.path)
        assertEquals("cancel_by_owner", owner.getQueryParameter("act"))
        assertEquals("42", owner.getQueryParameter("id"))
        assertEquals("h1", owner.getQueryParameter("hash"))
        assertEquals("https://static.vk.com/restore?act=return_page&sid=s1", RestoreUtils.buildRestoreUrl(RestoreReason("s1")))
        // A null sid drops the sid parameter but keeps act=return_page.
        assertEquals("https://static.vk.com/restore?act=return_page", RestoreUtils.buildRestoreUrl(RestoreReason(null)))
        assertEquals("https://static.vk.com/restore?sid=s2", RestoreUtils.buildRestoreUrl(SimpleRestoreReason("s2")))
        assertNull(RestoreUtils.buildRestoreUrl(NoRestoreReason))
        // Cancel-by-owner yields no sid even when "s" is passed, while a SimpleRestoreReason with
        // a null sid falls back to the passed "s".
        assertNull(RestoreUtils.getSidForReason("s", CancelByOwnerRestoreReason(1, "h")))
        assertEquals("s", RestoreUtils.getSidForReason("s", SimpleRestoreReason(null)))
    }
}

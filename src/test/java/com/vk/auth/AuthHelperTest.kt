/*
 * AuthHelper's sign-in flows run against a LocalApiServer. A password sign-in stores the trusted
 * hash, the SDK token, the current user and the saved user list; a refused password surfaces as an
 * API exception. A token exchange gives a new session, and a confirmed phone validation leads to
 * sign-in by sid. await turns each Observable into its first value or its error, so tests can
 * assert on either.
 */
package com.vk.auth

import android.os.Looper
import com.vk.api.sdk.VK
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.api.commands.ValidatePhoneCancelCommand
import com.vk.auth.api.commands.ValidatePhoneCommand
import com.vk.auth.api.commands.ValidatePhoneConfirmCommand
import com.vk.auth.api.models.AuthResult
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.AuthStateTransformer
import com.vk.auth.main.UsersStore
import com.vk.auth.main.VkAuthState
import com.vk.bridges.AuthBridge
import io.reactivex.Observable
import localserver.LocalApiServer
import localserver.addAccount
import localserver.codeSentTo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthHelperTest {
    private val server = LocalApiServer.start()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The model, user store and hash provider come from AuthLibBridge, so what one step saves is
     * read back by later steps through the same objects.
     */
    private val model = AuthLibBridge.authModel()
    private val users = AuthLibBridge.usersStore
    private val hashes = AuthLibBridge.trustedHashProvider!!

    @After
    fun stop() = server.close()

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s in all, idling the main looper each round
     * so results delivered on it arrive. out!! throws if nothing came in that time. Success values
     * and errors both land in out, so callers cast to the type they expect.
     */
    private fun <T> await(source: Observable<T>): Any {
        var out: Any? = null
        source.subscribe({ out = it }, { out = it })
        for (i in 0 until 500) {
            if (out != null) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return out!!
    }

    private fun signIn(state: VkAuthState, transformer: AuthStateTransformer? = null) =
        await(AuthHelper.requestToken(context, model, state, users, hashes, transformer))

    @Test
    fun tokenRequestSavesHashSessionAndUser() {
        server.addAccount("+100", "pw")
        val state = VkAuthState.byLogin("+100", "pw")
        // The transformer adds a device_id parameter, which the token request must carry.
        val result = signIn(state, object : AuthStateTransformer {
            override fun transform(authState: VkAuthState) = authState.put("device_id", "d1")
        }) as AuthResult
        var request = server.takeRequest()!!
        assertEquals("/token", request.path)
        assertEquals("d1", request.params["device_id"])
        // The first sign-in has no trusted hash yet. The server's hash for this login is saved
        // afterwards and sent with the next sign-in.
        assertNull(request.params["trusted_hash"])
        assertEquals(1, result.userId)
        assertEquals(server.state["auth.trusted.+100"], hashes.getTrustedHash(context, state))
        assertEquals(result.accessToken, VK.getAccessToken(context))
        AuthBridge.authBridge.refresh()
        assertEquals(1, AuthBridge.authBridge.getUserId())
        assertEquals(listOf(UsersStore.UserEntry(1, result.accessToken)), users!!.getUsers(context))

        val hash = hashes.getTrustedHash(context, state)
        signIn(state)
        request = server.takeRequest()!!
        assertEquals(hash, request.params["trusted_hash"])
    }

    @Test
    fun refusedSignInIsAnError() {
        server.addAccount("+100", "pw")
        val error = signIn(VkAuthState.byLogin("+100", "wrong")) as VKApiExecutionException
        // A wrong password comes back through the error path with the server's message, and no
        // user is saved.
        assertEquals("auth: 5 Username or password is incorrect", error.message)
        assertTrue(users!!.getUsers(context).isEmpty())
    }

    @Test
    fun exchangeGivesNewSessionForSavedUser() {
        server.addAccount("+100", "pw")
        val first = signIn(VkAuthState.byLogin("+100", "pw")) as AuthResult
        val state = VkAuthState.byLogin("+100", "pw")
        val hash = hashes.getTrustedHash(context, state)
        // The exchange uses the first token and returns a different one, which becomes the stored
        // token; the trusted hash stays the same.
        val second = await(AuthHelper.requestTokenByExchange(context, model, first.accessToken, 1, users)) as AuthResult
        assertEquals(1, second.userId)
        assertNotEquals(first.accessToken, second.accessToken)
        assertEquals(second.accessToken, VK.getAccessToken(context))
        assertEquals(hash, hashes.getTrustedHash(context, state))
        // An unknown token makes the exchange fail. This call leaves out the users store.
        assertTrue(await(AuthHelper.requestTokenByExchange(context, model, "bad", 1)) is VKApiExecutionException)
    }

    @Test
    fun phoneValidationConfirmsAndSignsInBySid() {
        server.addAccount("+200", "pw")
        val id = model.clientId
        val validation = await(model.execute(ValidatePhoneCommand(null, "+200", false, id, null, null))) as com.vk.auth.api.models.ValidatePhoneResult
        assertEquals("sms", validation.validationType)
        // A wrong code returns an API error, not a result.
        val wrong = await(model.execute(ValidatePhoneConfirmCommand(validation.sid, "x", null, null, null, id, null)))
        assertEquals(1110, (wrong as VKApiExecutionException).code)
        // codeSentTo reads back the code the server issued for this phone.
        val code = server.codeSentTo("+200")
        await(model.execute(ValidatePhoneConfirmCommand(validation.sid, code, null, null, null, id, null)))
        // After confirmation, the sid together with the phone signs in user 1.
        assertEquals(1, (signIn(VkAuthState.bySid(validation.sid, "+200")) as AuthResult).userId)
        // Cancelling a separate pending validation reports true.
        val other = await(model.execute(ValidatePhoneCommand(null, "+300", false, id, null, null))) as com.vk.auth.api.models.ValidatePhoneResult
        assertEquals(true, await(model.execute(ValidatePhoneCancelCommand(other.sid, ValidatePhoneCancelCommand.Reason.CANCEL, id, null))))
    }
}

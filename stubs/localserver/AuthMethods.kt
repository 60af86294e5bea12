// Stand-in for the sign-in side of the app's API server: the token endpoint (/token on the mapped oauth host),
// the token exchange and the phone validation methods, answered from the accounts and validations it keeps.
package localserver

import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/** An account that the server signs in: its id, login (often the phone) and password. */
class LocalAccount(val userId: Int, val login: String, val password: String, val phone: String)

/** A phone validation: the code "sent" to the phone, confirmed once it was given back. */
class LocalValidation(val phone: String, val code: String, var confirmed: Boolean = false)

@Suppress("UNCHECKED_CAST")
val LocalApiServer.accounts: MutableMap<String, LocalAccount>
    get() = state.getOrPut("auth.accounts") { ConcurrentHashMap<String, LocalAccount>() } as MutableMap<String, LocalAccount>

@Suppress("UNCHECKED_CAST")
val LocalApiServer.validations: MutableMap<String, LocalValidation>
    get() = state.getOrPut("auth.validations") { ConcurrentHashMap<String, LocalValidation>() } as MutableMap<String, LocalValidation>

fun LocalApiServer.addAccount(login: String, password: String, phone: String = login): LocalAccount =
    LocalAccount(accounts.size + 1, login, password, phone).also { accounts[login] = it }

/** The last code sent to the phone. */
fun LocalApiServer.codeSentTo(phone: String): String? = validations.values.lastOrNull { it.phone == phone }?.code

internal fun LocalApiServer.installAuth() {
    mappedHosts.add("oauth.vk.com")
    paths["token"] = { request -> token(request) }
    methods["auth.exchangeToken"] = { request ->
        val userId = tokens[request.params["exchange_token"]]
        if (userId == null || userId.toString() != request.params["user_id"]) throw LocalApiServer.ApiError(5, "User authorization failed: invalid exchange_token")
        session(userId, null)
    }
    // Unlike the real server, nothing is sent to the phone by SMS or voice. The code is only kept
    // here, and codeSentTo reads it back.
    methods["auth.validatePhone"] = { request ->
        val phone = request.params["phone"]
            ?: userOf(request).let { id -> accounts.values.first { it.userId == id }.phone }
        // a validation that was asked for under a sid (an account phone verification) keeps it
        val sid = request.params["sid"] ?: UUID.randomUUID().toString()
        validations[sid] = LocalValidation(phone, String.format("%06d", Random.nextInt(1000000)))
        JSONObject().put("sid", sid).put("validation_type", if (request.params["voice"] == "1") "voice" else "sms")
            .put("delay", 60).put("code_length", 6).put("libverify_support", request.params.containsKey("libverify_info"))
    }
    methods["auth.validatePhoneConfirm"] = { request ->
        val sid = request.params["sid"].orEmpty()
        val validation = validations[sid]?.takeIf { it.code == request.params["code"] }
            ?: throw LocalApiServer.ApiError(1110, "Incorrect code")
        validation.confirmed = true
        JSONObject().put("sid", sid).put("phone", validation.phone)
    }
    methods["auth.validatePhoneCancel"] = { request ->
        JSONObject().put("success", if (validations.remove(request.params["sid"]) != null) 1 else 0)
    }
}

private fun LocalApiServer.session(userId: Int, trustedHash: String?): JSONObject =
    JSONObject().put("access_token", issueToken(userId)).put("user_id", userId).put("expires_in", 0)
        .put("secret", UUID.randomUUID().toString().take(16)).put("trusted_hash", trustedHash)

private fun LocalApiServer.token(request: LocalApiServer.LocalRequest): LocalApiServer.Reply {
    val params = request.params
    val account = when (params["grant_type"]) {
        "password" -> accounts[params["username"]]?.takeIf { it.password == params["password"] }
        "phone_confirmation_sid" -> validations[params["sid"]]?.takeIf { it.confirmed }
            ?.let { validation -> accounts.values.firstOrNull { it.phone == validation.phone } }
        else -> null
    } ?: return LocalApiServer.Reply(
        401, JSONObject().put("error", "invalid_client").put("error_description", "Username or password is incorrect").toString()
    )
    // a signed-in device is trusted from then on: the hash is kept for its login
    val hash = UUID.randomUUID().toString().also { state["auth.trusted." + account.login] = it }
    return LocalApiServer.Reply(200, session(account.userId, hash).toString())
}

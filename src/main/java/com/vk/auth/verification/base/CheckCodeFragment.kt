/*
 * Sets up the code-entry screen from the arguments that createArgs packs. The title shows the
 * phone, the wait line shows the SMS delay, and the confirm button sends the typed code with the
 * sid. The confirmation result feeds a token request, and signIn receives the two calls as one
 * chain.
 */
package com.vk.auth.verification.base

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vk.auth.AuthHelper
import com.vk.auth.api.commands.ValidatePhoneConfirmCommand
import com.vk.auth.base.AuthFragment
import com.vk.auth.main.VkAuthState
import com.vk.auth.resources.LayoutResources
import com.vk.auth.resources.R
import java.util.concurrent.TimeUnit

/**
 * The code check of a validated phone: confirms the code, then signs in with the given auth state, or by the
 * confirmed phone's sid when none is given.
 */
open class CheckCodeFragment : AuthFragment(LayoutResources.vk_auth_check_fragment) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        // The sid is required. createArgs always stores a non-null one, and a bundle without it
        // throws here.
        val sid = args.getString(KEY_SID)!!
        val authState = args.getParcelable<VkAuthState>(KEY_AUTH_STATE)
        view.findViewById<TextView>(R.id.vk_auth_check_title).text = getString(R.string.vk_auth_check_title, args.getString(KEY_PHONE).orEmpty())
        (args.getSerializable(KEY_CODE_STATE) as? CodeState.SmsWait)?.let {
            // The delay is stored in milliseconds but shown in seconds, e.g.
            // CodeState.defaultDelay of 60000 ms shows 60. Any other code state, or none, leaves
            // the wait text as the layout sets it.
            view.findViewById<TextView>(R.id.vk_auth_code_wait).text = getString(R.string.vk_auth_code_wait, TimeUnit.MILLISECONDS.toSeconds(it.delay))
        }
        val code = view.findViewById<EditText>(R.id.vk_auth_code)
        view.findViewById<View>(R.id.vk_auth_confirm).setOnClickListener {
            val context = requireContext()
            val model = authModel
            val config = authConfig
            // The code is read when the button is pressed, so each press sends the text as it
            // stands then.
            val confirm = ValidatePhoneConfirmCommand(sid, code.text.toString(), null, null, null, model.clientId, model.clientSecret)
            signIn(model.execute(confirm).flatMap {
                val state = authState ?: VkAuthState.bySid(it.sid, it.phone)
                AuthHelper.requestToken(context, model, state, config.usersStore, config.trustedHashProvider, null)
            })
        }
    }

    companion object {
        private const val KEY_SID = "sid"
        private const val KEY_PHONE = "phone"
        private const val KEY_AUTH_STATE = "authState"
        private const val KEY_CODE_STATE = "codeState"

        /**
         * Phone, auth state and code state may be null. The screen then shows an empty phone,
         * signs in by sid and leaves the wait text alone.
         */
        fun createArgs(sid: String, phone: String?, authState: VkAuthState?, codeState: CodeState?) = Bundle().apply {
            putString(KEY_SID, sid)
            putString(KEY_PHONE, phone)
            putParcelable(KEY_AUTH_STATE, authState)
            putSerializable(KEY_CODE_STATE, codeState)
        }
    }
}

package com.vk.auth.verification.libverify.auth

import com.vk.auth.main.VkAuthState
import com.vk.auth.verification.base.CheckCodeFragment

/** The check of a phone for sign-in where libverify is supported; without its SDK the code is entered by hand. */
class LibVerifyAuthCheckFragment : CheckCodeFragment() {
    companion object {
        /**
         * No code state is passed, so no resend wait text is shown.
         */
        fun createArgs(sid: String, phone: String, login: String, authState: VkAuthState?) =
            CheckCodeFragment.createArgs(sid, phone, authState, null)
    }
}

package com.vk.auth.verification.libverify.signup

import com.vk.auth.verification.base.CheckCodeFragment

/** The check of a phone for sign-up where libverify is supported; without its SDK the code is entered by hand. */
class LibVerifySignUpCheckFragment : CheckCodeFragment() {
    companion object {
        /**
         * With no phone the title shows an empty one, and with no auth state sign-in goes by sid.
         */
        fun createArgs(sid: String, token: String) = CheckCodeFragment.createArgs(sid, null, null, null)
    }
}

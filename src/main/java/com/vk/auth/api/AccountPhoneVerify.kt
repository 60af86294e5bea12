package com.vk.auth.api

/** A phone verification that the account is asked for: its sid, the phone and the delay in seconds. */
data class AccountPhoneVerify(private val sid: String, private val phone: String, private val delay: Int) {
    /**
     * equals and hashCode still use all three private fields.
     */
    fun sid(): String = sid

    fun phone(): String = phone

    fun delay(): Int = delay
}

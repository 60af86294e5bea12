package com.vk.auth.enterphone

import com.vk.auth.enterphone.choosecountry.Country

/** The phone entry screen as its presenter drives it. */
interface EnterPhoneView {
    fun showCountry(country: Country)

    fun setPhoneEnabled(enabled: Boolean)

    fun setContinueEnabled(enabled: Boolean)

    /**
     * Shows a failed validation.
     */
    fun showError(error: Throwable)

    fun openUrl(url: String)
}

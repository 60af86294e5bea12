package com.vk.auth.enterphone.choosecountry

/** A country of the phone entry: its calling code (digits only) and ISO code. */
data class Country(val phoneCode: String, val isoCode: String, val name: String) {
    companion object {
        /**
         * Used when the validator is given no country.
         */
        @JvmField
        val DEFAULT = Country("7", "RU", "Russia")
    }
}

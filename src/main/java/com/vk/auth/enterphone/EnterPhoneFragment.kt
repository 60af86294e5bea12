/*
 * Binds the phone entry layout to an EnterPhoneAuthPresenter built from the sid and auth state in
 * the arguments. Typing, continue and terms clicks go to the presenter, which calls back through
 * EnterPhoneView. The presenter exists from onViewCreated until onDestroyView, so the view fields
 * are used only in between.
 */
package com.vk.auth.enterphone

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.vk.auth.base.AuthFragment
import com.vk.auth.enterphone.choosecountry.Country
import com.vk.auth.main.VkAuthState
import com.vk.auth.resources.LayoutResources
import com.vk.auth.resources.R

/** The phone entry screen, driven by EnterPhoneAuthPresenter. */
class EnterPhoneFragment : AuthFragment(LayoutResources.vk_auth_enter_phone_fragment), EnterPhoneView {
    private lateinit var presenter: EnterPhoneAuthPresenter
    private lateinit var countryView: TextView
    private lateinit var phoneView: EditText
    private lateinit var continueView: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        countryView = view.findViewById(R.id.vk_auth_country)
        phoneView = view.findViewById(R.id.vk_auth_phone)
        continueView = view.findViewById(R.id.vk_auth_continue)
        val args = requireArguments()
        // Either argument may be null, since createArgs accepts null values.
        presenter = EnterPhoneAuthPresenter(args.getString(KEY_SID), args.getParcelable(KEY_AUTH_STATE))
        presenter.attachView(this)
        // Each edit hands the presenter the whole current text.
        phoneView.doAfterTextChanged { presenter.onPhoneChanged(it.toString()) }
        continueView.setOnClickListener { presenter.onContinueClicked() }
        view.findViewById<View>(R.id.vk_auth_terms).setOnClickListener { presenter.onTermsClicked() }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResumed()
    }

    override fun onDestroyView() {
        // The presenter is told first, while the views it updates still exist.
        presenter.onDestroy()
        super.onDestroyView()
    }

    override fun showCountry(country: Country) {
        // Shows the name and calling code, e.g. "Russia +7" for Country.DEFAULT.
        countryView.text = "${country.name} +${country.phoneCode}"
    }

    override fun setPhoneEnabled(enabled: Boolean) {
        phoneView.isEnabled = enabled
    }

    override fun setContinueEnabled(enabled: Boolean) {
        continueView.isEnabled = enabled
    }

    override fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    companion object {
        private const val KEY_SID = "sid"
        private const val KEY_AUTH_STATE = "authState"

        /**
         * Uses the same keys that onViewCreated reads back.
         */
        fun createArgs(sid: String?, authState: VkAuthState?) = Bundle().apply {
            putString(KEY_SID, sid)
            putParcelable(KEY_AUTH_STATE, authState)
        }
    }
}

/*
 * Presents the phone-entry step of the auth flow. Each screen callback is forwarded to the static
 * delegate in EnterPhonePresenter together with this presenter. attachView and onDestroy first run
 * the base presenter's handling and then the delegate's. Phone checks go through a PhoneValidator.
 * It sends a validation command tagged with the sid given at construction, then routes to a
 * libverify check or to an SMS code check depending on the server's answer.
 */
package com.vk.auth.enterphone;

import com.vk.auth.api.commands.ValidatePhoneCommand;
import com.vk.auth.api.models.ValidatePhoneResult;
import com.vk.auth.base.BaseAuthPresenter;
import com.vk.auth.enterphone.choosecountry.Country;
import com.vk.auth.main.AuthModel;
import com.vk.auth.main.AuthStatSender;
import com.vk.auth.main.VkAuthState;
import com.vk.auth.utils.ValidatePhoneUtils;
import com.vk.auth.verification.base.CodeState;

import io.reactivex.Observable;

public class EnterPhoneAuthPresenter extends BaseAuthPresenter<EnterPhoneView> implements EnterPhonePresenter {

    /**
     * Created once per presenter from the constructor's sid and auth state; getValidator always
     * returns this same instance.
     */
    private final EnterPhoneAuthPresenter.PhoneValidator validator;

    public EnterPhoneAuthPresenter(String sid, VkAuthState authState) {
        this.validator = new EnterPhoneAuthPresenter.PhoneValidator(sid, authState);
    }

    @Override
    public AuthStatSender.Screen getScreen() {
        return EnterPhonePresenter.EnterPhonePresenterDelegate.getScreen(this);
    }

    @Override
    public void attachView(EnterPhoneView view) {
        // The base presenter's attach runs before the delegate's, so the delegate's setup follows
        // it; keep this order.
        super.attachView(view);
        EnterPhonePresenter.EnterPhonePresenterDelegate.attachView(this, view);
    }

    @Override
    public void selectCountry(Country country) {
        EnterPhonePresenter.EnterPhonePresenterDelegate.selectCountry(this, country);
    }

    @Override
    public void setPhoneEnabled(boolean enabled) {
        EnterPhonePresenter.EnterPhonePresenterDelegate.setPhoneEnabled(this, enabled);
    }

    @Override
    public void showCountry(Country country) {
        EnterPhonePresenter.EnterPhonePresenterDelegate.showCountry(this, country);
    }

    @Override
    public void onPhoneChanged(String text) {
        EnterPhonePresenter.EnterPhonePresenterDelegate.onPhoneChanged(this, text);
    }

    @Override
    public void onDestroy() {
        // Base teardown runs first and the delegate's cleanup second, mirroring attachView.
        super.onDestroy();
        EnterPhonePresenter.EnterPhonePresenterDelegate.onDestroy(this);
    }

    @Override
    public EnterPhoneAuthPresenter.PhoneValidator getValidator() {
        return validator;
    }

    @Override
    public void onContinueClicked() {
        EnterPhonePresenter.EnterPhonePresenterDelegate.onContinueClicked(this);
    }

    @Override
    public void onTermsClicked() {
        EnterPhonePresenter.EnterPhonePresenterDelegate.onTermsClicked(this);
    }

    @Override
    public void onSignUpClicked() {
        EnterPhonePresenter.EnterPhonePresenterDelegate.onSignUpClicked(this);
    }

    @Override
    public void onResumed() {
        EnterPhonePresenter.EnterPhonePresenterDelegate.onResumed(this);
    }

    @Override
    public boolean isInputValid() {
        return EnterPhonePresenter.EnterPhonePresenterDelegate.isInputValid(this);
    }

    /**
     * A non-static inner class, so each validator is tied to the presenter that creates it.
     */
    public final class PhoneValidator extends EnterPhonePresenter.PhoneValidationPresenter<AuthModel> {

        private final String sid;
        private final VkAuthState authState;

        public PhoneValidator(String sid, VkAuthState authState) {
            super(null, null);
            this.sid = sid;
            this.authState = authState;
        }

        @Override
        protected Observable<ValidatePhoneResult> requestValidation(Country country, String phone) {
            // The command gets the stored sid, the entered phone, a false flag, and the client id,
            // secret and libverify info read from the model. The Observable returned by the
            // model's execute is what the base class receives.
            return getModel().execute(new ValidatePhoneCommand(this.sid, phone, false, getModel().getClientId(), getModel().getClientSecret(), getModel().getLibverifyInfo()));
        }

        @Override
        protected void onValidationResult(EnterPhonePresenter.PhoneValidationPresenter.ValidationResult validationResult) {
            String phone = validationResult.getPhone();
            ValidatePhoneResult result = validationResult.getResult();
            // The routing below uses the sid from the validation result, not the sid stored in
            // this validator.
            if (result.getLibverifySupport()) {
                // With libverify support the same phone string is passed for both phone arguments.
                getAuthRouter().openLibVerifyCheck(this.authState, phone, phone, result.getSid());
            } else {
                // The code state is derived from the result, with a fresh SmsWait, stamped with
                // the current time and the default delay, passed in as the second argument.
                getAuthRouter().openCheckCode(this.authState, phone, result.getSid(), ValidatePhoneUtils.INSTANCE.toCodeState(result, new CodeState.SmsWait(System.currentTimeMillis(), CodeState.Companion.getDefaultDelay())), false);
            }
        }

        @Override
        public AuthModel getModel() {
            return getAuthModel();
        }
    }
}

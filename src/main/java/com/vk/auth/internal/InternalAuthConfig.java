/*
 * Sign-up configuration whose model, users store and trusted hash provider all come from the
 * AuthLibBridge singleton. The model goes to the parent constructor. The store and the provider
 * are read once during construction and then returned by the two getters.
 */
package com.vk.auth.internal;

import android.content.Context;
import android.os.Bundle;

import com.vk.auth.DefaultSignUpConfig;
import com.vk.auth.main.SignUpModel;
import com.vk.auth.main.SignUpRouter;
import com.vk.auth.main.TrustedHashProvider;
import com.vk.auth.main.UsersStore;

public abstract class InternalAuthConfig<R extends SignUpRouter> extends DefaultSignUpConfig<SignUpModel, R> {

    private final UsersStore usersStore;
    private final TrustedHashProvider trustedHashProvider;

    public InternalAuthConfig(Context context, Bundle bundle, R router) {
        super(context, bundle, AuthLibBridge.INSTANCE.getSignUpModel(), router);
        // Both values are captured at construction time, so later changes to the bridge do not
        // reach this config.
        this.usersStore = AuthLibBridge.INSTANCE.getUsersStore();
        this.trustedHashProvider = AuthLibBridge.INSTANCE.getTrustedHashProvider();
    }

    @Override
    public TrustedHashProvider getTrustedHashProvider() {
        return trustedHashProvider;
    }

    @Override
    public UsersStore getUsersStore() {
        return usersStore;
    }

}

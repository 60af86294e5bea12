/*
 * Sign-up router that decides which screen opens first and replaces the default verification
 * screens with libverify check fragments. resolveFirstScreen opens exchange login when saved users
 * exist and the landing screen otherwise. It can also open login/password on top when the bundle
 * requests it. The two transaction builders keep everything the parent sets up and only swap the
 * fragment and its arguments.
 */
package com.vk.auth.internal;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.vk.auth.AuthIntentHelper;
import com.vk.auth.DefaultAuthRouter;
import com.vk.auth.DefaultSignUpRouter;
import com.vk.auth.main.UsersStore;
import com.vk.auth.main.VkAuthState;
import com.vk.auth.verification.libverify.auth.LibVerifyAuthCheckFragment;
import com.vk.auth.verification.libverify.signup.LibVerifySignUpCheckFragment;

import java.util.Collection;

public class InternalSignUpRouter extends DefaultSignUpRouter {

    public InternalSignUpRouter(Activity activity, FragmentManager manager, int containerId) {
        super(activity, manager, containerId);
    }

    public FirstScreen resolveFirstScreen(UsersStore usersStore, Bundle bundle) {
        FirstScreen screen;
        Collection savedProfiles;
        // Exchange login is chosen only when the store is non-null and returns a non-empty
        // collection for the current activity; a null store, a null list or an empty list all lead
        // to landing.
        if (usersStore != null && (savedProfiles = usersStore.getUsers(getActivity())) != null && !savedProfiles.isEmpty()) {
            openExchangeLogin();
            screen = FirstScreen.EXCHANGE;
        } else {
            openLanding();
            screen = FirstScreen.LANDING;
        }
        // Login/password opens on top of the chosen screen, but the return value still reports
        // EXCHANGE or LANDING.
        if (AuthIntentHelper.INSTANCE.isOpenLoginPass(bundle)) {
            openLoginPass(true, null);
        }
        return screen;
    }

    @Override
    protected DefaultAuthRouter.RouterTransaction buildAuthTransaction(VkAuthState authState, String sid, String phone, String login) {
        // The parent builds the transaction first; only its fragment and arguments are then
        // replaced, and the other settings it made remain.
        DefaultAuthRouter.RouterTransaction transaction = super.buildAuthTransaction(authState, sid, phone, login);
        transaction.setFragment(new LibVerifyAuthCheckFragment());
        transaction.setArgs(LibVerifyAuthCheckFragment.Companion.createArgs(sid, phone, login, authState));
        return transaction;
    }

    @Override
    protected DefaultAuthRouter.RouterTransaction buildSignUpTransaction(String sid, String token) {
        DefaultAuthRouter.RouterTransaction transaction = super.buildSignUpTransaction(sid, token);
        transaction.setFragment(new LibVerifySignUpCheckFragment());
        transaction.setArgs(LibVerifySignUpCheckFragment.Companion.createArgs(sid, token));
        return transaction;
    }

    /**
     * Records which first screen resolveFirstScreen opened.
     */
    public enum FirstScreen {
        EXCHANGE,
        LANDING;
    }
}

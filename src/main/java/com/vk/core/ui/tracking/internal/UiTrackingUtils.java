package com.vk.core.ui.tracking.internal;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.vk.core.ui.v.UiTracker;
import com.vk.core.ui.v.UiTrackingScreen;
import com.vk.core.ui.tracker.UiTrackingScreenFactory;
import com.vk.core.ui.tracker.trackable.UiTrackingFragmentProvider;

public final class UiTrackingUtils {
    public static final UiTrackingUtils INSTANCE = new UiTrackingUtils();

    private UiTrackingUtils() {
    }


    public final UiTrackingScreen getScreen(Activity activity) {
        Fragment fragment = resolveFragment(activity);
        // A screen registered for the innermost fragment wins; otherwise a fresh screen is built
        // from the activity itself.
        UiTrackingScreen s = fragment == null ? null : UiTracker.INSTANCE.getHolder().getScreen(fragment);
        return s == null ? UiTrackingScreenFactory.create(activity) : s;
    }

    public final UiTrackingScreen getScreen(Fragment fragment) {
        Fragment fr = resolveFragment(fragment);
        UiTrackingScreen s = fr == null ? null : UiTracker.INSTANCE.getHolder().getScreen(fr);
        // The fallback is created from the passed fragment, not the unwrapped one.
        return s == null ? UiTrackingScreenFactory.create(fragment) : s;
    }

    public final UiTrackingScreen getScreen(View view) {
        Fragment f = resolveFragment(view);
        // Without a resolvable fragment the view's own registered screen is tried before building
        // a new one.
        UiTrackingScreen s = f == null ? UiTracker.INSTANCE.getHolder().getScreen(view) : UiTracker.INSTANCE.getHolder().getScreen(f);
        return s == null ? UiTrackingScreenFactory.create(view) : s;
    }

    public final UiTrackingScreen getScreen(Dialog dialog) {
        UiTrackingScreen screen = UiTracker.INSTANCE.getHolder().getScreen(dialog);
        return screen == null ? UiTrackingScreenFactory.create(dialog) : screen;
    }

    /**
     * Unwraps provider chains: a provider returning a fragment that is itself a provider is
     * resolved recursively, so A -> B -> C yields C. A provider returning null yields itself if it
     * is a Fragment, otherwise null.
     */
    private <T> Fragment resolveFragment(T obj) {
        Fragment f = null;
        if (obj instanceof UiTrackingFragmentProvider) {
            f = ((UiTrackingFragmentProvider) obj).getUiTrackingFragment();
            if (f == null) {
                // Без вложенного фрагмента берём сам объект, без дальнейшего разворачивания
                return obj instanceof Fragment ? (Fragment) obj : null;
            }
        } else if (obj instanceof Fragment) {
            f = (Fragment) obj;
        }

        if (f instanceof UiTrackingFragmentProvider) {
            f = resolveFragment(f);
        }
        return f;
    }
}

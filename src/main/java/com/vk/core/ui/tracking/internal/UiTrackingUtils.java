/*
 * Resolves the tracking screen for an activity, fragment, view or dialog. The holder in UiTracker
 * is asked first, and UiTrackingScreenFactory builds a new screen when the holder returns null.
 * For activities, fragments and views, resolveFragment first unwraps UiTrackingFragmentProvider
 * chains down to the innermost fragment, so a screen registered for that fragment wins over the
 * outer object. Dialogs skip the unwrapping.
 */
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


    /**
     * An activity reaches the holder only through a provided fragment; a non-provider activity, or
     * a provider returning null, goes straight to the factory.
     */
    public final UiTrackingScreen getScreen(Activity activity) {
        Fragment fragment = resolveFragment(activity);
        UiTrackingScreen screen = fragment == null ? null : UiTracker.INSTANCE.getHolder().getScreen(fragment);
        return screen == null ? UiTrackingScreenFactory.create(activity) : screen;
    }

    /**
     * When the holder has nothing, the factory gets the original fragment, not the resolved one.
     */
    public final UiTrackingScreen getScreen(Fragment fragment) {
        Fragment resolved = resolveFragment(fragment);
        UiTrackingScreen screen = resolved == null ? null : UiTracker.INSTANCE.getHolder().getScreen(resolved);
        return screen == null ? UiTrackingScreenFactory.create(fragment) : screen;
    }

    /**
     * Unlike the activity overload, a view with no resolvable fragment is still looked up in the
     * holder by the view itself.
     */
    public final UiTrackingScreen getScreen(View view) {
        Fragment fragment = resolveFragment(view);
        UiTrackingScreen screen = fragment == null ? UiTracker.INSTANCE.getHolder().getScreen(view) : UiTracker.INSTANCE.getHolder().getScreen(fragment);
        return screen == null ? UiTrackingScreenFactory.create(view) : screen;
    }

    public final UiTrackingScreen getScreen(Dialog dialog) {
        UiTrackingScreen screen = UiTracker.INSTANCE.getHolder().getScreen(dialog);
        return screen == null ? UiTrackingScreenFactory.create(dialog) : screen;
    }

    /**
     * Example: provider A returns fragment B, and B is a provider returning C, which is not a
     * provider; the recursion on B yields C. If B instead returns null, the recursion yields B
     * itself, because B is a Fragment.
     */
    private <T> Fragment resolveFragment(T source) {
        Fragment fragment = null;
        if (source instanceof UiTrackingFragmentProvider) {
            fragment = ((UiTrackingFragmentProvider) source).getUiTrackingFragment();
            if (fragment == null) {
                // Без вложенного фрагмента берём сам объект, без дальнейшего разворачивания
                return source instanceof Fragment ? (Fragment) source : null;
            }
        } else if (source instanceof Fragment) {
            fragment = (Fragment) source;
        }

        if (fragment instanceof UiTrackingFragmentProvider) {
            fragment = resolveFragment(fragment);
        }
        return fragment;
    }
}

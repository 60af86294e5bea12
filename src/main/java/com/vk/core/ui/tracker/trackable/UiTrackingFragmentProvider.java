package com.vk.core.ui.tracker.trackable;

import androidx.fragment.app.Fragment;

/**
 * Hands on the fragment whose screen stands for this object.
 */
public interface UiTrackingFragmentProvider {
    Fragment getUiTrackingFragment();
}

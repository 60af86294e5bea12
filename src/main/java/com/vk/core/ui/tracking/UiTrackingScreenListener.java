package com.vk.core.ui.tracking;

import com.vk.core.ui.v.UiTrackingScreen;

/**
 * Told of each move of the current screen, and of the app going to and coming back from background.
 */
public interface UiTrackingScreenListener {

    /**
     * [from] may be null; isForward false means a step back to [to].
     */
    void onScreenChanged(UiTrackingScreen from, UiTrackingScreen to, boolean isForward);

    /**
     * Defaults do nothing, so listeners override only what they need.
     */
    default void onForeground() {
    }

    default void onBackground() {
    }
}

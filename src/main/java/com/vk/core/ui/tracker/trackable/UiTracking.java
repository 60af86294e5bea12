/*
 * Lets an object fill in its own tracking screen; UiTrackingScreenFactory calls fillScreen on a
 * new NOWHERE screen.
 */
package com.vk.core.ui.tracker.trackable;

import com.vk.core.ui.v.UiTrackingScreen;

public interface UiTracking {
    void fillScreen(UiTrackingScreen screen);
}

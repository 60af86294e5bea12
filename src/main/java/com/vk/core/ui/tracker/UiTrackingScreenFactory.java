package com.vk.core.ui.tracker;

import com.vk.core.ui.tracker.trackable.UiTracking;
import com.vk.core.ui.v.UiTrackingScreen;
import com.vk.stat.scheme.SchemeStat;

public final class UiTrackingScreenFactory {

    private UiTrackingScreenFactory() {
    }

    /**
     * The screen of an activity, fragment, view or dialog: NOWHERE unless it fills in its own.
     */
    public static UiTrackingScreen create(Object source) {
        // What objects that aren't UiTracking, or that leave it untouched, report.
        UiTrackingScreen screen = new UiTrackingScreen(SchemeStat.EventScreen.NOWHERE);
        // The object fills the screen in place; create never returns null.
        if (source instanceof UiTracking) {
            ((UiTracking) source).fillScreen(screen);
        }
        return screen;
    }
}

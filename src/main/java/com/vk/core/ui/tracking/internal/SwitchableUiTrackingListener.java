/*
 * Wraps another screen-change listener so navigation events pass through only while enabled;
 * events arriving while disabled are logged as errors and dropped. enable() captures the tracker's
 * current screen, and disable() replays that screen to the delegate as a backward transition with
 * no source. Events are forwarded only after enable() has been called.
 */
package com.vk.core.ui.tracking.internal;

import com.vk.core.ui.v.UiTracker;
import com.vk.core.ui.tracking.UiTrackingScreenListener;
import com.vk.core.ui.v.UiTrackingScreen;
import com.vk.log.L;

/**
 * Делегат слушателя трекинга, который срабатывает только в случае если трекер активирован.
 * При выключении пробрасывает последний экран, запомненный при включении.
 */
public final class SwitchableUiTrackingListener implements UiTrackingScreenListener {

    private final UiTrackingScreenListener delegate;

    /**
     * Captured by each enable() and never cleared, so repeated disable() calls replay the same
     * screen until enable() runs again.
     */
    private UiTrackingScreen lastScreen;
    /**
     * Starts false, so every event is dropped until enable() is called.
     */
    private boolean enabled;

    public SwitchableUiTrackingListener(UiTrackingScreenListener delegate) {
        this.delegate = delegate;
    }

    public final void enable() {
        lastScreen = UiTracker.INSTANCE.getCurrentScreen();
        enabled = true;
    }

    @Override
    public void onScreenChanged(UiTrackingScreen from, UiTrackingScreen to, boolean forward) {
        if (!enabled) {
            L.e("Sending nav event to disabled listener [from] -> [to](forward = " + forward + ')');
            return;
        }
        delegate.onScreenChanged(from, to, forward);
    }

    public final void disable() {
        enabled = false;

        if (lastScreen != null) {
            // Sent with a null source and forward = false.
            delegate.onScreenChanged(null, lastScreen, false);
        }
    }
}

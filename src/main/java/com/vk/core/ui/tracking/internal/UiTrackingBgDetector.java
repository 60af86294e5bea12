/*
 * Tracks whether the app is in the background by registering an app-lifecycle listener in the
 * constructor and forwarding transitions to the given callbacks. onBackground fires on every
 * background event. onForeground fires only after a background event, so the first foreground
 * after launch is not reported.
 */
package com.vk.core.ui.tracking.internal;

import android.app.Activity;

import app.core.lifecycle.AppLifecycleDispatcher;

/**
 * Простой детектор бэкграунда приложения
 */
public final class UiTrackingBgDetector {
    private final BgDetectorCallbacks listener;
    /**
     * Set by a background event and cleared by the next reported foreground; isInBackground()
     * returns it.
     */
    private boolean wasBackgrounded;

    public UiTrackingBgDetector(BgDetectorCallbacks listener) {
        this.listener = listener;

        AppLifecycleDispatcher.INSTANCE.addListener(new AppLifecycleDispatcher.Listener() {
            @Override
            public void onAppBackground() {
                // Set before notifying, so isInBackground() already returns true inside
                // onBackground().
                wasBackgrounded = true;
                listener.onBackground();
            }

            @Override
            public void onAppForeground(Activity activity) {
                // Реагируем только на возврат из бэкграунда
                if (!wasBackgrounded) {
                    return;
                }

                // Cleared before notifying, so isInBackground() already returns false inside
                // onForeground().
                wasBackgrounded = false;
                listener.onForeground();
            }
        });
    }

    public final boolean isInBackground() {
        return wasBackgrounded;
    }

    public interface BgDetectorCallbacks {

        void onForeground();

        void onBackground();
    }
}

/*
 * Dialog base class that reports its visibility to the tracker listener. show() posts a visible
 * notification to the main thread, and dismiss() asks the listener to restore the last screen. The
 * dismissed flag, reset by each show(), lets the restore fire at most once per show cycle.
 * fillScreen stamps the chosen event screen, which is NOWHERE_DIALOG unless setEventScreen changes
 * it.
 */
package com.vk.core.ui.v.j.f;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDialog;

import com.vk.core.ui.v.UiTracker;
import com.vk.core.ui.v.UiTrackingScreen;
import com.vk.core.ui.tracker.trackable.UiTracking;
import com.vk.stat.scheme.SchemeStat;

public abstract class UiTrackingDialog extends AppCompatDialog implements UiTracking {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Read each time fillScreen runs, so a change affects only screens filled after it.
     */
    private SchemeStat.EventScreen eventScreen = SchemeStat.EventScreen.NOWHERE_DIALOG;

    private boolean dismissed;

    public UiTrackingDialog(Context context, @StyleRes int theme) {
        super(context, theme);
    }

    public final void setEventScreen(SchemeStat.EventScreen screen) {
        this.eventScreen = screen;
    }

    @Override
    public void fillScreen(UiTrackingScreen screen) {
        screen.setEventScreen(eventScreen);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        reportDismissed();
    }

    @Override
    public void show() {
        super.show();
        // Reset after super.show(), so a re-shown dialog reports its next dismiss again.
        dismissed = false;

        // Posted rather than called directly, so the listener runs in a later main-thread message
        // instead of inside show().
        handler.post(new Runnable() {
            @Override
            public void run() {
                UiTracker.INSTANCE.getListener().onDialogVisibilityChanged(UiTrackingDialog.this, true);
            }
        });
    }

    private void reportDismissed() {
        if (!dismissed) {
            dismissed = true;
            UiTracker.INSTANCE.getListener().restoreLastScreen();
        }
    }
}

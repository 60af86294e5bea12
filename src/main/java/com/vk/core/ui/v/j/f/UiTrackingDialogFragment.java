/*
 * Dialog-fragment counterpart that reports itself to the tracker listener as a forward fragment
 * change whenever one of its show variants runs. It asks the listener to restore the last screen
 * when dismissed. Dismissal arrives through dismiss(), dismissAllowingStateLoss() or onDismiss(),
 * and a single close may pass through more than one of them. The dismissed flag therefore lets
 * only the first report through until the next show.
 */
package com.vk.core.ui.v.j.f;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vk.core.ui.v.UiTracker;
import com.vk.core.ui.v.UiTrackingScreen;
import com.vk.core.ui.tracker.trackable.UiTracking;
import com.vk.stat.scheme.SchemeStat;

public abstract class UiTrackingDialogFragment extends AppCompatDialogFragment implements UiTracking {

    private SchemeStat.EventScreen eventScreen = SchemeStat.EventScreen.NOWHERE_DIALOG;

    /**
     * Starts false and is reset by reportShown, so only the first dismiss path after each show
     * reaches the listener.
     */
    private boolean dismissed;

    public UiTrackingDialogFragment() {
    }

    protected final void setEventScreen(SchemeStat.EventScreen screen) {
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
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        reportDismissed();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        reportShown();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Here the report comes before super.show, so the listener sees the fragment before this
        // overload commits its add transaction.
        reportShown();
        return super.show(transaction, tag);
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        super.showNow(manager, tag);
        reportShown();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also reached when the dialog closes by itself; the dismissed flag drops the repeat when
        // dismiss() already reported.
        reportDismissed();
    }

    private void reportShown() {
        this.dismissed = false;
        // Passes null as the previous fragment and forward = true.
        UiTracker.INSTANCE.getListener().onFragmentChanged(null, this, true);
    }

    private void reportDismissed() {
        if (!dismissed) {
            dismissed = true;
            UiTracker.INSTANCE.getListener().restoreLastScreen();
        }
    }
}

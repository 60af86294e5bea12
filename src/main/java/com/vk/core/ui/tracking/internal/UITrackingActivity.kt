package com.vk.core.ui.tracking.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.vk.core.ui.v.UiTracker
import java.util.WeakHashMap

/**
 * Activity lifecycle callbacks: host activities (of the two given classes) are tracked by their
 * fragments, every other activity by its own screen when it resumes.
 */
class UITrackingActivity(
    application: Application,
    private val notifyManager: UiNotifyManager,
    private val hostClass1: Class<out Activity>,
    private val hostClass2: Class<out Activity>
) : Application.ActivityLifecycleCallbacks {

    /** Each host's back stack size when its last fragment resumed: a fragment resumed on a smaller one is a back move. */
    private val backStackCounts = WeakHashMap<FragmentManager, Int>()

    /**
     * Registered only on host activities' fragment managers.
     */
    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            // Dialog fragments report themselves (UiTrackingDialogFragment).
            if (f !is DialogFragment) {
                val count = fm.backStackEntryCount
                // put returns the previous count, absent (so 0) for the first fragment, which
                // counts as forward. Counts 2 then 1: back; 1 then 1: forward.
                val isForward = count >= (backStackCounts.put(fm, count) ?: 0)
                UiTracker.getActivityListener(f.requireActivity()).onFragmentChanged(null, f, isForward)
            }
        }
    }

    init {
        // Registers itself on construction: a second instance would report everything twice.
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * isInstance, so subclasses of the host classes count as hosts too.
     */
    private fun isHost(activity: Activity) = hostClass1.isInstance(activity) || hostClass2.isInstance(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A host that is no FragmentActivity gets no fragment tracking, and onActivityResumed
        // skips it as well.
        if (isHost(activity) && activity is FragmentActivity) {
            // false: only this manager's fragments, not fragments nested inside them.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        notifyManager.notifyActivityStarted()
    }

    override fun onActivityResumed(activity: Activity) {
        // Hosts report through their fragments; reporting the activity as well would double each
        // change.
        if (!isHost(activity)) {
            UiTracker.getActivityListener(activity).onScreenSet(UiTrackingUtils.INSTANCE.getScreen(activity))
        }
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        notifyManager.notifyActivityStopped()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}

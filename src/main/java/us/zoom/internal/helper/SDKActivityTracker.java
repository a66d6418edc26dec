/*
 * Registers itself for activity lifecycle callbacks and keeps a weak reference to the activity
 * created or resumed last. It drops that reference when the same activity is destroyed. One shared
 * instance is set up by init and read through getTopActivity, which may return null.
 */
package us.zoom.internal.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Knows the app's top activity: the one created or resumed last and not yet destroyed. */
public class SDKActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final SDKActivityTracker instance = new SDKActivityTracker();
    /**
     * Weak, so tracking never keeps an activity alive; get returns null once the activity has been
     * collected.
     */
    private WeakReference<Activity> topActivity;

    public static SDKActivityTracker getInstance() {
        return instance;
    }

    public void init(Application application) {
        topActivity = null;
        // Unregistering first means a repeated init does not register twice and so does not get
        // each callback twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getTopActivity() {
        return topActivity != null ? topActivity.get() : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the field. For example, A resumed, then B created, then
        // A destroyed still leaves B. After B itself is destroyed, nothing is tracked until
        // another activity is created or resumed.
        if (getTopActivity() == activity) {
            topActivity = null;
        }
    }
}

/*
 * Turns Activity start and stop callbacks into app-level foreground and background signals. One
 * shared instance counts the activities that have started and not yet stopped, and notifies every
 * registered ActivityStateListener when that count leaves zero or returns to it. Listeners are
 * added through the static addListener, which creates the instance on first use.
 */
package cn.jalvonex.afclick;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;

/**
 * 监听 Activity 生命周期
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private volatile static ActivityLifecycleTracker instance;
    /**
     * Number of activities started and not yet stopped; crossing zero is what decides a foreground
     * or background transition.
     */
    private int startedCount = 0;

    /**
     * A HashSet, so a listener added twice is still notified only once per transition.
     */
    private HashSet<ActivityStateListener> listeners;

    private void initListeners() {
        listeners = new HashSet<>();
    }

    public static ActivityLifecycleTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleTracker.class) {
                if (instance == null) {

                    // The listener set is created before the instance is published through the
                    // volatile field, so no caller of addListener can see a null set.
                    ActivityLifecycleTracker created = new ActivityLifecycleTracker();
                    created.initListeners();
                    instance = created;
                }
            }
        }
        return instance;
    }

    public static void addListener(ActivityStateListener listener) {
        getInstance().listeners.add(listener);
    }

    private void notifyForeground(Activity activity) {
        for (ActivityStateListener listener : listeners) {
            listener.onAppForeground(activity);
        }
    }

    private void notifyBackground(Activity activity) {
        for (ActivityStateListener listener : listeners) {
            listener.onAppBackground(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A starts (0, so foreground, then 1), B starts (2), A stops (1), B stops (0, so
        // background); moving between activities never fires either signal.
        if (startedCount <= 0) {
            notifyForeground(activity);
        }
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;

        if (startedCount <= 0) {
            notifyBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {


    }


    public interface ActivityStateListener {
        void onAppBackground(Activity activity);

        void onAppForeground(Activity activity);
    }
}

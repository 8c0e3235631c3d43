package cn.zentetec.woolapp.system;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the app comes to the foreground (its first activity is started while none
 * was) and when it goes to the background (its last started activity is stopped). WoolApplication
 * registers it as the process starts.
 */
public class AppActivityTracker {

    public interface ActivityStateListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }

    private static final List<ActivityStateListener> listeners = new ArrayList<>();
    private static int startedCount = 0;

    private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            if (startedCount++ == 0) {
                for (ActivityStateListener listener : new ArrayList<>(listeners)) {
                    listener.onForeground(activity);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedCount > 0 && --startedCount == 0) {
                for (ActivityStateListener listener : new ArrayList<>(listeners)) {
                    listener.onBackground(activity);
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /** Called once by the app object as the process starts: no activity is started or waited for yet. */
    public static void register(Application app) {
        startedCount = 0;
        listeners.clear();
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    public static boolean isForeground() {
        return startedCount > 0;
    }

    public static void addListener(ActivityStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A null or unknown listener is ignored.
     */
    public static void removeListener(ActivityStateListener listener) {
        listeners.remove(listener);
    }
}

/*
 * Keeps soft references to open activities so they can all be finished at once. push and remove
 * are paired over each activity's life, and finishAll finishes any activity still reachable and
 * then empties the map.
 */
package cn.zentetec.woolapp.Manager;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ActivityStack {
    private static ActivityStack instance; // 单例实例
    /**
     * Keyed by Activity.toString(), so the same instance pushed twice takes one entry; finishAll
     * skips entries the garbage collector has already cleared.
     */
    private final HashMap<String, SoftReference<Activity>> activities;

    private ActivityStack(Context appcx) {
        activities = new HashMap<>();
    }

    public static ActivityStack getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityStack(context);
        }
        return instance;
    }

    public final void finishAll() {
        for (Map.Entry<String, SoftReference<Activity>> entry : activities.entrySet()) {
            Activity activity = entry.getValue().get();
            if (activity != null) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public final void push(Activity activity) {
        activities.put(activity.toString(),
                new SoftReference<>(activity));
    }

    public final void remove(Activity activity) {
        activities.remove(activity.toString());
    }

}

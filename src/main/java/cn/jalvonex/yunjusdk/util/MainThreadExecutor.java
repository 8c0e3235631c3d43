/*
 * Runs tasks on the main thread's looper when called from any thread.
 */
package cn.jalvonex.yunjusdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class MainThreadExecutor {

    private static final MainThreadExecutor instance = new MainThreadExecutor();

    public static MainThreadExecutor getInstance() {
        return instance;
    }

    public void post(final Task task) {
        // Each call makes a new Handler on the main looper. The task is queued and runs later,
        // even when post is called from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }

    public interface Task {
        void run();
    }
}

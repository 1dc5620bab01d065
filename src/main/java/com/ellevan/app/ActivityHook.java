/*
 * Keeps a static count of resumed activities. onResume raises the count and calls every registered
 * callback; onPause lowers it. isInForeground reports whether the count is above zero, so each
 * onResume must be paired with one onPause.
 */
package com.ellevan.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the app's resumed activities (StatsFragmentActivity reports them) and tells its callbacks
 * of each resume.
 */
public class ActivityHook {

    public static class ActivityHookCallback {
        public void onActivityResumed() {
        }
    }

    /**
     * The copy-on-write list lets callbacks be added while onResume is looping over them.
     */
    private static final List<ActivityHookCallback> callbacks = new CopyOnWriteArrayList<ActivityHookCallback>();
    private static volatile int resumed;

    public static void addCallback(ActivityHookCallback callback) {
        callbacks.add(callback);
    }

    public static boolean isInForeground() {
        return resumed > 0;
    }

    public static void onResume() {
        resumed++;
        for (ActivityHookCallback callback : callbacks) {
            callback.onActivityResumed();
        }
    }

    public static void onPause() {
        resumed--;
    }
}

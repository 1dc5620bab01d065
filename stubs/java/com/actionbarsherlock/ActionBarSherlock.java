// Stand-in for ActionBarSherlock's ActionBarSherlock (the served 4.4.0 cannot run beside support-v4 23): hands on
// to the platform action bar of the activity.
package com.actionbarsherlock;

import android.app.Activity;

import com.actionbarsherlock.app.ActionBar;

public class ActionBarSherlock {
    private final Activity activity;

    public ActionBarSherlock(Activity activity) {
        this.activity = activity;
    }

    /** The action bar, or null when the activity has none. */
    public ActionBar getActionBar() {
        android.app.ActionBar bar = activity.getActionBar();
        return bar != null ? new ActionBar(bar) : null;
    }
}

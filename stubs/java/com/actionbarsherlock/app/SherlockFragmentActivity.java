// Stand-in for ActionBarSherlock's SherlockFragmentActivity (the served 4.4.0 cannot run beside support-v4 23): a
// support-v4 FragmentActivity whose action bar is the platform one.
package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.ActionBarSherlock;

public class SherlockFragmentActivity extends FragmentActivity {
    private ActionBarSherlock sherlock;

    public ActionBarSherlock getSherlock() {
        if (sherlock == null) {
            sherlock = new ActionBarSherlock(this);
        }
        return sherlock;
    }
}

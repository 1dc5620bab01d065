/*
 * Base activity whose lifecycle overrides call super first and then do the reporting; a subclass
 * that overrides these methods must call super to keep the reporting.
 */
package com.ellevan.stats;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ellevan.app.ActivityHook;
import com.ellevan.model.ActivityInfo;
import com.ellevan.network.OctoryClient;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

/**
 * The activity twin of BaseFragment: reports start, stop and resume to OctoryClient, sends an
 * analytics screen view named after the concrete subclass, and tells ActivityHook of resume and
 * pause.
 */
public class StatsFragmentActivity extends FragmentActivity {
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate, which always runs before onResume uses it.
        tracker = EasyTracker.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getInstance's result is discarded; the logging is done by the static logObject.
        OctoryClient.getInstance(this);
        OctoryClient.logObject(new ActivityInfo(this, ActivityInfo.START));
    }

    @Override
    protected void onStop() {
        super.onStop();
        OctoryClient.getInstance(this);
        OctoryClient.logObject(new ActivityInfo(this, ActivityInfo.STOP));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHook.onResume();
        // Sets the screen-name field on the tracker so that the app view sent next carries the
        // subclass's simple name.
        tracker.set("&cd", getClass().getSimpleName());
        tracker.send(MapBuilder.createAppView().build());
        OctoryClient.getInstance(this);
        OctoryClient.logObject(new ActivityInfo(this, ActivityInfo.RESUME));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityHook.onPause();
    }
}

// Stand-in for ActionBarSherlock's ActionBar (the served 4.4.0 cannot run beside support-v4 23): hands on to the
// platform android.app.ActionBar.
package com.actionbarsherlock.app;

import android.widget.SpinnerAdapter;

@SuppressWarnings("deprecation")
public class ActionBar {
    public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;
    public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;

    public interface OnNavigationListener {
        boolean a(int itemPosition);
    }

    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public int c() {
        return bar.getSelectedNavigationIndex();
    }

    public void d(int mode) {
        bar.setNavigationMode(mode);
    }

    public void a(SpinnerAdapter adapter, final OnNavigationListener listener) {
        bar.setListNavigationCallbacks(adapter, new android.app.ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                return listener.a(itemPosition);
            }
        });
    }

    public void a(String title) {
        bar.setTitle(title);
    }

    public void b(String subtitle) {
        bar.setSubtitle(subtitle);
    }

    public void setSelectedNavigationItem(int position) {
        bar.setSelectedNavigationItem(position);
    }

    /** setSelectedNavigationItem, as the navigation listener of GalleryActionBar calls it. */
    public void b(int position) {
        setSelectedNavigationItem(position);
    }
}

// Stand-in for ActionBarSherlock's ActionBar (the served 4.4.0 cannot run beside support-v4 23): hands on to the
// platform android.app.ActionBar.
package com.actionbarsherlock.app;

import android.widget.SpinnerAdapter;

@SuppressWarnings("deprecation")
public class ActionBar {
    public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;
    public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;

    /**
     * This interface takes only the position, and the item id is dropped when the call is passed
     * on; ActionBarSherlock's listener also receives the item id.
     */
    public interface OnNavigationListener {
        boolean onNavigationItemSelected(int itemPosition);
    }

    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public int getSelectedNavigationIndex() {
        return bar.getSelectedNavigationIndex();
    }

    public void setNavigationMode(int mode) {
        bar.setNavigationMode(mode);
    }

    public void setListNavigationCallbacks(SpinnerAdapter adapter, final OnNavigationListener listener) {
        bar.setListNavigationCallbacks(adapter, new android.app.ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                return listener.onNavigationItemSelected(itemPosition);
            }
        });
    }

    public void setTitle(String title) {
        bar.setTitle(title);
    }

    public void setSubtitle(String subtitle) {
        bar.setSubtitle(subtitle);
    }

    public void setSelectedNavigationItem(int position) {
        bar.setSelectedNavigationItem(position);
    }
}

// Stand-in for ActionBarSherlock's MenuItem (the served 4.4.0 cannot run beside support-v4 23): hands on to the
// platform android.view.MenuItem.
package com.actionbarsherlock.view;

import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.View;

public class MenuItem {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final android.view.MenuItem item;

    public MenuItem(android.view.MenuItem item) {
        this.item = item;
    }

    public MenuItem setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        item.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                return listener.onMenuItemClick(MenuItem.this);
            }
        });
        return this;
    }

    public View getActionView() {
        return item.getActionView();
    }

    /**
     * Gives the platform's android.view.ActionProvider, whereas ActionBarSherlock's MenuItem gives
     * its own com.actionbarsherlock.view.ActionProvider type.
     */
    public ActionProvider getActionProvider() {
        return item.getActionProvider();
    }

    public boolean collapseActionView() {
        return item.collapseActionView();
    }

    public int getItemId() {
        return item.getItemId();
    }

    public Drawable getIcon() {
        return item.getIcon();
    }

    public MenuItem setIcon(Drawable icon) {
        item.setIcon(icon);
        return this;
    }

    public MenuItem setIcon(int iconRes) {
        item.setIcon(iconRes);
        return this;
    }
}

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

    public MenuItem a(final OnMenuItemClickListener listener) {
        item.setOnMenuItemClickListener(new android.view.MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem menuItem) {
                return listener.onMenuItemClick(MenuItem.this);
            }
        });
        return this;
    }

    public View h() {
        return item.getActionView();
    }

    public ActionProvider i() {
        return item.getActionProvider();
    }

    public boolean k() {
        return item.collapseActionView();
    }

    public int c() {
        return item.getItemId();
    }

    public Drawable b() {
        return item.getIcon();
    }

    public MenuItem a(Drawable icon) {
        item.setIcon(icon);
        return this;
    }

    public MenuItem a(int iconRes) {
        item.setIcon(iconRes);
        return this;
    }
}

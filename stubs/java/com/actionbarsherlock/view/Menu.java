// Stand-in for ActionBarSherlock's Menu (the served 4.4.0 cannot run beside support-v4 23): hands on to the
// platform android.view.Menu.
package com.actionbarsherlock.view;

public class Menu {
    private final android.view.Menu menu;

    public Menu(android.view.Menu menu) {
        this.menu = menu;
    }

    /** The item with this id, or null. */
    public MenuItem findItem(int id) {
        android.view.MenuItem item = menu.findItem(id);
        return item != null ? new MenuItem(item) : null;
    }
}

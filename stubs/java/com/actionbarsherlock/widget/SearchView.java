// Stand-in for ActionBarSherlock's SearchView (the served 4.4.0 cannot run beside support-v4 23): the platform
// android.widget.SearchView.
package com.actionbarsherlock.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {
    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {
    }

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for ActionBarSherlock's ShareActionProvider (the served 4.4.0 cannot run beside support-v4 23): the
// platform android.widget.ShareActionProvider.
package com.actionbarsherlock.widget;

import android.content.Context;

public class ShareActionProvider extends android.widget.ShareActionProvider {
    public ShareActionProvider(Context context) {
        super(context);
    }
}

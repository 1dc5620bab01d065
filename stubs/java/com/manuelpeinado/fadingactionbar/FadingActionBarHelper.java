// Stand-in for FadingActionBar 3.x's FadingActionBarHelper (not served), on the platform action bar.
package com.manuelpeinado.fadingactionbar;

import android.app.ActionBar;
import android.app.Activity;

public class FadingActionBarHelper extends FadingActionBarHelperBase {
    private ActionBar actionBar;

    /** Puts the fading background on the activity's action bar, starting transparent. */
    public void initActionBar(Activity activity) {
        actionBar = activity.getActionBar();
        actionBarBackgroundDrawable = activity.getResources().getDrawable(actionBarBackgroundResId);
        actionBarBackgroundDrawable.setAlpha(0);
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(actionBarBackgroundDrawable);
        }
    }

    @Override
    protected int actionBarHeight() {
        return actionBar != null ? actionBar.getHeight() : 0;
    }
}

// Stand-in for FadingActionBar 3.x's Utils (not served).
package com.manuelpeinado.fadingactionbar;

import android.content.Context;

public class Utils {
    /** The display height in pixels. */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

// Stand-in for FadingActionBar 3.x's FadingActionBarHelperBase$1 (not served): the layout listener that takes the
// header container's real height once it is laid out.
package com.manuelpeinado.fadingactionbar;

import android.view.ViewTreeObserver;

public class FadingActionBarHelperBase$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    private final FadingActionBarHelperBase helper;

    public FadingActionBarHelperBase$1(FadingActionBarHelperBase helper) {
        this.helper = helper;
    }

    @Override
    public void onGlobalLayout() {
        helper.a(helper.a.getHeight());
    }
}

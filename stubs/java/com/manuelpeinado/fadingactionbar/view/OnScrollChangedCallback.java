// Stand-in for FadingActionBar 3.x's OnScrollChangedCallback (not served).
package com.manuelpeinado.fadingactionbar.view;

public interface OnScrollChangedCallback {
    void onScrollChanged(int l, int t);
}

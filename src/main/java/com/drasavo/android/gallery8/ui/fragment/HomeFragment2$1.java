package com.drasavo.android.gallery8.ui.fragment;

import android.os.Message;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.drasavo.android.gallery8.app.HomeActivity;

class HomeFragment2$1 implements SlidingUpPanelLayout.PanelSlideListener {
    /**
     * Slide offset 0..1 is scaled to an alpha of 0..255 and sent as message 1, e.g. 0.5 gives 128.
     */
    @Override
    public final void onPanelSlide(final View panel, final float slideOffset) {
        final HomeActivity homeActivity = (HomeActivity) fragment.activity;
        int offset = Math.round(255 * slideOffset);
        homeActivity.uiHandler.sendMessage(Message.obtain(
                homeActivity.uiHandler, 1, offset, 0, null));
    }

    @Override
    public final void onPanelExpanded(View panel) {
        ((HomeActivity) fragment.activity).translucentActionBar = false;
    }

    @Override
    public final void onPanelCollapsed(View panel) {
        ((HomeActivity) fragment.activity).translucentActionBar = true;
    }

    @Override
    public final void onPanelAnchored(View panel) {

    }

    @Override
    public final void onPanelHidden(View panel) {

    }
    /*package*/ final HomeFragment2 fragment;

    /*package*/ HomeFragment2$1(HomeFragment2 fragment) {
        this.fragment = fragment;
    }
}

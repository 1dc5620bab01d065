package com.drasavo.android.gallery8.ui.fragment;

import android.view.View;

/*package*/ class HomeFragment2$5$1 implements Runnable {
    final HomeFragment2$5 listener;

    /*package*/ HomeFragment2$5$1(HomeFragment2$5 listener) {
        this.listener = listener;
    }

    /**
     * Drops the hardware layer once the animation has ended.
     */
    public void run() {
        listener.view.setLayerType(View.LAYER_TYPE_NONE, null);
    }
}

package com.drasavo.android.gallery8.ui.fragment;

import android.view.View;

class HomeFragment2$4 implements Runnable {
    final HomeFragment2 fragment;
    final View view;

    HomeFragment2$4(HomeFragment2 fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * Turns on a hardware layer while the fragment animation runs.
     */
    public void run() {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
}

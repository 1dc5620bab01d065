package com.drasavo.android.gallery8.ui.fragment;

import com.drasavo.android.gallery8.app.ViewPagerLifecycle;

/*package*/ class HomeFragment2$MyPagerAdapter$2 implements Runnable {
    final HomeFragment2.MyPagerAdapter adapter;
    final ViewPagerLifecycle lifecycle;

    HomeFragment2$MyPagerAdapter$2(HomeFragment2.MyPagerAdapter adapter, ViewPagerLifecycle lifecycle) {
        this.adapter = adapter;
        this.lifecycle = lifecycle;
    }

    /**
     * Runs after the hide runnable posted just before it, since both share the main-thread
     * handler.
     */
    public void run() {
        if (lifecycle != null) lifecycle.onPageShown();
    }
}

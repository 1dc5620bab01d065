package com.drasavo.android.gallery8.ui.fragment;

import com.drasavo.android.gallery8.app.ViewPagerLifecycle;

/*package*/ class HomeFragment2$MyPagerAdapter$1 implements Runnable {
    final HomeFragment2.MyPagerAdapter adapter;
    final ViewPagerLifecycle lifecycle;

    HomeFragment2$MyPagerAdapter$1(
                HomeFragment2.MyPagerAdapter adapter,
                ViewPagerLifecycle lifecycle) {
        this.adapter = adapter;
        this.lifecycle = lifecycle;
    }

    /**
     * Null on the first selection, when no page was shown before.
     */
    public void run() {
        if (lifecycle != null) lifecycle.onPageHidden();
    }
}

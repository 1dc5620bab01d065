package com.drasavo.android.gallery8.ui.fragment;

import android.view.View;
import android.view.animation.Animation;

import com.drasavo.android.gallery8.app.SimpleAnimationListener;

class HomeFragment2$5 extends SimpleAnimationListener {
    final HomeFragment2 fragment;
    final View view;

    HomeFragment2$5(HomeFragment2 fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    /**
     * Posted so the layer change runs after this callback returns, not inside it.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        view.post(new HomeFragment2$5$1(this));
    }
}

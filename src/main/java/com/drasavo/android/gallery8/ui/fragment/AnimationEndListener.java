/*
 * When a fragment animation ends, posts a DisableLayerRunnable to the view's message queue, which
 * sets the view's layer type back to none.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.view.View;
import android.view.animation.Animation;

import com.drasavo.android.gallery8.app.SimpleAnimationListener;

class AnimationEndListener extends SimpleAnimationListener {

	final BaseFragment fragment;
	final View view;

	AnimationEndListener(BaseFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.post(new DisableLayerRunnable(this));
	}
}

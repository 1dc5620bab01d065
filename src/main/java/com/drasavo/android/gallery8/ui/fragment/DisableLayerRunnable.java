/*
 * Reads the view from the AnimationEndListener that posted it and sets its layer type back to
 * none, undoing EnableLayerRunnable.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

class DisableLayerRunnable implements Runnable {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void run() {
		listener.view.setLayerType(View.LAYER_TYPE_NONE, null);
	}

	final AnimationEndListener listener;

	DisableLayerRunnable(AnimationEndListener listener) {
		this.listener = listener;
	}
}

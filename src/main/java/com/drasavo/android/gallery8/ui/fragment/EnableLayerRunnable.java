/*
 * Posted by ListPolaroidCardFragment.onCreateAnimation when a transition animation exists; it puts
 * the fragment's view on a hardware layer, which AnimationEndListener later removes.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

class EnableLayerRunnable implements Runnable {

	final BaseFragment fragment;
	final View view;

	EnableLayerRunnable(BaseFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void run() {
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

}

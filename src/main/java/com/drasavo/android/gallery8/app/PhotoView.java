/*
 * Full-screen photo activity whose action bar overlays the content, with a PhotoViewFragment
 * filling the layout. Back first collapses the fragment's sliding panel when it is expanded or
 * anchored and leaves the activity only when it is not.
 */
package com.drasavo.android.gallery8.app;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.drasavo.android.gallery8.R;

public class PhotoView extends FragmentActivity {

	PhotoViewFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
		}
		View view = getWindow().getDecorView();
		// The platform's action bar overlay view is looked up by resource name; if none is found
		// the step is skipped. setWillNotDraw(true) tells it that it draws nothing of its own.
		ViewGroup viewGroup = (ViewGroup) view.findViewById(view.getContext().getResources().getIdentifier("android:id/action_bar_overlay_layout", null, null));
		if (viewGroup != null) {
			viewGroup.setWillNotDraw(true);
		}

		setContentView(R.layout.photo_view);

		fragment = new PhotoViewFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.photo_view_fragment, fragment);
		fragmentTransaction.commit();

	}

	@Override
	public void onBackPressed() {
		// an open sliding panel is closed first instead of leaving the activity
		// fragment is always set in onCreate, but slidingPanel may still be null here.
		if (fragment.slidingPanel != null && (fragment.slidingPanel.isPanelExpanded() || fragment.slidingPanel.isPanelAnchored())) {
			fragment.slidingPanel.collapsePanel();
		} else {
			super.onBackPressed();
		}

	}

}

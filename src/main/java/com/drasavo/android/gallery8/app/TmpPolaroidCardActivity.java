package com.drasavo.android.gallery8.app;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;

import com.sromku.simple.fb.SimpleFacebook;
import com.ellevan.stats.StatsFragmentActivity;
import com.drasavo.android.gallery8.data.GalleryCompatible;
import com.drasavo.android.gallery8.ui.fragment.TmpPolaroidCardFragment;

/**
 * Shows the cards given as "cards" (long[] ids) or the post given as "post_id"; the fragment reads
 * both from this activity's intent.
 */
public class TmpPolaroidCardActivity extends StatsFragmentActivity {

	private SimpleFacebook facebook;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
			actionBar.setHomeButtonEnabled(true);
		}
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new TmpPolaroidCardFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While GalleryCompatible.cacheTag is non-null, this screen closes itself whenever it
		// resumes.
		if (GalleryCompatible.cacheTag != null) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (facebook == null) {
			facebook = SimpleFacebook.getInstance(this);
		}
		SimpleFacebook.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}

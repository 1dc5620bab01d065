/*
 * Settings screen that puts a GallerySettingsFragment into its layout and gives it a home button
 * that closes the activity. It closes itself on resume when GalleryCompatible.cacheTag is set,
 * keeps a Facebook helper fetched on each resume, and passes activity results to that helper.
 * Every SharedPreferences lookup made through this activity is served by Settings.
 */
package com.drasavo.android.gallery8.app;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.activeandroid.app.Settings;
import com.sromku.simple.fb.SimpleFacebook;
import com.ellevan.stats.StatsFragmentActivity;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.data.GalleryCompatible;
import com.drasavo.android.gallery8.ui.fragment.GallerySettingsFragment;

public class GallerySettingsActivity extends StatsFragmentActivity {

	private SimpleFacebook facebook;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_settings);
		// The action bar title and up button are set only from API level 14.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setTitle(R.string.settings);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
				actionBar.setHomeButtonEnabled(true);
			}
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Replace ensures one settings fragment occupies the frame.
		fragmentTransaction.replace(R.id.gallery_settings, new GallerySettingsFragment());
		fragmentTransaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cacheTag check runs before the Facebook helper is fetched, so a finishing activity
		// still fetches it.
		if (GalleryCompatible.cacheTag != null) {
			finish();
		}
		facebook = SimpleFacebook.getInstance(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SimpleFacebook.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		// Name and mode are ignored, and each call returns a new Settings object, so preference
		// reads and writes made through this activity, including those of the settings fragment,
		// go there instead of to a named preference file.
		return new Settings();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
}

/*
 * Hosts the media editing layout and makes sure its intent carries a "cards" array of ids before
 * the layout is inflated. It also plays custom transition animations on newer platforms, closes
 * itself on resume when GalleryCompatible.cacheTag is set, logs back presses to two analytics
 * clients, and passes activity results to the Facebook helper.
 */
package com.drasavo.android.gallery8.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.sromku.simple.fb.SimpleFacebook;
import com.ellevan.model.EventInfo;
import com.ellevan.network.OctoryClient;
import com.ellevan.stats.StatsFragmentActivity;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.data.GalleryCompatible;

public class EditMediaActivity extends StatsFragmentActivity {

	private SimpleFacebook facebook;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		final Intent intent = getIntent();
		final long[] cards = intent.getLongArrayExtra("cards");
		final long mediaId = intent.getLongExtra("media_id", -1);
		// A single media id is turned into a one-element array: media_id 42 with no cards gives
		// cards {42}. setIntent stores the change so later getIntent calls see it; -1 means no id
		// was passed.
		if (cards == null && mediaId != -1) {
			final long[] cardArray = { mediaId };
			intent.putExtra("cards", cardArray);
			setIntent(intent);
		}

		// The custom animations are used only above API level 10.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		}
		setContentView(R.layout.edit_media_fragment);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (GalleryCompatible.cacheTag != null) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		OctoryClient.getInstance(context);
		// The same back-press event goes to OctoryClient and to EasyTracker before the default
		// back handling runs.
		EventInfo eventinfo = new EventInfo(this, "ui_action", "button_press", "edit_media_back_press");
		OctoryClient.logObject(eventinfo);

		EasyTracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.send(MapBuilder.createEvent("ui_action", "button_press", "edit_media_back_press", null).build());

		super.onBackPressed();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A NullPointerException from the Facebook helper is caught and printed, so
		// super.onActivityResult still runs.
		try {
			if (facebook == null) {
				facebook = SimpleFacebook.getInstance(this);
			}
			SimpleFacebook.onActivityResult(requestCode, resultCode, data);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

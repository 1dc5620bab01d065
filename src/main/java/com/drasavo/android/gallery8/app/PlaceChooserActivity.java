package com.drasavo.android.gallery8.app;

import android.content.Context;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.EventInfo;
import com.ellevan.network.OctoryClient;
import com.ellevan.stats.StatsFragmentActivity;
import com.drasavo.android.gallery8.R;

public class PlaceChooserActivity extends StatsFragmentActivity
{

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;

		// Passes the application context, not the activity, when getting the PlaceNameProvider
		// instance.
		PlaceNameProvider.getInstance(this.getApplicationContext());

		setContentView(R.layout.activity_place_chooser);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The back press is logged to OctoryClient and EasyTracker before leaving; unlike the edit
		// screen, the event has no label.
		OctoryClient.getInstance(context);
		EventInfo eventinfo = new EventInfo(this, "ui_action", "back_press");
		OctoryClient.logObject(eventinfo);

		EasyTracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.send(MapBuilder.createEvent("ui_action", "back_press", null, null).build());

		super.onBackPressed();

	}

}

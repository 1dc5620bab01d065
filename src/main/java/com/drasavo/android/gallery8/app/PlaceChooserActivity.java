/*
 * Lets the user pick a place from a suggestions content provider. The query uri carries the
 * latitude and longitude extras, each 0 when missing, and the typed text is passed as the single
 * selection argument. Each text change re-queries and swaps the list's cursor. A tap returns the
 * row's id and provider as the result and closes the activity; back logs an event to two analytics
 * clients first.
 */
package com.drasavo.android.gallery8.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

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
	private Uri suggestionsUri;
	private SimpleCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;

		PlaceNameProvider.getInstance(this.getApplicationContext());

		setContentView(R.layout.activity_place_chooser);

		// The chooser lists the suggestions provider's places for the given location and the typed
		// text; a tap returns the place as ShareActivity reads it.
		suggestionsUri = Uri.parse("content://com.ellevan.provider.PlaceSuggestionsProvider8/" + SearchManager.SUGGEST_URI_PATH_QUERY).buildUpon()
				.appendQueryParameter("latitude", String.valueOf(getIntent().getDoubleExtra("latitude", 0)))
				.appendQueryParameter("longitude", String.valueOf(getIntent().getDoubleExtra("longitude", 0))).build();
		// The place chooser views are added inside the content view next to the activity layout,
		// so the list and query field are found only after this call.
		getLayoutInflater().inflate(R.layout.place_chooser, (ViewGroup) findViewById(android.R.id.content));
		// The adapter starts with no cursor; each row shows the suggestion's first text column in
		// text1.
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
				new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1});
		ListView places = (ListView) findViewById(R.id.places);
		places.setAdapter(adapter);
		places.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id passed in is the row's _id column, which a cursor adapter needs; the
				// provider column must exist in the suggestions cursor.
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				Intent data = new Intent();
				data.putExtra("place_id", id);
				data.putExtra("place_provider", cursor.getString(cursor.getColumnIndex("provider")));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		EditText query = (EditText) findViewById(R.id.query);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit queries with the whole current text: typing "ca" after "c" issues a
				// query for "ca".
				showPlaces(s.toString());
			}
		});
		// The empty query fills the list before anything is typed.
		showPlaces("");
	}

	private void showPlaces(String text)
	{
		// changeCursor closes the previous cursor as it swaps in the new one.
		adapter.changeCursor(getContentResolver().query(suggestionsUri, null, null, new String[]{text}, null));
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
		// The event is logged to OctoryClient and EasyTracker before the default back handling
		// closes the activity.
		OctoryClient.getInstance(context);
		EventInfo eventinfo = new EventInfo(this, "ui_action", "back_press");
		OctoryClient.logObject(eventinfo);

		EasyTracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.send(MapBuilder.createEvent("ui_action", "back_press", null, null).build());

		super.onBackPressed();

	}

}

/*
 * Shows one stored item on a map. The item id from the extras selects a single CardModel row from
 * the local database. Its first location name, or a fixed string, becomes the action bar title.
 * When the row has both a location and a content uri, a one-point PhotoMapFragment fills the map
 * frame. Resuming while offline shows a toast, and the home button closes the page.
 */
package com.drasavo.android.gallery8.app;

import android.app.ActionBar;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.ellevan.model.CardModel;
import com.ellevan.network.NetworkState;
import com.ellevan.util.SqlectionBuilder;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.ui.fragment.PhotoMapFragment;

import java.util.ArrayList;
import java.util.List;

public class ItemMapPage extends FragmentActivity {

	private long itemId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_map);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing ItemId key reads as 0.
			this.itemId = bundle.getLong("ItemId");
		}

		// Ids of 0 or less, including a missing one, load nothing, so the page stays empty.
		if (itemId > 0) {
			SqlectionBuilder builder = SqlectionBuilder.equalTo("Id", itemId);
			// The builder gives a selection string and its arguments for Id equal to itemId;
			// executeSingle returns the first matching row or null.
			CardModel itemCardModel = new Select().from(CardModel.class).where(builder.selection, builder.args).executeSingle();
			if (itemCardModel != null) {
				String contentUri = itemCardModel.getContentUri().toString();
				Location contentLocation = itemCardModel.getLocation();

				ActionBar actionBar = getActionBar();
				if (actionBar != null) {
					// The first entry of the item's location names becomes the title; an empty
					// list falls back to the photo_map string.
					List<String> locations = itemCardModel.getLocations();
					if (!locations.isEmpty()) {
						actionBar.setTitle(locations.get(0));
					} else {
						actionBar.setTitle(R.string.photo_map);
					}
					actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
					actionBar.setHomeButtonEnabled(true);
				}

				// Without a location or uri the title is still set, but no map is shown.
				if (contentLocation != null && contentUri != null) {
					ArrayList<Location> locations = new ArrayList<Location>();
					locations.add(contentLocation);
					Uri uri = Uri.parse(contentUri);
					ArrayList<Uri> uris = new ArrayList<Uri>();
					uris.add(uri);

					// Same arguments as the single-point branch in CardlistMapActivity.
					PhotoMapFragment fragment = new PhotoMapFragment(locations, uris, 2, 1, false, 1);

					// The fragment is attached only if the layout has the map frame, which is made
					// visible first.
					FrameLayout itemMapView = (FrameLayout) findViewById(R.id.fragment_item_map);
					if (itemMapView != null) {
						itemMapView.setVisibility(View.VISIBLE);
						FragmentManager fragmentManager = getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.fragment_item_map, fragment);
						fragmentTransaction.commit();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!NetworkState.isConnected()) {
			Toast.makeText(ItemMapPage.this, R.string.please_check_your_network_status, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returning true lets the menu show even though nothing is added here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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

/*
 * Shows a map of photo points, built from parallel lists of Locations and content Uris. The lists
 * come from intent extras, or, when a post id is given, from the fetched post: from its sub posts
 * when it has any, otherwise from its own single location and uri. Each path ends in showMap,
 * which puts a PhotoMapFragment into the map frame. With a post id, the map appears only once the
 * fetch callbacks return.
 */
package com.drasavo.android.gallery8.app;

import android.app.ActionBar;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.parse.ParseException;
import com.ellevan.model.CardModel;
import com.ellevan.network.NetworkState;
import com.ellevan.network.ParseUtil;
import com.ellevan.parseutil.FindCallback;
import com.ellevan.parseutil.GetCallback;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.ui.fragment.PhotoMapFragment;

import java.util.ArrayList;
import java.util.List;

public class CardlistMapActivity extends FragmentActivity {

	private String postId;

	private String title;

	ArrayList<Uri> uris;

	ArrayList<Location> locations;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_cardlist);

		// The extras carry the two lists, the action bar title and the post id; with no extras all
		// four stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			locations = bundle.getParcelableArrayList("map_location");
			uris = bundle.getParcelableArrayList("map_uri");
			title = bundle.getString("map_title");
			postId = bundle.getString("post_id");
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
			actionBar.setHomeButtonEnabled(true);
		}

		// Without a post id the map is shown only when both lists are present and non-empty;
		// otherwise the screen keeps no map.
		if (postId == null) {
			if (locations != null && uris != null && !locations.isEmpty() && !uris.isEmpty()) {
				showMap();
			}
		} else {
			ParseUtil.fetchPost(postId, new GetCallback() {

				@Override
				public final void onGetResult(final Object object, ParseException e) {
					CardModel fetchedPost = (CardModel) object;
					// A failed fetch gives no post, and then nothing is attached.
					if (fetchedPost == null) return;
					// When posts is set, the sub posts supply the points; otherwise the post's own
					// single location and uri form a one-point map.
					if (fetchedPost.posts != null) {
						ParseUtil.loadSubPosts(fetchedPost.post, new FindCallback<CardModel>() {

							@Override
							public final void onFindResult(List<CardModel> subPosts, ParseException e) {
								// A failed lookup or no sub posts: no points, nothing is attached.
								if (subPosts == null || subPosts.isEmpty()) return;
								for (@SuppressWarnings("unused")
								CardModel cardModel : subPosts) {
									locations = new ArrayList<Location>();
									uris = new ArrayList<Uri>();
									// Sub posts without a location are skipped, and their uri with
									// them, so locations and uris keep the same length and index
									// order.
									for (CardModel subPost : subPosts) {
										Location contentLocation = subPost.getLocation();
										String contentUri = subPost.getContentUri().toString();
										if (contentLocation != null && contentUri != null) {
											locations.add(contentLocation);
											uris.add(Uri.parse(contentUri));
										}
									}
								}
								// If no sub post had a location the lists are empty, and showMap
								// takes its single-point branch.
								showMap();
							}
						});
					} else {
						// The post's own location and uri become a one-point map.
						locations = new ArrayList<Location>();
						uris = new ArrayList<Uri>();
						locations.add(fetchedPost.getLocation());
						uris.add(Uri.parse(fetchedPost.getContentUri().toString()));
						showMap();
					}
				}
			});
		}

	}

	/**
	 * The branch depends only on the number of locations: three points, for example, give the
	 * fragment true and 2 as its last arguments, while one or zero give false and 1. The other
	 * arguments are the same in both branches.
	 */
	final void showMap() {
		PhotoMapFragment fragment = null;
		if (locations.size() > 1) {
			fragment = new PhotoMapFragment(locations, uris, 2, 1, true, 2);
		} else {
			fragment = new PhotoMapFragment(locations, uris, 2, 1, false, 1);
		}
		// The fragment is attached only if the layout has the map frame; the frame is made visible
		// first. Replace swaps out any fragment already there, so repeated calls leave one map.
		final FrameLayout cardlistMapView = (FrameLayout) findViewById(R.id.fragment_cardlist_map);
		if (cardlistMapView != null) {
			cardlistMapView.setVisibility(View.VISIBLE);
			final FragmentManager fragmentManager = getSupportFragmentManager();
			final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_cardlist_map, fragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The toast appears on every resume while offline; the activity keeps running.
		if (!NetworkState.isConnected()) {
			Toast.makeText(CardlistMapActivity.this, R.string.please_check_your_network_status, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		// The home (up) button closes this activity and returns to the one beneath it.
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

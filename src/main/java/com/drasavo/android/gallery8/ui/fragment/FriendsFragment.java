/*
 * Shows the user's Facebook friends in a searchable list inside HomeActivity. Each resume runs
 * loadFriends, which fetches the id, name and square picture of every friend, but only while no
 * ProfileAdapter exists. The shared friendsListener then switches the progress, empty text, invite
 * and reload views, and on success installs a ProfileAdapter whose ProfileFilter narrows the list
 * by name. The options menu adds an invite item and a SearchView whose query text drives that
 * filter; the search item is hidden until an adapter exists. Lifecycle callbacks and button
 * presses are reported to EasyTracker and OctoryClient.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.listener.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnInviteListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;
import com.ellevan.listener.SimpleOnLoginListener;
import com.ellevan.media.ImageLoader8;
import com.ellevan.model.ActivityInfo;
import com.ellevan.model.EventInfo;
import com.ellevan.network.OctoryClient;
import com.ellevan.util.Log8;
import com.ellevan.util.ViewPressEffectHelper;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.HomeActivity;
import com.drasavo.android.gallery8.app.LoginDialog;
import com.drasavo.android.gallery8.app.SimpleAnimationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * API 11 is the level that added the ActionBar, SearchView and View.setLayerType calls used below;
 * the annotation only affects lint's API checks.
 */
@TargetApi(11)
public class FriendsFragment extends Fragment {

	private SimpleFacebook simpleFacebook;
	/**
	 * Set in onCreateView and again on each loadFriends call; listeners read this field when they
	 * fire, so they use the activity current at that time.
	 */
	Activity activity;
	ListView friendList;
	TextView emptyText;
	ProgressBar progressBar;
	/**
	 * Stays null until a non-empty friends result arrives; while it is null, loadFriends fetches
	 * again and the search item stays hidden.
	 */
	ProfileAdapter profileAdapter;
	EasyTracker tracker;
	ImageView inviteButton;
	ImageView reloadButton;
	private ActionBar actionBar;
	SearchView searchView;
	private MenuItem inviteMenuItem;
	MenuItem searchMenuItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		// Under HomeActivity, content is shifted below an opaque action bar: translucency is
		// turned off, the overlay is refreshed and the alpha is animated to 255, which is fully
		// opaque.
		if (activity instanceof HomeActivity) {
			HomeActivity homeActivity = ((HomeActivity) activity);
			homeActivity.contentShifted = true;
			homeActivity.translucentActionBar = false;
			homeActivity.refreshActionBarOverlay();
			homeActivity.animateActionBarAlpha(255);
		}
		tracker = EasyTracker.getInstance(activity);
		View view = inflater.inflate(R.layout.friends_fragment, container, false);
		friendList = (ListView) view.findViewById(R.id.friend_list);
		emptyText = (TextView) view.findViewById(R.id.empty_text);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		inviteButton = (ImageView) view.findViewById(R.id.invite);
		reloadButton = (ImageView) view.findViewById(R.id.reload);
		ViewPressEffectHelper.attach(inviteButton);
		ViewPressEffectHelper.attach(reloadButton);

		actionBar = getActivity().getActionBar();
		actionBar.setIcon(R.drawable.ic_stat_notify_story8);
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// &cd is the analytics screen-name field, so the app view sent next is credited to the
		// simple class name.
		tracker.set("&cd", getClass().getSimpleName());
		tracker.send(MapBuilder.createAppView().build());

		OctoryClient.getInstance(getActivity());
		OctoryClient.logObject(new ActivityInfo(this, "resume"));

		// Runs on every resume, but only fetches while no adapter has been built.
		loadFriends();
	}

	public final void loadFriends() {
		activity = getActivity();
		simpleFacebook = SimpleFacebook.getInstance(activity);
		// Reload stays hidden until a failure. Its listener is set again on every call and
		// re-enters loadFriends after hiding the button.
		reloadButton.setVisibility(View.GONE);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OctoryClient.getInstance(activity);
				OctoryClient.logObject(new EventInfo(this, "ui_action", "button_press", "8toriers_refresh"));
				tracker.send(MapBuilder.createEvent("ui_action", "button_press", "8toriers_refresh", null).build());

				reloadButton.setVisibility(View.GONE);
				loadFriends();
			}
		});

		// Because of this guard, a successful load happens once per fragment instance; later calls
		// only reset the reload button.
		if (profileAdapter == null) {
			// Properties of the friends' profiles to retrieve by Facebook Graph API:
			// id, name and a square picture of the friend.
			PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
			pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);
			pictureAttributes.setWidth(200);
			pictureAttributes.setHeight(200);
			Profile.Properties properties = new Profile.Properties.Builder().add("id").add("name")
					.add("picture", pictureAttributes).build();

			// Register a friends listener to handle an operation with friends
			// list
			if (friendsListener == null) {
				// Built once and reused, so retries after onFail or onException share the same
				// callbacks.
				friendsListener = new OnFriendsListener() {
					@Override
					public final void onFail(String reason) {
						// Failure and exception are handled alike: spinner and invite hidden,
						// reload shown so the user can retry.
						Toast.makeText(activity, "Cannot load 8toriers", Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
						inviteButton.setVisibility(View.GONE);
						reloadButton.setVisibility(View.VISIBLE);
					}

					@Override
					public final void onThinking() {
						// While loading, the list is hidden and the empty text and spinner are
						// shown.
						friendList.setVisibility(View.GONE);
						emptyText.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						inviteButton.setVisibility(View.GONE);
					}

					@Override
					public final void onException(Throwable throwable) {
						Toast.makeText(activity, "Cannot load 8toriers", Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
						inviteButton.setVisibility(View.GONE);
						reloadButton.setVisibility(View.VISIBLE);
					}

					@Override
					public final void onComplete(Object response) {
						@SuppressWarnings("unchecked")
						final List<Profile> profileList = (List<Profile>) response;
						// Null when the response is null, so the tracked count tells a missing
						// response apart from an empty list, which gives 0.
						Long friendCount = profileList == null ? null : (long) profileList.size();
						OctoryClient.getInstance(activity);
						OctoryClient.logObject(new EventInfo(this, "info",
								"8toriers_loaded", "8toriers_num", friendCount == null ? null : String
										.valueOf(friendCount)));
						tracker.send(MapBuilder.createEvent("info",
								"8toriers_loaded", "8toriers_num", friendCount).build());

						progressBar.setVisibility(View.GONE);
						if (profileList != null && profileList.size() > 0) {
							emptyText.setVisibility(View.GONE);
							friendList.setVisibility(View.VISIBLE);
							// ArrayAdapter keeps profileList itself as its data, so later
							// filtering clears and refills this same list.
							profileAdapter = new ProfileAdapter(activity, R.layout.friend_list, profileList);
							if (profileAdapter != null && searchMenuItem != null) {
								searchMenuItem.setVisible(true);
							}
							friendList.setAdapter(profileAdapter);
							friendList.setTextFilterEnabled(true);
							// Reapplies a query typed before the data arrived. Whether the filter
							// is created here or on the first typed query, it is created before
							// any clear, so ProfileFilter copies the full list.
							if (searchView != null) {
								profileAdapter.getFilter().filter(searchView.getQuery().toString());
							}
						} else {
							// Null or empty result: the invite button is shown, and pressing it
							// asks for login before sending an invite.
							Toast.makeText(activity, "No 8toriers", Toast.LENGTH_SHORT).show();
							inviteButton.setVisibility(View.VISIBLE);

							inviteButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									OctoryClient.getInstance(activity);
									OctoryClient.logObject(new EventInfo(this, "ui_action",
											"button_press", "8toriers_no_friend_invite"));
									tracker.send(MapBuilder.createEvent("ui_action",
											"button_press", "8toriers_no_friend_invite",
											null).build());
									showLoginDialog();
								}
							});
						}
					}

				};
			} else {
				if (searchMenuItem != null && profileAdapter != null) {
					searchMenuItem.setVisible(true);
				}
			}
			// Facebook
			getFacebook();
			// getFacebook runs first so that getInstance has been called with the activity before
			// this static request.
			SimpleFacebook.getFriends(properties, friendsListener);

		}
	}

	final void showLoginDialog() {
		// The invite with its fixed message is sent only after login succeeds.
		LoginDialog.requireLogin(activity, new SimpleOnLoginListener() {
			@Override
			public final void onLoginSuccess() {
				getFacebook();
				SimpleFacebook.invite("I invite you to use this app", new OnInviteListener(), "");
			}
		});
	}

	/**
	 * Renders one friend per row, with name and picture, and supplies a name filter over its
	 * items.
	 */
	class ProfileAdapter extends ArrayAdapter<Profile> {
		private int layoutResId;
		/**
		 * The same list object the ArrayAdapter holds, handed to ProfileFilter as the source for
		 * its copy.
		 */
		private List<Profile> profiles;
		private ImageLoadingListener imageListener;

		public ProfileAdapter(Context context, int layoutResourceId, List<Profile> objects) {
			super(context, layoutResourceId, objects);

			layoutResId = layoutResourceId;
			profiles = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;

			// Child views are inflated and looked up only for new rows; recycled rows reuse the
			// ViewHolder kept in the tag.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);

				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.image = (ImageView) view.findViewById(R.id.image);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Profile profile = getItem(position);
			holder.text.setText(profile.name);

			Log8.debug(profile.name, profile.id);
			final String imageURL = profile.getPicture();
			// Rows with no picture URL skip the image load.
			if (!TextUtils.isEmpty(imageURL)) {
				// Created once on first need and shared by all rows of this adapter.
				if (imageListener == null) {
					imageListener = new AnimateFirstDisplayListener();
				}
				ImageLoader8.getInstance().displayImage(imageURL, holder.image, imageListener);
			}

			return view;
		}

		private Filter filter;

		@Override
		public Filter getFilter() {
			// Created once, so the profile copy is taken on the first call, before filtering has
			// ever cleared the adapter.
			if (filter == null) {
				filter = new ProfileFilter(this, profiles);
			}
			return filter;
		}

		private class ViewHolder {
			public TextView text;
			public ImageView image;
		}

	}

	/**
	 * Case-insensitive name filter that keeps a profile when the query appears anywhere in its
	 * name.
	 */
	private class ProfileFilter extends Filter {
		private ArrayAdapter<Profile> adapter;
		private List<Profile> profiles;

		public ProfileFilter(ArrayAdapter<Profile> adapter, List<Profile> profiles) {
			this.adapter = adapter;
			// Private copy: publishResults clears the adapter and with it the shared list, while
			// this copy keeps every profile so a shorter query can bring them back.
			this.profiles = new ArrayList<Profile>(profiles);
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// For example, "  An " becomes "an", which keeps both "Anna" and "Dan"; a blank query
			// returns the whole copy.
			String prefix = constraint.toString().toLowerCase().trim();
			Log8.debug(profiles.size());

			if (TextUtils.isEmpty(prefix)) {
				// The copy is an ArrayList, so the cast in publishResults holds in both branches.
				results.values = profiles;
				results.count = profiles.size();
			} else {
				ArrayList<Profile> nameList = new ArrayList<Profile>();

				for (Profile item : profiles) {
					if (item.name.toLowerCase().contains(prefix)) {
						nameList.add(item);
					}
				}
				results.values = nameList;
				results.count = nameList.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread. Clearing first means a count of 0 leaves the list empty.
			adapter.clear();

			if (results.count > 0) {
				for (Profile item : (ArrayList<Profile>) results.values) {
					adapter.add(item);
				}
			}
		}

	}

	// Facebook listeners
	private OnFriendsListener friendsListener;

	/**
	 * Obtains the instance for the current activity if loadFriends has not already set it.
	 */
	final SimpleFacebook getFacebook() {
		if (simpleFacebook == null) {
			simpleFacebook = SimpleFacebook.getInstance(activity);
		}
		return simpleFacebook;
	}

	private static View findSearchChild(SearchView searchView, String name) {
		// getIdentifier with null type and package needs the full "package:type/entry" form, such
		// as "android:id/search_plate", to resolve framework ids.
		return searchView.findViewById(searchView.getContext().getResources().getIdentifier(name, null, null));
	}

	public final void hideKeyboard(View view) {
		if (view != null) {
			// Focus is cleared before the soft keyboard is hidden through the view's window token.
			view.clearFocus();
			if (view != null) {
				((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.friends_menu, menu);
		inviteMenuItem = menu.findItem(R.id.menu_invite);
		inviteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				OctoryClient.getInstance(activity);
				OctoryClient.logObject(new EventInfo(this, "ui_action", "button_press", "8toriers_invite"));
				tracker.send(MapBuilder.createEvent("ui_action", "button_press", "8toriers_invite", null).build());

				showLoginDialog();
				return true;
			}
		});

		searchMenuItem = menu.findItem(R.id.search);
		if (profileAdapter == null) {
			// Search stays hidden until friends are loaded; onComplete shows it once an adapter
			// exists.
			searchMenuItem.setVisible(false);
		}
		// SearchView
		searchView = (SearchView) searchMenuItem.getActionView();
		if (searchView != null) {
			// Keeps the query field expanded rather than shrinking it to an icon; clearFocus
			// avoids raising the keyboard when the menu is built.
			searchView.setIconifiedByDefault(false);
			searchView.clearFocus();
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Submitting filters just like a text change and also hides the keyboard.
					if (profileAdapter != null) {
						profileAdapter.getFilter().filter(query); // Filter
						hideKeyboard(searchView);
					}
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					if (profileAdapter != null) {
						profileAdapter.getFilter().filter(newText);
					}
					return true;
				}
			});
			searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						hideKeyboard(searchView);
					}
				}
			});
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					// Returning true consumes the close event, so the SearchView's default close
					// handling does not run.
					Log8.debug();
					hideKeyboard(searchView);
					return true;
				}
			});

			// Change SearchView background
			View searchPlate = findSearchChild(searchView, "android:id/search_plate");
			// The internal SearchView children restyled here are found by their framework id
			// names.
			searchPlate.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);

			// Change SearchView text color
			TextView textView = (TextView) findSearchChild(searchView, "android:id/search_src_text");
			textView.setHintTextColor(Color.WHITE);
			textView.setTextColor(Color.WHITE);

			// Change close button image
			ImageView closeButton = (ImageView) findSearchChild(searchView, "android:id/search_close_btn");
			closeButton.setImageResource(R.drawable.abc_ic_clear_normal);

			// Change mag button image
			ImageView magButton = (ImageView) findSearchChild(searchView, "android:id/search_mag_icon");
			magButton.setImageResource(R.drawable.ic_action_search);

			// Change search button image
			ImageView arrowButton = (ImageView) findSearchChild(searchView, "android:id/search_button");
			arrowButton.setImageResource(R.drawable.ic_action_search);
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// If the base class gives no animation, the requested resource is loaded so the layer
			// handling below still applies.
			if (anim == null && nextAnim != 0) {
				anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
			}
			if (anim != null) {
				final View view = getView();
				// A hardware layer is used during the animation and reset to none when it ends;
				// both changes are posted so they run on the UI thread after the current pass.
				view.post(new Runnable() {
					@Override
					public void run() {
						view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				});
				anim.setAnimationListener(new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						view.post(new Runnable() {
							@Override
							public void run() {
								view.setLayerType(View.LAYER_TYPE_NONE, null);
							}
						});
					}
				});
			}
		}
		return anim;
	}

	@Override
	public void onStart() {
		super.onStart();
		OctoryClient.getInstance(getActivity());
		// Start and stop are logged as lifecycle events, alongside the resume event logged in
		// onResume.
		OctoryClient.logObject(new ActivityInfo(this, "start"));
	}

	@Override
	public void onStop() {
		super.onStop();
		OctoryClient.getInstance(getActivity());
		OctoryClient.logObject(new ActivityInfo(this, "stop"));
	}
}

/*
 * Builds the settings screen from an XML preference tree and keeps several entries in step with
 * app state. onCreate loads the tree, drops the developer category unless developer mode is on,
 * and otherwise wires a button that walks every cached place, fetching two wiki parts per place
 * one place at a time. It also tags disabled entries in their summaries and creates a progress
 * listener. onResume registers that listener and this fragment as a preference listener, and
 * onPause removes both. The summary of the "auto_update_place_info" list gets the provider's
 * progress value appended, and the account category shows sign in or sign out depending on the
 * Facebook session.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.parse.ParseUser;
import com.sromku.simple.fb.SimpleFacebook;
import com.ellevan.init.Init;
import com.ellevan.listener.SimpleOnLoginListener;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.media.PlaceNameProvider.OnProgressChangeListener;
import com.ellevan.model.ActivityInfo;
import com.ellevan.model.CachePlace;
import com.ellevan.model.EventInfo;
import com.ellevan.network.LoginManager;
import com.ellevan.network.LogoutListener;
import com.ellevan.network.OctoryClient;
import com.ellevan.network.WikiClient;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.HomeActivity;
import com.drasavo.android.gallery8.ui.PhotoCountAlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registered as a preference listener only between onResume and onPause; a change to any key
 * rewrites the auto-update summary.
 */
public class GallerySettingsFragment extends PreferenceFragment implements
		OnSharedPreferenceChangeListener {

	/**
	 * Both account entries are kept as fields because refreshAccountPreferences detaches them from
	 * their category, after which findPreference can no longer return them.
	 */
	private Preference signInPreference;
	private Preference signOutPreference;
	private SimpleFacebook facebook;
	private Preference updateWikisPreference;
	/**
	 * Created once in onCreate so that onPause removes the same instance onResume added.
	 */
	private OnProgressChangeListener progressListener;
	/** Google analytics tracker */
	EasyTracker tracker;
	/**
	 * Captured in onCreate and used by click and change callbacks that run later.
	 */
	Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.activity = getActivity();
		/** Get the tracker */
		tracker = EasyTracker.getInstance(getActivity());

		// Must run before any findPreference call, which otherwise finds nothing.
		addPreferencesFromResource(R.xml.settings);

		// Find sign out preference
		signOutPreference = findPreference("signout");
		// Find sign in preference
		signInPreference = findPreference("signin");

		PreferenceGroup developerCategory = (PreferenceGroup) findPreference("developer_settings");
		// Outside developer mode the whole developer category is removed; the null checks cover an
		// XML tree without these keys.
		if (!Init.isDeveloperMode(getActivity())) {
			PreferenceScreen settingsPreferenceScreen = (PreferenceScreen) findPreference("settings");
			if (settingsPreferenceScreen != null && developerCategory != null) {
				settingsPreferenceScreen.removePreference(developerCategory);
			}
		} else {
			updateWikisPreference = findPreference("update_wikis");
			updateWikisPreference
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Queries all CachePlace rows at click time, so each click starts
							// again from the first place.
							placeIterator = new Select()
									.from(CachePlace.class).where().execute()
									.iterator();
							fetchNextPlace();
							return true;
						}

						// State shared by both fetch callbacks of the current place; the two flags
						// are reset for each place.
						Iterator<CachePlace> placeIterator;
						boolean wikiOneDone;
						boolean wikiTwoDone;

						// Fetches both wiki parts of the next cached place; moves on once both are done.
						final void fetchNextPlace() {
							wikiOneDone = false;
							wikiTwoDone = false;
							// When the iterator is exhausted nothing is fetched and the chain
							// simply ends.
							if (placeIterator.hasNext()) {
								CachePlace place = placeIterator.next();
								WikiClient wikiClient = new WikiClient(
										place.name);

								// The place is attached to the client's wiki object before either
								// fetch starts.
								wikiClient.getWiki().place = place;

								wikiClient
										.fetchExtract(new WikiClient.SimpleCallback() {
											@Override
											public final void onResult(
													String string) {
												// Whichever callback finishes second starts the next
												// place: if the extract returns first, one flag is
												// true and two is false, so it waits; the website
												// callback then sees both true and advances. The
												// walk advances only once both callbacks have run.
												wikiOneDone = true;
												if (wikiTwoDone
														&& wikiOneDone) {
													fetchNextPlace();
												}
											}
										});

								wikiClient
										.fetchWebsite(new WikiClient.SimpleCallback() {
											@Override
											public final void onResult(
													String string) {
												wikiTwoDone = true;
												if (wikiTwoDone
														&& wikiOneDone) {
													fetchNextPlace();
												}
											}
										});
							}
						}
					});
			
			// Runs before the loop below that tags disabled entries.
			if (developerCategory != null)
				developerCategory.setEnabled(true);
		}

		Preference locationPercentagePreference = findPreference("location_percentage");
		locationPercentagePreference
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(final Preference preference) {
						PhotoCountAlertDialog alertDialog = new PhotoCountAlertDialog(
								getActivity());
						alertDialog.show();
						return true;
					}
				});

		// Shows the installed versionName as the summary; a missing package only prints the stack
		// trace.
		Preference versionPreference = findPreference("version");
		try {
			versionPreference.setSummary(getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// collectPreferences flattens the tree to its leaf entries; each disabled one gets the
		// disabled text in parentheses appended to its summary.
		for (Preference preference : collectPreferences(getPreferenceScreen(),
				new ArrayList<Preference>())) {
			if (!preference.isEnabled()) {
				appendSummary(preference,
						"("+getResources().getString(R.string.disabled_settings) + ")");
			}
		}

		// The Handler is created on the thread running onCreate, so progress reports are replayed
		// there as a summary refresh rather than on the thread that reports them.
		final Handler handler = new Handler();
		final SharedPreferences sharedPreferences = getPreferenceScreen()
				.getSharedPreferences();
		progressListener = new PlaceNameProvider.SimpleOnProgressChangeListener() {
			@Override
			public final void onProgressChanged() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						onSharedPreferenceChanged(sharedPreferences,
								"auto_update_place_info");
					}
				});
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only a HomeActivity host gets its action bar made opaque and its content shifted.
		if (activity instanceof HomeActivity) {
			final HomeActivity homeActivity = (HomeActivity) activity;
			homeActivity.contentShifted = true;
			homeActivity.translucentActionBar = false;
			homeActivity.refreshActionBarOverlay();
			homeActivity.animateActionBarAlpha(255);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Joins with a space, e.g. "Weekly" and "(x)" give "Weekly (x)"; an empty or null summary is
	 * replaced by the new text alone.
	 */
	private static void appendSummary(Preference preference, String summary) {
		CharSequence originalSummary = preference.getSummary();
		if (TextUtils.isEmpty(originalSummary)) {
			preference.setSummary(summary);
		} else {
			preference.setSummary(originalSummary + " " + summary);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Send screen view.
	    tracker.set("&cd", getClass().getSimpleName());
		tracker.send(MapBuilder.createAppView().build());
		OctoryClient.getInstance(activity).logObject(new ActivityInfo(this, "resume"));
		
		// Instance of SimpleFacebook
		facebook = SimpleFacebook.getInstance(getActivity());

		// Paired with the unregister and removal in onPause; the provider listener is added only
		// when a provider instance exists.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		if (PlaceNameProvider.getInstance() != null) {
			PlaceNameProvider.addProgressListener(progressListener);
		}

		// Rebuilt on every resume, so the account entries match the session after returning from
		// another screen.
		refreshAccountPreferences();

		CheckBoxPreference syncHistoryPreference = (CheckBoxPreference) findPreference("sharing_notification");
		if (syncHistoryPreference != null)
			syncHistoryPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// The checkbox value arrives as a Boolean; it is sent to the tracker
							// as 1 or 0.
							Boolean value = Boolean.valueOf(newValue.toString());

							// Track event.
							OctoryClient.getInstance(activity).logObject(new EventInfo(this, "ui_action", "preference_click", "settings_sharing_notification", newValue.toString()));
							
							// Track event.
							tracker.send(MapBuilder.createEvent("ui_action", "preference_click", "settings_sharing_notification", value ? (long) 1 : (long) 0)
								    .build());
								return true;
						}

					});

		final ListPreference autoUpdatePreference = (ListPreference) findPreference("auto_update_place_info");
		if (autoUpdatePreference != null)
			autoUpdatePreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							// Entry values must be numeric strings, because Long.valueOf below
							// throws on anything else. Returning true lets the new value be saved,
							// which then reaches onSharedPreferenceChanged.
							String value = (String) newValue;
							PlaceNameProvider.applyAutoUpdateSetting(value);

							// Track event.
							OctoryClient.getInstance(activity).logObject(new EventInfo(this, "ui_action", "preference_click", "settings_auto_update", value));
							
							// Track event.
							tracker.send(MapBuilder.createEvent("ui_action", "preference_click", "settings_auto_update", Long.valueOf(value))
								    .build());
							
							return true;
						}

					});
		// Fills the auto-update summary once before any change arrives.
		onSharedPreferenceChanged(getPreferenceScreen()
				.getSharedPreferences(), "auto_update_place_info");

		final ListPreference autoSyncPreference = (ListPreference) findPreference("auto_sync_user_data");
		if (autoSyncPreference != null)
			autoSyncPreference
					.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							String value = (String) newValue;
							PlaceNameProvider.applyAutoSyncSetting(value);

							// Track event.
							OctoryClient.getInstance(activity).logObject(new EventInfo(this, "ui_action", "preference_click", "settings_sync_user_data", value));
							
							// Track event.
							tracker.send(MapBuilder.createEvent("ui_action", "preference_click", "settings_sync_user_data", Long.valueOf(value))
								    .build());
							
							return true;
						}

					});
	}

	/**
	 * Login state comes only from the active Facebook session. Both entries are removed and at
	 * most one is re-added, so repeated calls never show both.
	 */
	final void refreshAccountPreferences() {
		/** Flag if is the user logged in. */
		final boolean loggedIn = Session.getActiveSession() != null
				&& Session.getActiveSession().isOpened();

		/** Find category of preference */
		PreferenceGroup personal = (PreferenceGroup) findPreference("account");

		if (personal != null) {
			/** Remove both sign in and sign out preferences before adding the right one. */
			if (signInPreference != null) {
				personal.removePreference(signInPreference);
			}
			if (signOutPreference != null) {
				personal.removePreference(signOutPreference);
			}
			/** Add sign in or sign out preference to the category */
			if (loggedIn) {
				if (signOutPreference != null) {
					personal.addPreference(signOutPreference);

					/** Add sign out preference click implementation. */
					signOutPreference
							.setOnPreferenceClickListener(new OnPreferenceClickListener() {
								@Override
								public boolean onPreferenceClick(Preference preference) {
									// Track event.
									OctoryClient.getInstance(activity).logObject(new EventInfo(this, "ui_action", "preference_click", "settings_logout"));
									tracker.send(MapBuilder.createEvent("ui_action", "preference_click", "settings_logout", null)
										    .build());
									LoginManager loginManager = LoginManager
											.getInstance();
									SimpleFacebook.getInstance(activity).logout(new LogoutListener(loginManager));
									ParseUser.logOut();
									// Rebuilds right after logout so the sign in entry replaces
									// sign out.
									refreshAccountPreferences();
									return true;
								}
							});
				}
			} else if (signInPreference != null) {
				personal.addPreference(signInPreference);

				/** Add sign in preference click implementation. */
				signInPreference
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								// Track event.
								OctoryClient.getInstance(activity).logObject(new EventInfo(this, "ui_action", "preference_click", "settings_login"));
								
								// Track event.
								tracker.send(MapBuilder.createEvent("ui_action", "preference_click", "settings_login", null)
									    .build());
								/** All sign in logic is in LoginManager class. */
								LoginManager loginManager = LoginManager
										.getInstance();
								// The rebuild that follows reads the session state at that moment.
								loginManager.login(activity, new SimpleOnLoginListener());
								refreshAccountPreferences();
								return true;
							}
						});
			}

			// An empty category is removed; afterwards findPreference("account") returns null, so
			// later calls do nothing and the category stays gone.
			if (personal.getPreferenceCount() == 0) {
				/** Remove private preference category */
				getPreferenceScreen().removePreference(personal);
			}
		}
	}

	/**
	 * Recurses into groups and adds only leaves to the caller's list, which is returned; the root
	 * screen itself is a group and is never added.
	 */
	private List<Preference> collectPreferences(Preference group,
			ArrayList<Preference> list) {
		if (group instanceof PreferenceGroup) {
			PreferenceGroup preferenceGroup = (PreferenceGroup) group;
			int preferenceCount = preferenceGroup.getPreferenceCount();
			for (int i = 0; i < preferenceCount; i++) {
				collectPreferences(preferenceGroup.getPreference(i), list);
			}
		} else {
			list.add(group);
		}
		return list;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Mirrors onResume so no callbacks reach this fragment while it is paused.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		if (PlaceNameProvider.getInstance() != null) {
			PlaceNameProvider.removeProgressListener(progressListener);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// The changed key does not matter for the progress part: the auto-update summary is always
		// rewritten.
		ListPreference preference = (ListPreference) findPreference("auto_update_place_info");

		// Progress is 0 when there is no provider or no list entry.
		float progress = (PlaceNameProvider.getInstance() == null || preference == null) ? 0f
				: PlaceNameProvider.getProgressValue();
		int precision = precision((int) (progress * 100f));

		String format;
		// On these older API levels ListPreference does not fill in its entry, so the entry is set
		// directly and the changed key's list summary is refreshed too.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			preference.setSummary(preference.getEntry());
			Preference currentPreference = findPreference(key);
			if (currentPreference instanceof ListPreference) {
				currentPreference
						.setSummary(((ListPreference) currentPreference)
								.getEntry());
			}

			format = "(%." + precision + "f%%)";
		} else {
			// Newer ListPreference replaces this placeholder with the current entry when it
			// returns its summary.
			preference.setSummary("%s");

			// The summary is formatted again by ListPreference, so the percent sign is escaped twice.
			format = "(%." + precision + "f%%%%)";
		}

		// On the newer path the summary becomes e.g. "%s (2.5%%)", which the list shows as "Weekly
		// (2.5%)".
		appendSummary(preference, String.format(format, progress));
	}

	/**
	 * Chooses how many decimals the value needs from its value times 100: 300 has rest 0 and gives
	 * 0 ("3"), 250 has rest 50 and gives 1 ("2.5"), 125 has rest 25 and gives 2 ("1.25").
	 */
	private int precision(int percent) {
		final int rest = percent % 100;

		if (rest == 0) {
			return 0;
		} else if (rest % 10 == 0) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are logged as activity events, as resume is in onResume.
		OctoryClient.getInstance(activity).logObject(new ActivityInfo(this, "start"));
	}

	@Override
	public void onStop() {
		super.onStop();
		OctoryClient.getInstance(activity).logObject(new ActivityInfo(this, "stop"));
	}
}

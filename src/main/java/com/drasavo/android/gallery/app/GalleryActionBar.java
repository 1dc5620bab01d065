/*
 * Drives the gallery's action bar: a list-navigation dropdown that switches the cluster grouping,
 * and a search menu item whose query runs a keyword search and then opens or restores a search
 * state. Every instance shares the static actionItems table. setItemEnabled and setItemVisible
 * edit it, ClusterAdapter shows only its visible rows, and selectItemById and
 * onNavigationItemSelected convert between dropdown positions and table indexes. setupSearch has
 * to run on each menu build to bind the search item, its listeners, the first-run spotlight and
 * the blinking icon. showClusterMenu installs the dropdown and only afterwards arms the
 * ClusterRunner, so the initial selection does not trigger it.
 */
package com.drasavo.android.gallery.app;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.model.Setting;
import com.flurry.android.FlurryAgent;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ActionItemTarget;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.MediaManager;
import com.ellevan.model.SearchInfo;
import com.ellevan.network.OctoryClient;
import com.ellevan.stats.StatsUtil;
import com.ellevan.util.Log8;
import com.drasavo.android.gallery.R;
import com.drasavo.android.gallery.data.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryActionBar implements ActionBar.OnNavigationListener
{
    /**
     * Shared no-results toast, created on the first empty search and reused after that, so each
     * later no-result search shows the same instance again.
     */
    static public SuperToast toast;
    /**
     * The single spotlight view for the search item, built at most once in showSpotlight and
     * handed to the listener when the item is clicked.
     */
    static ShowcaseView showcaseView;
    /**
     * True while the search icon should blink. startTwinkling loads it from the "run" preferences;
     * the first click on the search item sets it false and persists that, and the blink loop then
     * stops at its next tick.
     */
    static boolean twinklingSearch=true;
    /**
     * Together with the hasSearchItemProvisioned setting, this gates whether setupSearch shows the
     * spotlight.
     */
    private static boolean checkProvisioning = false;

    /**
     * Receives the id of the chosen grouping as a cluster type, for example 4 for locations.
     */
    public interface ClusterRunner
    {
        public void selectCluster(int clusterType);
    }

    /**
     * Held null while the dropdown is being rebuilt, so a programmatic selection does not call it.
     * showClusterMenuNow sets it back and clearClusterMenu clears it.
     */
    private ClusterRunner clusterRunner;

    /**
     * One dropdown row. id is the cluster type passed to the runner, titleResId is the row text,
     * and descriptionResId is the text getItemTitle returns.
     */
    static class ActionItem
    {
        public int id;
        public int titleResId;
        public int altTitleResId;
        public int descriptionResId;
        public boolean enabled;
        public boolean visible;

        public ActionItem(int id, int titleResId, int descriptionResId)
        {
            // Uses the title as the alternate title as well.
            this(id, titleResId, titleResId, descriptionResId);
        }

        public ActionItem(int id, int titleResId, int altTitleResId, int descriptionResId)
        {
            this.id = id;
            // Items start disabled and visible. Only visibility decides whether the dropdown lists
            // an item.
            this.enabled = false;
            this.titleResId = titleResId;
            this.altTitleResId = altTitleResId;
            this.descriptionResId = descriptionResId;
            this.visible = true;
        }
    }

    /**
     * Order sets each entry's position in the list dropdown; selectedIndex indexes into this
     * array, and navigation positions count only its visible entries. Ids are distinct powers of
     * two, and the search entry's id 64 is the cluster type used in performSearch.
     */
    static final ActionItem actionItems[] = {
            new ActionItem(1, R.string.albums, R.string.group_by_album),
            new ActionItem(4, R.string.locations, R.string.location, R.string.group_by_location),
            new ActionItem(2, R.string.times, R.string.time, R.string.group_by_time),
            new ActionItem(32, R.string.people, R.string.group_by_faces),
	        new ActionItem(8, R.string.tags, R.string.group_by_tags),
            new ActionItem(64, R.string.search, R.string.group_by_search),
            };

    private ActionBar actionBar;
    GalleryActivity activity;
    Context context;
    MenuItem searchMenuItem;
    private MenuItem goSearchItem;
    SearchView searchView;
    CharSequence clusterTitles[];
    List<Integer> itemIds;
    /**
     * Index into actionItems, not a dropdown position. onNavigationItemSelected compares it with
     * the mapped position so that reselecting the current grouping is ignored.
     */
    private int selectedIndex;
    private LayoutInflater inflater;
    private Tracker tracker;
    /**
     * When true, focusing or clicking the search view shows the place-name build percentage as the
     * hint while it is below 100.
     */
    boolean showBuildProgress = false;
    /**
     * Never changed in this class, so performSearch always restores a matching search state before
     * it decides what to start.
     */
    private boolean shouldReset = true;
    /**
     * One adapter per bar, reused each time showClusterMenuNow installs list navigation.
     */
    private ClusterAdapter clusterAdapter = new ClusterAdapter();
    /**
     * Handler of the current blink loop, kept so the next blinkItem call can cancel the old loop
     * before starting a new one.
     */
    private Handler blinkHandler;

    /**
     * Both hide callbacks hide the view when one is given and persist that the search item has
     * been introduced. With checkProvisioning on, setupSearch then stops showing the spotlight.
     */
    OnShowcaseEventListener showcaseListener = new OnShowcaseEventListener() {
        @Override
        public void onShowcaseViewShow(ShowcaseView view) {
        }

        @Override
        public void onShowcaseViewTouchBlocked(MotionEvent event) {
        }

        @Override
        public void onShowcaseViewHide(ShowcaseView view) {
            if (view!=null) {
                view.hide();
            }
            markSearchProvisioned();
        }

        @Override
        public void onShowcaseViewDidHide(ShowcaseView view) {
            if (view!=null) {
                view.hide();
            }
            markSearchProvisioned();
        }
    };

    /**
     * Extra observers for the search view's text and focus changes. When a list is null,
     * notification is skipped. Each list is iterated over a copy, so a listener may add or remove
     * listeners during the callback.
     */
    List<SearchView.OnQueryTextListener> queryTextListeners;
    List<View.OnFocusChangeListener> focusChangeListeners;

    public GalleryActionBar(GalleryActivity activity)
    {
        // The activity must be both a SherlockFragmentActivity and an Activity, or these casts
        // throw.
        actionBar = ((SherlockFragmentActivity) activity).getSherlock().getActionBar();
        context = activity.getContext();
        this.activity = activity;
        this.inflater = ((Activity) this.activity).getLayoutInflater();
        this.tracker = EasyTracker.getInstance(this.activity.getContext());
        this.selectedIndex = 0; // value will be set when the menu is shown
    }

    public static int getNavigationIndex(SherlockFragmentActivity activity)
    {
        ActionBar actionBar = activity.getSherlock().getActionBar();
        // Returns 0 when the activity has no action bar.
        return actionBar != null ? actionBar.getSelectedNavigationIndex() : 0;
    }

    /**
     * Changes the first item with that id in the table shared by all bars. An unknown id changes
     * nothing.
     */
    public static void setItemEnabled(int id, boolean enable)
    {
        for (ActionItem action : actionItems)
        {
            if (action.id == id)
            {
                action.enabled = enable;
                break;
            }
        }
    }

    /**
     * Hiding an item moves every later visible item up one dropdown position;
     * ClusterAdapter.toPosition and selectItemById account for this.
     */
    public static void setItemVisible(int id, boolean visible)
    {
        for (ActionItem action: actionItems)
        {
            if (action.id == id)
            {
                action.visible = visible;
                break;
            }
        }
    }

    public int getSelectedItemId()
    {
        // Before any selectItemById call, selectedIndex is 0, so this returns 1, the albums id.
        return actionItems[selectedIndex].id;
    }

    /**
     * Returns the description text for the id, for example the group_by_location string for 4, or
     * null when no item has that id.
     */
    public static String getItemTitle(Context context, int id)
    {
        for (ActionItem action: actionItems)
        {
            if (action.id == id)
            {
                return context.getString(action.descriptionResId);
            }
        }
        return null;
    }

    /**
     * Returns null when the menu has no share item; otherwise casts the item's provider to
     * ShareActionProvider.
     */
    public static ShareActionProvider findShareProvider(Menu menu)
    {
        MenuItem shareItem = menu.findItem(R.id.action_share);
        return (shareItem != null)
                ? (ShareActionProvider) shareItem.getActionProvider()
                : null;
    }

    /**
     * Collapses the search item and drops focus, saves a non-empty query to recent suggestions,
     * then always calls performSearch. query must not be null, because isEmpty is called on it.
     */
    public void submitQuery(String query) {
        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }
        if (searchView != null) {
            searchView.clearFocus();
        }
        // A whitespace-only query is saved here, yet performSearch trims it to empty.
        if (!query.isEmpty()) {  // not empty
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions((Activity)activity,
                    "com.ellevan.provider.SearchSuggestionsProvider8", 1);
            suggestions.saveRecentQuery(query, null);
        }
        performSearch(query);
    }

    /**
     * Binds the menu's search entry and returns its SearchView. A go_search item takes priority:
     * it gets the spotlight, click and blink handling but no SearchView, and null is returned.
     * Otherwise the action_search item is configured, or null is returned when the menu has
     * neither.
     */
    public SearchView setupSearch(Menu menu)
    {
        final PlaceNameProvider provider = PlaceNameProvider.getDefaultInstance();
        if (provider!=null) {
            provider.updateProgress(); // update the build progress
        }

        // See if there's a go_search item
        goSearchItem = menu.findItem(R.id.action_go_search);
        if (goSearchItem!=null) {

            // Shows the spotlight only when provisioning checks are on and the setting has never
            // been marked.
            if (checkProvisioning && !Setting.getBoolean("hasSearchItemProvisioned", false)) {
                showSpotlight(goSearchItem);
            }

            goSearchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // A click dismisses any spotlight and marks it provisioned. The first click
                    // also ends blinking and persists that, so later startTwinkling calls read
                    // false. Returning false lets the menu's normal handling continue.
                    showcaseListener.onShowcaseViewDidHide(showcaseView);
                    if (twinklingSearch) {// deactivate the twinkling trick
                        twinklingSearch = false;
                        SharedPreferences sharedPref = context.getSharedPreferences("run", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("twinkling_search", false);
                        editor.commit();
                    }
                    return false;
                }
            });

            startTwinkling(goSearchItem); // twinkling routine

            return null;
        }

        // Or there's a search item
        searchMenuItem = menu.findItem(R.id.action_search);

        if (searchMenuItem == null) {
            // Clears searchView so code that reads it does not reach a view from an earlier menu.
            searchView = null;
            return searchView;
        }

        if (checkProvisioning && !Setting.getBoolean("hasSearchItemProvisioned", false)) {
            showSpotlight(searchMenuItem);
        }

        searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showcaseListener.onShowcaseViewDidHide(showcaseView);
                if (twinklingSearch) {// deactivate the twinkling trick
                    twinklingSearch = false;
                    SharedPreferences sharedPref = context.getSharedPreferences("run", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putBoolean("twinkling_search", false);
                    editor.commit();
                }
                return false;
            }
        });

        startTwinkling(searchMenuItem); // twinkling routine

        // searchItem and search are final copies, so the listeners below keep pointing at this
        // menu's item and view even after a later setupSearch replaces the fields.
        final MenuItem searchItem = searchMenuItem;
        searchView = (SearchView) searchMenuItem.getActionView();

        // Configure the SearchView.
        final SearchView search = searchView;
        // Displayed expanded inside the action view and without focus.
        search.setIconifiedByDefault(false);
        search.clearFocus();
        SearchManager searchManager = (SearchManager) ((Activity) activity).getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo info = searchManager.getSearchableInfo(((Activity) activity).getComponentName());
        // Searchable metadata is attached only when the activity declares some; the listeners
        // below work either way.
        if (info != null) {
            search.setSearchableInfo(info);
        }

        search.setQueryHint(context.getString(R.string.search_hint));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Callback interface for when the query text is changed by the user.
            // This is called when any key on the soft or hardware keyboard is
            // pressed, when a voice transcription per se is generated, and when
            // the search text is changed for other reasons.
            @Override
            public boolean onQueryTextChange(String newText) {
                // Forwards each text change to the observers and returns false, so the
                // SearchView's default handling still runs.
                if (queryTextListeners != null) {
                    List<SearchView.OnQueryTextListener> copy = new ArrayList<SearchView.OnQueryTextListener>(queryTextListeners);
                    int length = copy.size();
                    for (int i = 0; i < length; i++) {
                        SearchView.OnQueryTextListener listener = copy.get(i);
                        listener.onQueryTextChange(newText);
                    }
                }
                return false;
            }

            // Callback interface for when the search query is submitted by the user.
            // This method is called when the "Search" button is pressed or the user
            // submits the query by some other means.
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submission as handled by this listener.
                submitQuery(query);
                search.clearFocus();
                return true;
            }

        });


        search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log8.trace();

                if (focusChangeListeners != null) {
                    List<View.OnFocusChangeListener> copy = new ArrayList<View.OnFocusChangeListener>(focusChangeListeners);
                    int length = copy.size();
                    for (int i = 0; i < length; i++) {
                        View.OnFocusChangeListener listener = copy.get(i);
                        listener.onFocusChange(v, hasFocus);
                    }
                }

                // Losing focus collapses the item and restores the normal hint. Gaining focus
                // clears the hint, or, with showBuildProgress, sets it to the build label followed
                // by a value such as 42.50% while progress is below 100.
                if (!hasFocus) {
                    // collapasing the searchItem if it looses the focus
                    Log8.trace();
                    if (searchItem != null)
                        searchItem.collapseActionView();
                    search.setQueryHint(context.getString(R.string.search_hint));
                } else {
                    if (v instanceof SearchView) {
                        SearchView sv = (SearchView) v;
                        if (sv != null) {
                            sv.setQueryHint("");
                            if (showBuildProgress) {
                                float buildProgress = PlaceNameProvider.getDefaultInstance().updateProgress(); // get the build progress
                                String format = "%.2f";
                                // Formats progress to two decimals. At 100 or more the hint stays
                                // empty.
                                if (buildProgress < 100) {
                                    String build_progress_str = context.getResources().getString(R.string.build) + " " + String.format(format, buildProgress) + "%";
                                    sv.setQueryHint(build_progress_str);
                                }
                            }
                        }
                    } else if (search != null) {
                        search.setQueryHint("");
                        if (showBuildProgress) {
                            float buildProgress = PlaceNameProvider.getDefaultInstance().updateProgress(); // get the build progress
                            String format = "%.2f";
                            if (buildProgress < 100) {
                                String build_progress_str = context.getResources().getString(R.string.build) + " " + String.format(format, buildProgress) + "%";
                                search.setQueryHint(build_progress_str);
                            }
                        }
                    }
                }
            }
        });


        // A click on the collapsed search icon sets the same hint that gaining focus does.
        search.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchView sv = (SearchView) v;
                if (sv != null) {
                    sv.setQueryHint("");
                    if (showBuildProgress) {
                        float buildProgress = PlaceNameProvider.getDefaultInstance().updateProgress(); // get the build progress
                        String format = "%.2f";
                        if (buildProgress < 100) {
                            String build_progress_str = context.getResources().getString(R.string.build) + " " + String.format(format, buildProgress) + "%";
                            sv.setQueryHint(build_progress_str);
                        }
                    }
                }
            }
        });

        return searchView;
    }

    /**
     * Stores the hasSearchItemProvisioned flag through Setting, so setupSearch stops offering the
     * spotlight.
     */
    public static void markSearchProvisioned() {
        Setting.passive("hasSearchItemProvisioned");
    }


    /**
     * Runs a keyword search and moves the state stack to the search cluster. Returns at once when
     * there is no place-name provider. A non-empty trimmed keyword is logged to analytics and
     * searched in the media store. The search then either shows the no-results toast and returns,
     * or registers the results under the keyword. An empty keyword goes straight to the state
     * handling below.
     */
    public void performSearch(String query) {

        {
            PlaceNameProvider provider = PlaceNameProvider.getDefaultInstance();
            if (provider == null) {
                return;
            }

            String keywordString = query.trim();

            if (!keywordString.isEmpty()) {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("keyword", keywordString);
                FlurryAgent.logEvent("Search", params);

                // Google Analytics
                tracker.send(MapBuilder
                        .createEvent("ui_action", "button_press", "search", Long.valueOf(StatsUtil.getEventValue()))
                        .build());

                // Octory
                OctoryClient.getInstance((Context) activity);
                OctoryClient.logObject(new SearchInfo(keywordString));

                // Wraps the keyword query in ActiveAndroid's release transaction calls.
                ActiveAndroid.beginReleaseTransaction();
                List mediaItems = MediaManager.searchByKeyword(keywordString);
                ActiveAndroid.endReleaseTransaction();

                if (mediaItems == null || mediaItems.isEmpty()) { // no results
                    // Cancels any toast on screen so repeated empty searches show only one.
                    // Creating the shared toast requires the activity to be a Gallery.
                    SuperToast.cancelAllSuperToasts();
                    if (toast == null) {
                        toast = new SuperToast((Gallery) activity);
                    }
                    toast.setDuration(SuperToast.Duration.LONG);
                    toast.setAnimations(SuperToast.Animations.FLYIN);
                    toast.setIcon(R.drawable.ic_search_not_found, SuperToast.IconPosition.LEFT);
                    toast.setText(keywordString);
                    toast.show();
                    return;
                } else {
                    // The results are recorded under the keyword before the state change below.
                    PlaceNameProvider.addSearchKey(keywordString, mediaItems);
                }
            }

            StateManager stateManager = activity.getStateManager();
            Gallery gallery = (Gallery) activity;

            gallery.prepareSearch();


            // Media path of the search cluster, type 64, over the top set path. It identifies an
            // existing search state on the stack.
            String filter = FilterUtils.newClusterPath(DataManager.getTopSetPath(3), 64);

            boolean newSearch = false;
            // Cases: with no search state (-1), startSearch runs with newSearch false. When the
            // restored state's index then differs, newSearch is true. When the index is unchanged
            // and the keyword is empty, the method returns and leaves the state as it is. When the
            // index is unchanged and there is a keyword, newSearch stays false.
            int index = stateManager.findStateIndex("media-path", filter);
            if (index != -1) {
                if (shouldReset) {
                    stateManager.restoreState(index); // restore the old state
                }
                if (stateManager.findStateIndex("media-path", filter) != index)
                    newSearch = true;
                else if (keywordString.isEmpty())
                    return;
            }

            stateManager.startSearch(keywordString, newSearch);

        }

    }


    /**
     * Reads the persisted flag, which defaults to true so the icon blinks on first run, and blinks
     * only while it is still set.
     */
    private void startTwinkling(MenuItem menuItem) {
        SharedPreferences sharedPref = context.getSharedPreferences("run", Context.MODE_PRIVATE);
        twinklingSearch = sharedPref.getBoolean("twinkling_search", true);
        if (twinklingSearch)
            blinkItem(menuItem);
    }

    /**
     * After a 100 ms delay, builds the shared spotlight if none exists yet and makes a click on
     * the search view dismiss it. Below Ice Cream Sandwich, or with a null item, nothing is
     * scheduled and null is returned. Otherwise the returned value is showcaseView as it was
     * before the delayed build, so it is null on the first call.
     */
    private ShowcaseView showSpotlight(final MenuItem item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && item != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    ActionItemTarget target = new ActionItemTarget((Activity) activity, item.getItemId());
                    // showcaseView is static, so the spotlight is built once per process and later
                    // calls reuse it.
                    if (showcaseView == null) {
                        final ShowcaseView.Builder builder = new ShowcaseView.Builder((Activity) activity).setTarget(target)
                                .setContentTitle(R.string.spotlight_search_item_title).setContentText(R.string.spotlight_search_item_content);
                        builder.setShowcaseEventListener(showcaseListener);
                        showcaseView = builder.build();
                    }

                    if (searchView != null) {
                        // Replaces the click listener that setupSearch gave the search view, so
                        // after this runs a click only dismisses the spotlight.
                        searchView.setOnSearchClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showcaseListener.onShowcaseViewDidHide(showcaseView);
                            }
                        });
                    }
                }
            }, 100);
            return showcaseView;
        }
        return null;
    }

    /**
     * The runnable reposts itself every 500 ms, alternating the red icon with the original. Once
     * twinklingSearch is false it restores the original and stops. The Handler runs on the calling
     * thread's looper. A new call (the menu rebuilt) removes the previous call's runnable.
     */
    private synchronized void blinkItem(final MenuItem item) {
        if (item != null) {
            // Captured before blinking, so the original icon can be restored whatever state the
            // loop stops in.
            final Drawable originalDrawable = item.getIcon();
            // Cancels the previous loop so that two loops never toggle icons at the same time.
            if (blinkHandler != null) blinkHandler.removeCallbacksAndMessages(null);
            final Handler handler = blinkHandler = new Handler();
            handler.postDelayed(new Runnable() {
                private boolean highlighted;

                @Override
                public void run() {
                    // Ends the loop by not reposting, after putting back the original icon.
                    if (!twinklingSearch) {
                        item.setIcon(originalDrawable);
                    } else {
                        highlighted = !highlighted;
                        if (highlighted) {
                            item.setIcon(R.drawable.ic_action_red_search);
                        } else {
                            item.setIcon(originalDrawable);
                        }
                        handler.postDelayed(this, 500);
                    }
                }
            }, 500);
        }
    }

    /**
     * Does nothing when the clustermenu_enable resource is false. On Gingerbread MR1 and older,
     * the menu is installed through a post to the calling thread's looper instead of immediately.
     */
    public void showClusterMenu(final int selected, final ClusterRunner clusterRunner) {

        if (context.getResources().getBoolean(R.bool.clustermenu_enable)) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showClusterMenuNow(selected, clusterRunner);
                    }
                });
            else
                showClusterMenuNow(selected, clusterRunner);
        }

    }


    private void showClusterMenuNow(int selected, final ClusterRunner clusterRunner) {
        Log.d("GalleryActionBar",
                "showClusterMenu: runner=" + clusterRunner);

        // The runner stays null while the adapter and selection are set, because setting the
        // selected item can call onNavigationItemSelected. The caller's runner is stored only
        // after that.
        this.clusterRunner = null;
        actionBar.setListNavigationCallbacks(clusterAdapter, this);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        selectItemById(selected);
        this.clusterRunner = clusterRunner;
    }

    /**
     * Disarms the runner. With reset, the bar also leaves list navigation.
     */
    public void clearClusterMenu(boolean reset) {
        this.clusterRunner = null;
        if (reset) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    public void setTitle(String title) {
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    public void setSelectedItem(int itemPosition) {
        if (actionBar != null)
            actionBar.setSelectedNavigationItem(itemPosition);
    }

    public void setSubtitle(String subtitle) {
        if (actionBar != null)
            actionBar.setSubtitle(subtitle);
    }

    /**
     * Walks actionItems and counts visible items to find the dropdown position. For example, with
     * all items visible, id 2 is index 2 and position 2; with locations hidden, id 2 is still
     * index 2 but position 1. When no item has the id, the selection is left unchanged and false
     * is returned.
     */
    private boolean selectItemById(int id) {
        for (int i = 0, n = actionItems.length, position = 0; i < n; i++) {
            if (actionItems[i].id == id) {
                actionBar.setSelectedNavigationItem(position);
                this.selectedIndex = i;
                return true;
            }
            if (actionItems[i].visible) position++;
        }
        return false;
    }

    /**
     * Maps the dropdown position back to a table index. Calls the runner only when the grouping
     * actually changes and the runner is armed, and holds the GL render lock for the length of
     * that call. Returns false.
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition) {

        // The dropdown counts only visible items; selectedIndex and actionItems count all.
        itemPosition = clusterAdapter.toPosition(itemPosition);
        if (itemPosition != selectedIndex && clusterRunner != null) {
            this.activity.getGLRoot().lockRenderThread();
            try {
                clusterRunner.selectCluster(actionItems[itemPosition].id);
            } finally {
                this.activity.getGLRoot().unlockRenderThread();
            }
        }
        return false;
    }

    /**
     * Exposes only the visible actionItems. Every method recounts visibility, so setItemVisible
     * takes effect on the next adapter query.
     */
    private class ClusterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int count = 0;
            for (int i = 0; i < actionItems.length; ++i) {
                if (actionItems[i].visible) ++count;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return actionItems[toPosition(position)];
        }

        @Override
        public long getItemId(int position) {
            return actionItems[toPosition(position)].id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row, which must be a TextView as the action_bar_text root is.
            View result = (convertView == null)
                    ? inflater.inflate(R.layout.action_bar_text, parent, false)
                    : convertView;
            TextView tv = (TextView) result;
            tv.setText(actionItems[toPosition(position)].titleResId);
            return result;
        }

        // Maps a position among the visible items to an index in actionItems.
        private int toPosition(int position) {
            int count = 0;
            for (int i = 0; i < actionItems.length; ++i) {
                if (actionItems[i].visible) ++count;
                if (position == count - 1) return i;
            }
            return -1;
        }
    }

}

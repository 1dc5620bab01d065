/*
 * Shows a profile screen with an avatar, a name, a level based on the place count and a list of
 * counters, all under a fading action bar header. onCreateView switches a HomeActivity host to a
 * translucent overlay action bar, then builds the layout by hand through the FadingActionBarHelper
 * fields and stores the profile views it finds. onResume gets the SimpleFacebook instance and a
 * profile, then calls updateProfile, which fills whichever of those views exist. Media counts are
 * computed once and cached, and the friend count arrives later through a callback that replaces
 * the list adapter.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.manuelpeinado.fadingactionbar.FadingActionBarHelper;
import com.manuelpeinado.fadingactionbar.FadingActionBarHelperBase;
import com.manuelpeinado.fadingactionbar.FadingActionBarHelperBase.HeaderHeightListener;
import com.manuelpeinado.fadingactionbar.Utils;
import com.manuelpeinado.fadingactionbar.view.ObservableScrollView;
import com.manuelpeinado.fadingactionbar.view.ObservableWebViewWithHeader;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.ellevan.media.ImageLoader8;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.Profile;
import com.ellevan.network.LoginManager;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.HomeActivity;
import com.drasavo.android.gallery8.app.SimpleAnimationListener;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ProfileFragment extends BaseFragment implements DrawerLayout.DrawerListener {

  private ImageView avatarView;
  private TextView usernameView;
  private TextView levelView;
  /**
   * Comes from the constructor, from onEvent or, as a fallback in onResume, from Profile.get(); it
   * is null until one of them runs.
   */
  private Profile profile;
  private SimpleFacebook facebook;
  /**
   * Filled lazily by getMediaInfo and never reset here, so the counts stay as they were at the
   * first call for the life of this fragment instance.
   */
  private PlaceNameProvider.MediaInfo mediaInfo;
  /**
   * Reassigned in onAttach, onCreateView and onResume, so later calls use the current host.
   */
  private Activity activity;
  ListView listView;
  private FadingActionBarHelper actionBarHelper;

  /**
   * The profile stays null here, so onResume falls back to Profile.get() or onEvent supplies one.
   */
  public ProfileFragment() {
  }

  public ProfileFragment(Profile profile) {
    this.profile = profile;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    activity = getActivity();
    // Only a HomeActivity host is told to overlay a translucent action bar; alpha 0 starts it
    // fully transparent over the header.
    if (activity instanceof HomeActivity) {
      HomeActivity homeActivity = (HomeActivity) activity;
      homeActivity.contentShifted = false;
      homeActivity.translucentActionBar = true;
      homeActivity.refreshActionBarOverlay();
      homeActivity.animateActionBarAlpha(0);
    }

    // The helper is configured with four layout resources and bound to the activity before the
    // view tree below is assembled from those fields.
    actionBarHelper = new FadingActionBarHelper();
    actionBarHelper.actionBarBackgroundResId = R.drawable.actionbar_translucent;
    actionBarHelper.headerLayoutResId = R.layout.profile_header;
    actionBarHelper.headerOverlayLayoutResId = R.layout.profile_header_overlay;
    actionBarHelper.contentLayoutResId = R.layout.profile_fragment;
    actionBarHelper.initActionBar(activity);

    // Build the fading action bar layout around the content view
    FadingActionBarHelperBase helper = actionBarHelper;
    helper.inflater = inflater;
    // An existing contentView is reused; otherwise it is inflated with no parent so it can be
    // added to whichever container is chosen below.
    if (helper.contentView == null) {
      helper.contentView = inflater.inflate(helper.contentLayoutResId, null);
    }
    // The container is chosen by content type: a view with android.R.id.list gets the list
    // container, an ObservableWebViewWithHeader gets the web view container, and anything else
    // gets the scroll view container.
    ListView contentList = (ListView) helper.contentView.findViewById(android.R.id.list);
    ViewGroup rootView;
    if (contentList != null) {
      rootView = (ViewGroup) helper.inflater.inflate(com.manuelpeinado.fadingactionbar.R.layout.fab__listview_container, null);
      rootView.addView(helper.contentView);
      helper.headerContainer = (FrameLayout) rootView.findViewById(com.manuelpeinado.fadingactionbar.R.id.fab__header_container);
      helper.emptyHeaderContainer(helper.headerContainer);
      helper.inflateHeader(helper.headerContainer, helper.headerLayoutResId);
      // A list header that starts at zero height, added as not selectable (false), so the header
      // overlay below is placed in the list's first row.
      helper.marginView = new FrameLayout(contentList.getContext());
      helper.marginView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
      contentList.addHeaderView(helper.marginView, null, false);
      helper.listViewBackgroundView = rootView.findViewById(com.manuelpeinado.fadingactionbar.R.id.fab__listview_background);
      FrameLayout.LayoutParams backgroundParams = (FrameLayout.LayoutParams) helper.listViewBackgroundView.getLayoutParams();
      // The background behind the list is sized to the full display height.
      backgroundParams.height = Utils.getDisplayHeight(contentList.getContext());
      helper.listViewBackgroundView.setLayoutParams(backgroundParams);
      // The helper's scroll listener is what drives the header and action bar fade for the list
      // case.
      contentList.setOnScrollListener(helper.onScrollListener);
    } else if (helper.contentView instanceof ObservableWebViewWithHeader) {
      rootView = (ViewGroup) helper.inflater.inflate(com.manuelpeinado.fadingactionbar.R.layout.fab__webview_container, null);
      ObservableWebViewWithHeader webView = (ObservableWebViewWithHeader) helper.contentView;
      webView.setOnScrollChangedCallback(helper.onScrollChangedCallback);
      rootView.addView(webView);
      helper.headerContainer = (FrameLayout) rootView.findViewById(com.manuelpeinado.fadingactionbar.R.id.fab__header_container);
      helper.emptyHeaderContainer(helper.headerContainer);
      helper.inflateHeader(helper.headerContainer, helper.headerLayoutResId);
      helper.marginView = new FrameLayout(webView.getContext());
      // Color 0 makes the margin fully transparent so the header behind the web view shows
      // through.
      helper.marginView.setBackgroundColor(0);
      helper.marginView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      webView.addView(helper.marginView);
    } else {
      rootView = (ViewGroup) helper.inflater.inflate(com.manuelpeinado.fadingactionbar.R.layout.fab__scrollview_container, null);
      ((ObservableScrollView) rootView.findViewById(com.manuelpeinado.fadingactionbar.R.id.fab__scroll_view))
          .setOnScrollChangedCallback(helper.onScrollChangedCallback);
      ViewGroup contentContainer = (ViewGroup) rootView.findViewById(com.manuelpeinado.fadingactionbar.R.id.fab__container);
      LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      helper.contentView.setLayoutParams(contentParams);
      contentContainer.addView(helper.contentView);
      helper.headerContainer = (FrameLayout) rootView.findViewById(com.manuelpeinado.fadingactionbar.R.id.fab__header_container);
      helper.emptyHeaderContainer(helper.headerContainer);
      helper.inflateHeader(helper.headerContainer, helper.headerLayoutResId);
      helper.marginView = (FrameLayout) contentContainer.findViewById(com.manuelpeinado.fadingactionbar.R.id.fab__content_top_margin);
      // A margin click listener is attached only if one was set on the helper.
      if (helper.marginClickListener != null) {
        helper.marginView.setOnClickListener(helper.marginClickListener);
      }
    }
    if (helper.headerOverlayView == null && helper.headerOverlayLayoutResId != 0) {
      // The overlay is inflated against marginView for its layout params but not attached (false);
      // the next block adds it, which also covers an overlay view that was set earlier.
      helper.headerOverlayView = inflater.inflate(helper.headerOverlayLayoutResId, helper.marginView, false);
    }
    if (helper.headerOverlayView != null) {
      helper.marginView.addView(helper.headerOverlayView);
    }
    // Measured height is used as an estimate of the header height until layout completes
    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT,
        View.MeasureSpec.EXACTLY);
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT,
        View.MeasureSpec.EXACTLY);
    helper.headerView.measure(widthMeasureSpec, heightMeasureSpec);
    helper.updateHeaderHeight(helper.headerView.getMeasuredHeight());
    // The global layout listener replaces the estimated header height once real layout happens.
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderHeightListener(helper));

    // Any of these lookups can return null if the layouts lack the id; updateProfile checks each
    // one before use.
    avatarView = (ImageView) rootView.findViewById(R.id.avatar);
    usernameView = (TextView) rootView.findViewById(R.id.username);
    levelView = (TextView) rootView.findViewById(R.id.level);
    listView = (ListView) rootView.findViewById(R.id.list);

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    activity = getActivity();
    facebook = SimpleFacebook.getInstance(activity);
    // A profile passed to the constructor or set by onEvent takes precedence over the stored one.
    if (profile == null) {
      profile = Profile.get();
    }
    updateProfile(profile);

  }

  /**
   * Limits Facebook picture requests for a logged-in profile with no picture URL: starting from 2,
   * two empty answers lead to the default Facebook icon on the third call. It is reset to 2
   * whenever a URL is present.
   */
  private int pictureRetries = 2;

  /**
   * Synchronized on the fragment, so the lifecycle call and the callback re-entries below run one
   * at a time.
   */
  public final synchronized void updateProfile(Profile profile) {
    if (avatarView != null) {
      if (profile != null) {
        // Avatar order: load a non-empty picture URL, otherwise ask Facebook while logged in and
        // retries remain, otherwise show a default icon.
        if (!TextUtils.isEmpty(profile.getPicture())) {
          pictureRetries = 2;
          ImageLoader8.getInstance().displayImageWithOptions(profile.getPicture(), avatarView);
        } else if (LoginManager.getInstance().isLoggedIn(activity)) {
          if (pictureRetries > 0) {
            pictureRetries--;
            Profile.requestPicture(getFacebook(), new OnProfileListener() {
              @Override
              public final void onProfile(com.sromku.simple.fb.entities.Profile response) {
                // Re-enters updateProfile with the loaded profile; if its picture is still empty,
                // another retry is used.
                updateProfile(Profile.load(response));
              }
            });
          } else {
            avatarView.setImageResource(R.drawable.com_facebook_profile_default_icon);
          }
        } else {
          avatarView.setImageResource(R.drawable.ic_card_avatar);
        }
      } else {
        avatarView.setImageResource(R.drawable.ic_card_avatar);
      }
    }

    // The name is also empty when usernameView is null, so in that case the action bar title below
    // is blanked even if the profile has a name.
    final String name = (usernameView != null && profile != null && !TextUtils.isEmpty(profile.getName())) //
        ? profile.getName() : "";
    if (usernameView != null) {
      usernameView.setText(name);
    }
    if (levelView != null) {
      PlaceNameProvider.MediaInfo info = getMediaInfo();
      // Level grows with the number of places
      levelView.setText(info.mediaLocationSize < 5 ? R.string.beginner
          : info.mediaLocationSize < 50 ? R.string.normal
          : info.mediaLocationSize < 500 ? R.string.player
          : info.mediaLocationSize < 5000 ? R.string.expert : R.string.champion);
    }
    // Runs even when the views are missing, so activity must be non-null and have an action bar
    // here.
    activity.getActionBar().setTitle(name);
    if (listView != null) {
      // The first list shows Follower as 0 until the friends callback supplies a count.
      List<Model> list = new ArrayList<>();
      list.add(new Model(R.drawable.ic_albums, "Photo", "" + getMediaInfo().imageSize));
      list.add(new Model(R.drawable.ic_video, "Video", "" + getMediaInfo().videoSize));
      list.add(new Model(R.drawable.ic_friends, "Follower", "0"));
      list.add(new Model(R.drawable.ic_friends, "Following", "0"));
      list.add(new Model(R.drawable.ic_nearby, "Place", "" + getMediaInfo().mediaLocationSize));
      CounterAdapter adapter = new CounterAdapter(activity, list);
      listView.setAdapter(adapter);
      // Called only so that the SimpleFacebook instance exists before the static getFriends call;
      // its return value is unused.
      getFacebook();
      SimpleFacebook.getFriends(null, new OnFriendsListener() {
        @Override
        public final void onComplete(List<com.sromku.simple.fb.entities.Profile> response) {
          // Follower is the size of the returned friends list, while Following stays 0 in both
          // versions of the list.
          int friendCount = response.size();
          if (listView != null) {
            List<Model> list = new ArrayList<>();
            list.add(new Model(R.drawable.ic_albums, "Photo", "" + getMediaInfo().imageSize));
            list.add(new Model(R.drawable.ic_video, "Video", "" + getMediaInfo().videoSize));
            list.add(new Model(R.drawable.ic_friends, "Follower", friendCount + ""));
            list.add(new Model(R.drawable.ic_friends, "Following", "0"));
            list.add(new Model(R.drawable.ic_nearby, "Place", "" + getMediaInfo().mediaLocationSize));
            CounterAdapter adapter = new CounterAdapter(activity, list);
            listView.setAdapter(adapter);
          }
        }
      });
    }
  }

  /**
   * The first call asks PlaceNameProvider for the media count and converts it, and later calls
   * return the cached object.
   */
  public final PlaceNameProvider.MediaInfo getMediaInfo() {
    if (mediaInfo == null) {
      mediaInfo = PlaceNameProvider.toMediaInfo(PlaceNameProvider.getInstance(activity).getMediaCount());
    }
    return mediaInfo;
  }

  /**
   * A posted profile is adopted only when none is set yet, so later events are ignored once a
   * profile exists.
   */
  public void onEvent(Profile profile) {
    if (this.profile == null) {
      this.profile = profile;
      updateProfile(this.profile);
    }
  }

  /**
   * Lazily creates the instance for callers that run before onResume has set it.
   */
  private SimpleFacebook getFacebook() {
    if (facebook == null) {
      facebook = SimpleFacebook.getInstance(activity);
    }
    return facebook;
  }

  @Override
  public final String getTitle() {
    return profile != null ? profile.getName() : "";
  }

  @Override
  public void onDrawerSlide(View drawerView, float slideOffset) {
  }

  @Override
  public void onDrawerStateChanged(int newState) {
  }

  @Override
  public void onDrawerClosed(View drawerView) {
  }

  @Override
  public void onDrawerOpened(View drawerView) {
  }

  @Override
  public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
    // If the superclass gives no animation, the transition resource nextAnim is loaded, unless it
    // is 0.
    Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      if (anim == null && nextAnim != 0) {
        anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
      }
      if (anim != null) {
        // The view is switched to a hardware layer for the animation and back to none when it
        // ends; both changes are posted to the view's queue. getView() must be non-null whenever
        // an animation exists.
        final View view = getView();
        view.post(new Runnable() {
          public void run() {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
          }
        });
        anim.setAnimationListener(new SimpleAnimationListener() {
          public void onAnimationEnd(Animation animation) {
            view.post(new Runnable() {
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

  /**
   * One counter row: an icon resource, a title and the counter text. isHeader defaults to false,
   * and updateProfile never sets it, so its rows always use the item layout.
   */
  public static class Model {

    public int iconRes;
    public String title;
    public String counter;
    public boolean isHeader = false;

    public Model(int iconRes, String title, String counter) {
      this.iconRes = iconRes;
      this.title = title;
      this.counter = counter;
    }
  }

  static class CounterAdapter extends ArrayAdapter<Model> {
    private final Context context;
    private final List<Model> models;

    public CounterAdapter(Context context, List<Model> models) {
      super(context, R.layout.target_item, models);
      this.context = context;
      this.models = models;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new row view is inflated on every call, because convertView is not reused.
      LayoutInflater inflator = LayoutInflater.from(context);
      View rootView;
      // Header rows show only the title in group_header_item, while other rows fill the icon,
      // title and counter of target_item.
      if (!models.get(position).isHeader) {
        rootView = inflator.inflate(R.layout.target_item, parent, false);
        ImageView icon = (ImageView) rootView.findViewById(R.id.item_icon);
        TextView label = (TextView) rootView.findViewById(R.id.item_title);
        TextView value = (TextView) rootView.findViewById(R.id.item_counter);
        icon.setImageResource(models.get(position).iconRes);
        label.setText(models.get(position).title);
        value.setText(models.get(position).counter);
      } else {
        rootView = inflator.inflate(R.layout.group_header_item, parent, false);
        TextView header = (TextView) rootView.findViewById(R.id.header);
        header.setText(models.get(position).title);
      }
      return rootView;
    }
  }
}

/*
 * Drives the navigation drawer's header: it shows the signed-in user's avatar and name, and opens
 * login or the profile screen when the header is tapped. updateProfile is the single entry point;
 * onResume, every drawer state change and onEvent call it, and the Facebook profile and picture
 * requests call it again with the loaded profile. When the user is logged in but has no profile,
 * it fetches one and shows placeholders meanwhile. A missing picture is requested again up to
 * avatarRetries times. The activity, Facebook helper and tracker are captured in onResume.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.ellevan.listener.SimpleOnLoginListener;
import com.ellevan.media.ImageLoader8;
import com.ellevan.model.EventInfo;
import com.ellevan.model.Profile;
import com.ellevan.network.LoginManager;
import com.ellevan.network.OctoryClient;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.LoginDialog;

public class DrawerFragment extends Fragment implements DrawerLayout.DrawerListener {
  /**
   * Receives the ProfileFragment to show when a user with a name taps the avatar; it may be null.
   */
  public FragmentListener listener;
  Activity activity;
  EasyTracker tracker;
  private SimpleFacebook facebook;
  private ImageView avatarView;
  private ViewGroup avatarGroup;
  private TextView nameView;
  /**
   * Caps how often the picture is requested again for a profile without one; reset to 2 whenever a
   * picture is shown.
   */
  private int avatarRetries = 2;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.drawer, container, false);
    avatarView = (ImageView) v.findViewById(R.id.avatar);
    nameView = (TextView) v.findViewById(R.id.username);
    avatarGroup = (ViewGroup) v.findViewById(R.id.avatar_group);
    return v;
  }

  private SimpleFacebook getFacebook() {
    if (facebook == null) {
      facebook = SimpleFacebook.getInstance(activity);
    }
    return facebook;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDrawerSlide(final View view, final float slideOffset) {
  }

  @Override
  public void onDrawerOpened(final View view) {
  }

  @Override
  public void onDrawerClosed(final View view) {
  }

  @Override
  public void onDrawerStateChanged(final int newState) {
    // Every drag, settle or idle transition refreshes the header from the stored profile.
    updateProfile(Profile.get());
  }

  @Override
  public void onResume() {
    super.onResume();
    activity = getActivity();
    // Replaces any helper cached by getFacebook with one bound to the current activity.
    facebook = SimpleFacebook.getInstance(activity);
    tracker = EasyTracker.getInstance(activity);

    updateProfile(Profile.get());
  }

  public final synchronized void updateProfile(final Profile profile) {
    LoginManager.getInstance();
    // Logged in but with no profile yet: request it, show placeholders, and let the callback
    // re-enter with the loaded profile.
    if (LoginManager.isLoggedIn(activity) && profile == null) {
      Profile.request(getFacebook(), new OnProfileListener() {
        @Override
        public void onComplete(final com.sromku.simple.fb.entities.Profile fbProfile) {
          updateProfile(Profile.load(fbProfile));
        }
      });
      if (avatarView != null) {
        avatarView.setImageResource(R.drawable.ic_card_avatar);
      }
      if (nameView != null) {
        nameView.setText("");
      }
    } else {
      if (avatarView != null) {
        if (profile == null) {
          avatarView.setImageResource(R.drawable.ic_card_avatar);
        } else {
          if (!TextUtils.isEmpty(profile.getPicture())) {
            avatarRetries = 2;
            ImageLoader8.getInstance().displayImageWithOptions(profile.getPicture(), avatarView);
          } else {
            LoginManager.getInstance();
            if (LoginManager.isLoggedIn(activity)) {
              // With avatarRetries at 2, a profile without a picture triggers two requestPicture
              // calls; on the third pass the Facebook default icon is shown instead.
              if (avatarRetries > 0) {
                --avatarRetries;
                Profile.requestPicture(getFacebook(), new OnProfileListener() {
                  @Override
                  public void onComplete(final com.sromku.simple.fb.entities.Profile fbProfile) {
                    updateProfile(Profile.load(fbProfile));
                  }
                });
              } else {
                avatarView.setImageResource(R.drawable.com_facebook_profile_default_icon);
              }
            } else {
              avatarView.setImageResource(R.drawable.ic_card_avatar);
            }
          }
        }
      }
      if (nameView != null) {
        LoginManager.getInstance();
        // A name appears only when the user is logged in and a profile is present; otherwise the
        // login prompt text is shown.
        if (LoginManager.isLoggedIn(activity) && profile != null) {
          if (!TextUtils.isEmpty(profile.getName())) {
            nameView.setText(profile.getName());
          } else {
            nameView.setText("");
          }
        } else {
          nameView.setText(R.string.login);
        }
      }
      if (avatarGroup != null) {
        // The listener captures this call's profile. A null or nameless profile sends the tap to
        // the login dialog, any other opens its ProfileFragment, and each tap is logged to
        // OctoryClient and analytics.
        avatarGroup.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
            if (profile == null || TextUtils.isEmpty(profile.getName())) {
              OctoryClient.getInstance(activity);
              OctoryClient.logObject(new EventInfo(activity, "ui_action", "side_menu_option_click", "side_menu_login"));
              tracker.send(MapBuilder.createEvent("ui_action", "side_menu_option_click", "side_menu_login", null).build());
              LoginDialog.requireLogin(activity, new SimpleOnLoginListener());
            } else {
              OctoryClient.getInstance(activity);
              OctoryClient.logObject(new EventInfo(activity, "ui_action", "side_menu_option_click", "side_menu_profile"));
              tracker.send(MapBuilder.createEvent("ui_action", "side_menu_option_click", "side_menu_profile", null).build());
              if (listener != null) {
                listener.onSelected(new ProfileFragment(profile));
              }
            }
          }
        });
      }
    }
  }

  /**
   * Same path as updateProfile, for callers that deliver a Profile as an event object.
   */
  public void onEvent(final Profile profile) {
    updateProfile(profile);
  }

  public interface FragmentListener {
    void onSelected(Fragment fragment);
  }

  /**
   * Does nothing on selection, for callers that need a non-null listener.
   */
  public static class SimpleFragmentListener implements FragmentListener {
    @Override
    public void onSelected(Fragment fragment) {
    }
  }

}

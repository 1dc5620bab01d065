/*
 * Base for screens that show getTitle in the activity title and action bar once attached, and that
 * log start, stop and resume to OctoryClient. On each resume it also reports a screen view named
 * after the concrete class to Google Analytics. The tracker is fetched in onCreate, so onResume
 * relies on onCreate having run first, which the fragment lifecycle provides. The Up button
 * navigates to the parent activity.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.ellevan.model.ActivityInfo;
import com.ellevan.network.OctoryClient;

public abstract class BaseFragment extends Fragment {
  private Tracker tracker;

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (isAdded()) {
      getActivity().setTitle(getTitle());
      if (getActivity().getActionBar() != null) {
        getActivity().getActionBar().setTitle(getTitle());
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    OctoryClient.getInstance(getActivity());
    OctoryClient.logObject(new ActivityInfo(this, "start"));
  }

  @Override
  public void onStop() {
    super.onStop();
    OctoryClient.getInstance(getActivity());
    OctoryClient.logObject(new ActivityInfo(this, "stop"));
  }

  /**
   * Subclasses override this to name their screen; the empty default is applied as it is.
   */
  public String getTitle() {
    return "";
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        NavUtils.navigateUpFromSameTask(getActivity());
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tracker = EasyTracker.getInstance(getActivity());
  }

  @Override
  public void onResume() {
    super.onResume();
    // The screen name is set on the tracker before the view hit is sent, so that hit carries it.
    tracker.set("&cd", getClass().getSimpleName());
    tracker.send(MapBuilder.createAppView().build());
    OctoryClient.getInstance(getActivity());
    OctoryClient.logObject(new ActivityInfo(this, "resume"));
  }

}

/*
 * Shows a swipeable two-page guide, one page for photos and one for the map, with a circle
 * indicator that tracks the pager. The pages are EventGuideTabSubFragment instances that a
 * state-saving adapter on the child fragment manager creates on demand.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drasavo.android.gallery8.R;
import com.viewpagerindicator.CirclePageIndicator;

public class EventGuideTabFragment extends Fragment {
  /**
   * Only its length is used, which fixes the page count at two.
   */
  private static final String[] TABS = {"Photo", "Map"};

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.event_guide_tab, container, false);
    if (rootView != null) {
      // The child fragment manager ties the pages to this fragment's lifecycle.
      EventGuideAdapter adapter = new EventGuideAdapter(getChildFragmentManager());
      ViewPager pager = (ViewPager) rootView.findViewById(R.id.event_guide_pager);
      pager.setAdapter(adapter);
      CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.event_guide_indicator);
      indicator.setViewPager(pager);
    }
    return rootView;
  }

  class EventGuideAdapter extends FragmentStatePagerAdapter {


    public EventGuideAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int i) {
      // Positions other than 0 and 1 yield null; getCount keeps the pager within that range.
      Fragment fragment = null;

      if (i == 0) {
        fragment = new EventGuideTabSubFragment(R.string.guide_event_detail_photo, R.drawable.event_sample_photo);
      } else if (i == 1) {
        fragment = new EventGuideTabSubFragment(R.string.guide_event_detail_map, R.drawable.event_sample_map);
      }

      return fragment;
    }

    @Override
    public int getCount() {
      return TABS.length;
    }
  }
}

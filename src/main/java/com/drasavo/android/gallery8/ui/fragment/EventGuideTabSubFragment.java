/*
 * Displays one guide page: a text resource above an image resource, both given at construction.
 * The ids are stored in the arguments bundle and read back in onCreateView, which sets them on the
 * text and image views.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasavo.android.gallery8.R;

public class EventGuideTabSubFragment extends Fragment {
  /**
   * Both ids travel in the arguments, which the framework keeps for a page it re-creates through
   * the no-arg constructor.
   */
  private int titleRes;
  private int imageRes;

  public EventGuideTabSubFragment() {
    super();
  }

  /**
   * These keys must match the ones read in onCreateView.
   */
  public EventGuideTabSubFragment(final int titleRes, final int imageRes) {
    this();
    Bundle args = new Bundle();
    args.putInt("titleRes", titleRes);
    args.putInt("imageRes", imageRes);
    setArguments(args);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.event_guide_tab_sub, container, false);
    titleRes = getArguments().getInt("titleRes");
    imageRes = getArguments().getInt("imageRes");
    if (v != null) {
      ((TextView) v.findViewById(R.id.text)).setText(titleRes);
      ((ImageView) v.findViewById(R.id.image)).setImageResource(imageRes);
    }
    return v;
  }
}

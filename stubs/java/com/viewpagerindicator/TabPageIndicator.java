// Stand-in for ViewPagerIndicator's TabPageIndicator: a row of tabs with the pages' titles; the
// current page's tab is selected and a tap on a tab switches the ViewPager to its page.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView {

  private final LinearLayout tabs;

  public TabPageIndicator(Context context) {
    this(context, null);
  }

  public TabPageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFillViewport(true);
    setHorizontalScrollBarEnabled(false);
    tabs = new LinearLayout(context);
    addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /**
   * The library throws IllegalStateException for a pager without an adapter; here getAdapter()
   * gives null and the loop throws NullPointerException.
   */
  public void setViewPager(final ViewPager pager) {
    tabs.removeAllViews();
    int pad = (int) (12 * getResources().getDisplayMetrics().density);
    for (int i = 0; i < pager.getAdapter().getCount(); i++) {
      TextView tab = new TextView(getContext());
      tab.setText(pager.getAdapter().getPageTitle(i));
      tab.setGravity(Gravity.CENTER);
      tab.setPadding(pad, pad, pad, pad);
      final int position = i;
      tab.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          pager.setCurrentItem(position);
        }
      });
      tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        select(position);
      }
    });
    select(pager.getCurrentItem());
  }

  /**
   * Only flags the tab; the library also scrolls the strip to show it.
   */
  private void select(int position) {
    for (int i = 0; i < tabs.getChildCount(); i++) {
      tabs.getChildAt(i).setSelected(i == position);
    }
  }
}

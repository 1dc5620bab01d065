// Stand-in for the ViewPagerPlayer of the JazzyViewPager package: plays a ViewPager's pages one
// after another, every five seconds, starting over after a drag, and hands page events on to onPageChangeListener.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class ViewPagerPlayer implements ViewPager.OnPageChangeListener {

  /** Keeps playing: after each page the next is scheduled. */
  public boolean keepPlaying;
  /** Gets the pager's page events. */
  public ViewPager.OnPageChangeListener onPageChangeListener;

  private final ViewPager viewPager;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable next = new Runnable() {
    @Override
    public void run() {
      PagerAdapter adapter = viewPager.getAdapter();
      if (adapter != null && adapter.getCount() > 1 && viewPager.isShown()) {
        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
      }
      if (keepPlaying) {
        handler.postDelayed(this, 5000);
      }
    }
  };

  public ViewPagerPlayer(Context context, ViewPager viewPager) {
    this.viewPager = viewPager;
    viewPager.addOnPageChangeListener(this);
  }

  /** Sets the pages to play. */
  public void setAdapter(PagerAdapter adapter) {
    viewPager.setAdapter(adapter);
  }

  /** Starts playing. */
  public void play() {
    handler.removeCallbacks(next);
    handler.postDelayed(next, 5000);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    if (onPageChangeListener != null) {
      onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
  }

  @Override
  public void onPageSelected(int position) {
    if (onPageChangeListener != null) {
      onPageChangeListener.onPageSelected(position);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    if (state == ViewPager.SCROLL_STATE_DRAGGING && keepPlaying) {
      play();
    }
    if (onPageChangeListener != null) {
      onPageChangeListener.onPageScrollStateChanged(state);
    }
  }
}

// Stand-in for imbryk's LoopViewPager: a ViewPager that shows its adapter's pages in an endless
// loop, by adding a copy of the last page before the first and of the first after the last, and
// jumping from a copy to its page once scrolling stops. Page positions it reports are the looped
// ones; toRealPosition(position, count) turns them into the adapter's.
package com.imbryk.viewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LoopViewPager extends ViewPager {

  private boolean caching;

  public LoopViewPager(Context context) {
    this(context, null);
  }

  public LoopViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    addOnPageChangeListener(new SimpleOnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {
        PagerAdapter adapter = getAdapter();
        if (state == SCROLL_STATE_IDLE && adapter instanceof LoopAdapter && adapter.getCount() > 1) {
          int position = getCurrentItem();
          if (position == 0 || position == adapter.getCount() - 1) {
            setCurrentItem(toRealPosition(position, ((LoopAdapter) adapter).real.getCount()) + 1, false);
          }
        }
      }
    });
  }

  /** The adapter's position for a looped position. */
  public static int toRealPosition(int position, int count) {
    return count > 1 ? (position - 1 + count) % count : 0;
  }

  /** Keeps all pages, the loop's copies included, instead of re-creating them. */
  public void setCaching(boolean caching) {
    this.caching = caching;
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    LoopAdapter loop = new LoopAdapter(adapter);
    super.setAdapter(loop);
    if (caching) {
      setOffscreenPageLimit(Math.max(1, loop.getCount()));
    }
    setCurrentItem(loop.getCount() > 1 ? 1 : 0, false);
  }

  static class LoopAdapter extends PagerAdapter {
    final PagerAdapter real;

    LoopAdapter(PagerAdapter real) {
      this.real = real;
      real.registerDataSetObserver(new DataSetObserver() {
        @Override
        public void onChanged() {
          notifyDataSetChanged();
        }
      });
    }

    @Override
    public int getCount() {
      int count = real.getCount();
      return count > 1 ? count + 2 : count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      return real.instantiateItem(container, toRealPosition(position, real.getCount()));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      real.destroyItem(container, toRealPosition(position, real.getCount()), object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      real.setPrimaryItem(container, toRealPosition(position, real.getCount()), object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
      real.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
      real.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return real.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
      return real.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
      real.restoreState(state, loader);
    }
  }
}

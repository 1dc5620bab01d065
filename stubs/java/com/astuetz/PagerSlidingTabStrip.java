// Stand-in for the PagerSlidingTabStrip fork: a row of tabs (titles, or unselected/selected icons
// from an IconTabProvider) for a ViewPager, with a sliding indicator, dividers that can be hidden,
// and a listener for tab clicks. A tap on a tab switches the pager to its page.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

  public interface IconTabProvider {
    /** The icon of an unselected tab. */
    int getPageIconResId(int position);

    /** The icon of the selected tab. */
    int getPageSelectedIconResId(int position);
  }

  public interface OnTabClickListener {
    void onTabClick(int position);
  }

  private final LinearLayout tabsContainer;
  private final Paint paint = new Paint();
  private ViewPager pager;
  private ViewPager.OnPageChangeListener delegate;
  private OnTabClickListener tabClickListener;
  private int currentPosition;
  private float currentOffset;
  private int indicatorColor = 0xFF666666;
  private int dividerColor = 0x1A000000;
  private boolean dividerVisible = true;
  private int textColor = 0xFF666666;
  private Typeface typeface;
  private int typefaceStyle = Typeface.BOLD;
  private final float density;

  public PagerSlidingTabStrip(Context context) {
    this(context, null);
  }

  public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The attrs and defStyle go only to the superclass: this stub reads no styled attributes, unlike
   * the library, which takes colors and sizes such as the indicator color from XML.
   */
  public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setFillViewport(true);
    setWillNotDraw(false);
    setHorizontalScrollBarEnabled(false);
    density = getResources().getDisplayMetrics().density;
    tabsContainer = new LinearLayout(context);
    addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public void setViewPager(ViewPager pager) {
    this.pager = pager;
    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        currentOffset = positionOffset;
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
          smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
        }
        invalidate();
        if (delegate != null) {
          delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
      }

      @Override
      public void onPageSelected(int position) {
        updateTabs(position);
        if (delegate != null) {
          delegate.onPageSelected(position);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        if (delegate != null) {
          delegate.onPageScrollStateChanged(state);
        }
      }
    });
    tabsContainer.removeAllViews();
    // A pager without an adapter fails here with a NullPointerException in this stub, unlike the
    // library, which checks first and throws IllegalStateException.
    for (int i = 0; i < pager.getAdapter().getCount(); i++) {
      View tab;
      if (pager.getAdapter() instanceof IconTabProvider) {
        tab = new ImageButton(getContext());
        tab.setBackgroundColor(Color.TRANSPARENT);
      } else {
        TextView text = new TextView(getContext());
        text.setText(pager.getAdapter().getPageTitle(i));
        text.setGravity(Gravity.CENTER);
        tab = text;
      }
      final int position = i;
      tab.setFocusable(true);
      tab.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          PagerSlidingTabStrip.this.pager.setCurrentItem(position);
          if (tabClickListener != null) {
            tabClickListener.onTabClick(position);
          }
        }
      });
      tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }
    currentPosition = pager.getCurrentItem();
    updateTabs(currentPosition);
  }

  private void updateTabs(int selectedPosition) {
    for (int i = 0; i < tabsContainer.getChildCount(); i++) {
      View tab = tabsContainer.getChildAt(i);
      boolean selected = i == selectedPosition;
      tab.setSelected(selected);
      if (tab instanceof ImageButton) {
        IconTabProvider icons = (IconTabProvider) pager.getAdapter();
        ((ImageButton) tab).setImageResource(
            selected ? icons.getPageSelectedIconResId(i) : icons.getPageIconResId(i));
      } else {
        ((TextView) tab).setTextColor(textColor);
        ((TextView) tab).setTypeface(typeface, typefaceStyle);
      }
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    View tab = tabsContainer.getChildAt(currentPosition);
    if (tab == null) {
      return;
    }
    int height = getHeight();
    float left = tab.getLeft();
    float right = tab.getRight();
    View next = tabsContainer.getChildAt(currentPosition + 1);
    if (next != null && currentOffset > 0) {
      left += currentOffset * (next.getLeft() - left);
      right += currentOffset * (next.getRight() - right);
    }
    paint.setColor(indicatorColor);
    canvas.drawRect(left, height - 3 * density, right, height, paint);
    if (dividerVisible) {
      paint.setColor(dividerColor);
      for (int i = 1; i < tabsContainer.getChildCount(); i++) {
        float x = tabsContainer.getChildAt(i).getLeft();
        canvas.drawRect(x, 12 * density, x + density, height - 12 * density, paint);
      }
    }
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    delegate = listener;
  }

  public void setOnTabClickListener(OnTabClickListener listener) {
    tabClickListener = listener;
  }

  public void setDividerVisible(boolean visible) {
    dividerVisible = visible;
    invalidate();
  }

  public void setDividerColor(int color) {
    dividerColor = color;
    invalidate();
  }

  public void setIndicatorColor(int color) {
    indicatorColor = color;
    invalidate();
  }

  public void setTextColor(int color) {
    textColor = color;
    if (pager != null) {
      updateTabs(pager.getCurrentItem());
    }
  }

  public void setTypeface(Typeface typeface, int style) {
    this.typeface = typeface;
    typefaceStyle = style;
    if (pager != null) {
      updateTabs(pager.getCurrentItem());
    }
  }
}

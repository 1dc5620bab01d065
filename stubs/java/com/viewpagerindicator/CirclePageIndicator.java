// Stand-in for ViewPagerIndicator's CirclePageIndicator: one circle per page of a ViewPager, the
// current page's filled.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private ViewPager pager;

  public CirclePageIndicator(Context context) {
    this(context, null);
  }

  public CirclePageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The library throws IllegalStateException for a pager without an adapter, while onDraw here
   * just draws nothing; the fill also jumps on selection instead of sliding.
   */
  public void setViewPager(ViewPager pager) {
    this.pager = pager;
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        invalidate();
      }
    });
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (pager == null || pager.getAdapter() == null) {
      return;
    }
    int count = pager.getAdapter().getCount();
    float radius = 3 * getResources().getDisplayMetrics().density;
    float step = 4 * radius;
    float x = (getWidth() - (count - 1) * step) / 2;
    float y = getHeight() / 2f;
    for (int i = 0; i < count; i++) {
      paint.setStyle(i == pager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
      paint.setColor(i == pager.getCurrentItem() ? Color.WHITE : Color.GRAY);
      canvas.drawCircle(x + i * step, y, radius, paint);
    }
  }
}

// Stand-in for TwoWayView 1.0's SpannableGridLayoutManager: a grid whose items say their spans in
// their LayoutParams; it hands the layout on to recyclerview-v7's GridLayoutManager (column
// spans only).
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SpannableGridLayoutManager extends GridLayoutManager {

  public static class LayoutParams extends GridLayoutManager.LayoutParams {
    public int rowSpan = 1;
    public int colSpan = 1;

    public LayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
    }
  }

  public SpannableGridLayoutManager(Context context, int columns) {
    super(context, columns);
    setSpanSizeLookup(new SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        View view = findViewByPosition(position);
        return view == null ? 1 : Math.min(((LayoutParams) view.getLayoutParams()).colSpan, getSpanCount());
      }
    });
  }

  @Override
  public RecyclerView.LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(super.generateDefaultLayoutParams());
  }

  @Override
  public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
    return new LayoutParams(context, attrs);
  }

  @Override
  public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
    return new LayoutParams(lp);
  }

  @Override
  public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
    return lp instanceof LayoutParams;
  }
}

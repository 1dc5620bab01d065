// Stand-in for TwoWayView 1.0's ItemClickSupport: reports taps on a RecyclerView's items.
package org.lucasr.twowayview;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ItemClickSupport implements RecyclerView.OnItemTouchListener {

  public interface OnItemClickListener {
    void onItemClick(RecyclerView parent, View view, int position, long id);
  }

  private final RecyclerView recyclerView;
  private final GestureDetector detector;
  private OnItemClickListener listener;

  private ItemClickSupport(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
    detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        View child = ItemClickSupport.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null) {
          int position = ItemClickSupport.this.recyclerView.getChildAdapterPosition(child);
          if (position != RecyclerView.NO_POSITION) {
            listener.onItemClick(ItemClickSupport.this.recyclerView, child, position,
                ItemClickSupport.this.recyclerView.getAdapter().getItemId(position));
          }
        }
        return false;
      }
    });
  }

  /**
   * Each call adds a new support, so two calls report each tap twice; TwoWayView's addTo reuses
   * the one already on the view.
   */
  public static ItemClickSupport addTo(RecyclerView recyclerView) {
    ItemClickSupport support = new ItemClickSupport(recyclerView);
    recyclerView.addOnItemTouchListener(support);
    return support;
  }

  /**
   * No long-click listener here, unlike TwoWayView's ItemClickSupport.
   */
  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
    detector.onTouchEvent(e);
    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView rv, MotionEvent e) {
  }

  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
  }
}

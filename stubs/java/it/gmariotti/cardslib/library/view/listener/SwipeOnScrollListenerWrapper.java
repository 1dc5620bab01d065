// Stand-in for the cardslib fork's SwipeOnScrollListenerWrapper: hands scroll events on to the
// wrapped listener and stops card swipes while the list is being scrolled.
package it.gmariotti.cardslib.library.view.listener;

import android.widget.AbsListView;

import it.gmariotti.cardslib.library.view.CardListView;

public class SwipeOnScrollListenerWrapper implements AbsListView.OnScrollListener {

  private final AbsListView.OnScrollListener listener;

  public SwipeOnScrollListenerWrapper(AbsListView.OnScrollListener listener) {
    this.listener = listener;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (view instanceof CardListView) {
      ((CardListView) view).setSwipeEnabled(scrollState != SCROLL_STATE_TOUCH_SCROLL);
    }
    listener.onScrollStateChanged(view, scrollState);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
  }
}

// Stand-in for the cardslib fork's CardListView: a list of cards where a sideways swipe removes a
// card (with an undo bar to bring it back) and a pinch reports its ratio to a PinchListener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

public class CardListView extends ListView {

  public interface PinchListener {
    /** A pinch ended; the ratio is the change of the finger span (below 0: pinched in). */
    void onPinch(float pinchRatio);
  }

  public static class SimplePinchListener implements PinchListener {
    @Override
    public void onPinch(float pinchRatio) {
    }
  }

  private CardArrayAdapter cardAdapter;
  private PinchListener pinchListener;
  private boolean scaleEnabled;
  private final ScaleGestureDetector scaleDetector;
  private boolean swipeEnabled = true;

  private float downX;
  private float downY;
  private Card swipeCard;
  private View swipeView;
  private boolean swiping;

  private TextView undoBar;
  private Card undoCard;
  private int undoPosition;
  private final Runnable hideUndo = new Runnable() {
    @Override
    public void run() {
      hideUndo();
    }
  };

  public CardListView(Context context) {
    this(context, null);
  }

  public CardListView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.listViewStyle);
  }

  public CardListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      private float startSpan;

      @Override
      public boolean onScaleBegin(ScaleGestureDetector detector) {
        startSpan = detector.getCurrentSpan();
        return startSpan > 0;
      }

      @Override
      public void onScaleEnd(ScaleGestureDetector detector) {
        if (pinchListener != null) {
          pinchListener.onPinch(detector.getCurrentSpan() / startSpan - 1);
        }
      }
    });
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    cardAdapter = adapter instanceof CardArrayAdapter ? (CardArrayAdapter) adapter : null;
    super.setAdapter(adapter);
  }

  public void setPinchListener(PinchListener listener) {
    pinchListener = listener;
  }

  public void setScaleGestureEnabled(boolean enabled) {
    scaleEnabled = enabled;
  }

  public void setSwipeEnabled(boolean enabled) {
    swipeEnabled = enabled;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (scaleEnabled) {
      scaleDetector.onTouchEvent(ev);
    }
    return swipe(ev) || super.dispatchTouchEvent(ev);
  }

  /** Tracks a sideways drag of a swipeable card; true while the swipe takes the events. */
  private boolean swipe(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        swipeView = null;
        int position = pointToPosition((int) downX, (int) downY);
        Object item = position == INVALID_POSITION ? null : getItemAtPosition(position);
        if (swipeEnabled && cardAdapter != null && item instanceof Card
            && ((Card) item).swipeable && ((Card) item).swipeListener != null) {
          swipeCard = (Card) item;
          swipeView = getChildAt(position - getFirstVisiblePosition());
        }
        return false;
      case MotionEvent.ACTION_MOVE:
        if (swipeView == null || ev.getPointerCount() > 1) {
          return false;
        }
        float dx = ev.getX() - downX;
        if (!swiping && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
            && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
          swiping = true;
          MotionEvent cancel = MotionEvent.obtain(ev);
          cancel.setAction(MotionEvent.ACTION_CANCEL);
          super.dispatchTouchEvent(cancel);
          cancel.recycle();
        }
        if (swiping) {
          swipeView.setTranslationX(dx);
          swipeView.setAlpha(Math.max(0, 1 - Math.abs(dx) / getWidth()));
        }
        return swiping;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (!swiping) {
          swipeView = null;
          return false;
        }
        swiping = false;
        swipeView.setTranslationX(0);
        swipeView.setAlpha(1);
        swipeView = null;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > getWidth() / 3) {
          dismiss(swipeCard);
        }
        return true;
      default:
        return swiping;
    }
  }

  /** Removes a swiped card and, with undo on, offers to bring it back. */
  void dismiss(Card card) {
    hideUndo();
    int position = cardAdapter.getPosition(card);
    cardAdapter.remove(card);
    card.swipeListener.onSwipe(card);
    if (cardAdapter.undo) {
      undoCard = card;
      undoPosition = position;
      if (undoBar == null) {
        undoBar = new TextView(getContext());
        undoBar.setText("Undo");
        undoBar.setTextColor(Color.WHITE);
        undoBar.setBackgroundColor(0xE0303030);
        undoBar.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        undoBar.setPadding(pad, pad, pad, pad);
        undoBar.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            undo();
          }
        });
      }
      if (undoBar.getParent() == null && getParent() instanceof ViewGroup) {
        ((ViewGroup) getParent()).addView(undoBar, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
      }
      undoBar.setVisibility(VISIBLE);
      removeCallbacks(hideUndo);
      postDelayed(hideUndo, 3000);
    }
  }

  /** Puts the last swiped card back where it was. */
  void undo() {
    Card card = undoCard;
    if (card == null) {
      return;
    }
    undoCard = null;
    undoBar.setVisibility(GONE);
    removeCallbacks(hideUndo);
    cardAdapter.insert(card, Math.min(undoPosition, cardAdapter.getCount()));
    if (card.undoSwipeListener != null) {
      card.undoSwipeListener.onUndoSwipe(card);
    }
  }

  /** Ends the chance to undo the last swipe. */
  void hideUndo() {
    Card card = undoCard;
    if (card == null) {
      return;
    }
    undoCard = null;
    undoBar.setVisibility(GONE);
    if (card.undoHideSwipeListener != null) {
      card.undoHideSwipeListener.onUndoHideSwipe(card);
    }
  }
}

// Stand-in for cardslib's CardTwowayView: a RecyclerView of cards laid out by TwoWayView's
// SpannableGridLayoutManager (three columns).
package it.gmariotti.cardslib.library.extra.twoway.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import org.lucasr.twowayview.widget.SpannableGridLayoutManager;

public class CardTwowayView extends RecyclerView {

  public CardTwowayView(Context context) {
    this(context, null);
  }

  public CardTwowayView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CardTwowayView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setLayoutManager(new SpannableGridLayoutManager(context, 3));
  }
}

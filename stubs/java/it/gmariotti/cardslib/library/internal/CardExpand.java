// Stand-in for cardslib's CardExpand (a fork): the part of a card shown when its
// header's expand button opens it.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class CardExpand extends BaseCard {

  public final int innerLayout;

  public CardExpand(Context context, int innerLayout) {
    super(context);
    this.innerLayout = innerLayout;
  }

  /** Fills the views of the inflated layout. */
  public void setupInnerViewElements(View view) {
  }
}

// Stand-in for cardslib's BaseCard (a fork): a part of a card that knows its
// context, the card it belongs to and the data that card shows.
package it.gmariotti.cardslib.library.internal.base;

import android.content.Context;

import it.gmariotti.cardslib.library.internal.Card;

public abstract class BaseCard {

  /** The context. */
  public Context context;
  /** The card this part belongs to (a card belongs to itself). */
  public Card parentCard;
  /** The data the card shows. */
  public Object data;

  protected BaseCard(Context context) {
    this.context = context;
  }

  /** The context. */
  public Context getContext() {
    return context;
  }
}

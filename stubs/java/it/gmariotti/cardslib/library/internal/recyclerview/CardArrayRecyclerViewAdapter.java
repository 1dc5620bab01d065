// Stand-in for cardslib's CardArrayRecyclerViewAdapter: a BaseRecyclerViewAdapter over a list of cards.
package it.gmariotti.cardslib.library.internal.recyclerview;

import android.content.Context;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.List;

public class CardArrayRecyclerViewAdapter extends BaseRecyclerViewAdapter {

  private final List<Card> cards;

  public CardArrayRecyclerViewAdapter(Context context, List<Card> cards) {
    super(context);
    this.cards = cards;
  }

  @Override
  public Card getCard(int position) {
    return cards.get(position);
  }

  @Override
  public int getItemCount() {
    return cards.size();
  }
}

// Stand-in for cardslib's CardArrayAdapter (a fork): a list adapter whose rows
// are the cards' own layouts, each holding a CardView that is handed the next card on recycling.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import it.gmariotti.cardslib.library.view.CardView;

import java.util.List;

public class CardArrayAdapter extends ArrayAdapter<Card> {

  /** Whether a swiped card can be brought back from the undo bar. */
  public boolean undo;
  private int viewTypeCount = 1;

  public CardArrayAdapter(Context context, List<Card> cards) {
    super(context, 0, cards);
  }

  /** Lets a swiped card be brought back. */
  public void enableUndo() {
    undo = true;
  }

  /** Makes room for the two card types (0 and 1) so each recycles its own rows. */
  public void enableTwoViewTypes() {
    viewTypeCount = 2;
  }

  @Override
  public int getViewTypeCount() {
    return viewTypeCount;
  }

  @Override
  public int getItemViewType(int position) {
    return getItem(position).type;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Card card = getItem(position);
    View row = convertView;
    if (row == null) {
      row = card.cardLayout > 0
          ? LayoutInflater.from(getContext()).inflate(card.cardLayout, parent, false)
          : new CardView(getContext());
    }
    find(row).setCard(card);
    return row;
  }

  /** The CardView of a row: the row itself or the first one inside it. */
  public static CardView find(View view) {
    if (view instanceof CardView) {
      return (CardView) view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        CardView found = find(group.getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}

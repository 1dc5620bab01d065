// Stand-in for cardslib's BaseRecyclerViewAdapter (a fork): a RecyclerView adapter
// whose items are the cards' own layouts, each holding a CardView that is handed the next card.
package it.gmariotti.cardslib.library.internal.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardView;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public static class CardViewHolder extends RecyclerView.ViewHolder {
    final CardView cardView;

    public CardViewHolder(View itemView) {
      super(itemView);
      cardView = CardArrayAdapter.find(itemView);
    }
  }

  protected final Context context;
  private final SparseIntArray layouts = new SparseIntArray();

  protected BaseRecyclerViewAdapter(Context context) {
    this.context = context;
  }

  /** The card at a position. */
  public abstract Card getCard(int position);

  @Override
  public int getItemViewType(int position) {
    Card card = getCard(position);
    layouts.put(card.type, card.cardLayout);
    return card.type;
  }

  /** The card's id as a number. */
  @Override
  public long getItemId(int position) {
    String id = getCard(position).getId();
    return id == null ? RecyclerView.NO_ID : Long.parseLong(id);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    int layout = layouts.get(viewType);
    return new CardViewHolder(layout > 0
        ? LayoutInflater.from(context).inflate(layout, parent, false)
        : new CardView(context));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    onBindCardViewHolder((CardViewHolder) holder, position);
  }

  /** Shows the card of a position in the holder's CardView. */
  public void onBindCardViewHolder(CardViewHolder holder, int position) {
    holder.cardView.setCard(getCard(position));
  }
}

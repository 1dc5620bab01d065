// Stand-in for cardslib's Card (a fork): a card with a header, a thumbnail, an
// inner content layout and an expand part, its listeners, and the row layout that shows it.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.base.BaseCard;
import it.gmariotti.cardslib.library.internal.base.ImageLoader;
import it.gmariotti.cardslib.library.view.CardView;

public class Card extends BaseCard {

  public interface OnCardClickListener {
    void onClick(Card card, View view);
  }

  public interface OnSwipeListener {
    void onSwipe(Card card);
  }

  public interface OnUndoSwipeListListener {
    void onUndoSwipe(Card card);
  }

  public interface OnUndoHideSwipeListListener {
    void onUndoHideSwipe(Card card);
  }

  /** The view that shows this card, or null. */
  public CardView cardView;
  /** Background resource of the card view (0: none). */
  public int backgroundResourceId;
  /** Whether the card view casts a shadow. */
  public boolean shadow = true;
  /** Whether a swipe may remove the card (it also needs a swipe listener). */
  public boolean swipeable = true;

  public final int innerLayout;
  public int cardLayout;
  public int type;
  String id;
  public CardHeader header;
  public CardThumbnail thumbnail;
  public CardExpand expand;
  public ImageLoader imageLoader;
  public OnCardClickListener clickListener;
  public OnSwipeListener swipeListener;
  public OnUndoSwipeListListener undoSwipeListener;
  public OnUndoHideSwipeListListener undoHideSwipeListener;

  public Card(Context context, int innerLayout) {
    super(context);
    this.innerLayout = innerLayout;
    parentCard = this;
  }

  /** Sets the view type, for recycling rows among cards of the same layout. */
  public void setType(int type) {
    this.type = type;
  }

  /** Sets the row layout, which holds a CardView. */
  public void setCardLayout(int cardLayout) {
    this.cardLayout = cardLayout;
  }

  /** Sets the id. */
  public void setId(String id) {
    this.id = id;
  }

  /** The id. */
  public String getId() {
    return id;
  }

  public void addCardHeader(CardHeader header) {
    this.header = header;
    header.parentCard = this;
  }

  public void addCardThumbnail(CardThumbnail thumbnail) {
    this.thumbnail = thumbnail;
    thumbnail.parentCard = this;
  }

  public void addCardExpand(CardExpand expand) {
    this.expand = expand;
    expand.parentCard = this;
  }

  public void setImageLoader(ImageLoader imageLoader) {
    this.imageLoader = imageLoader;
  }

  public void setOnClickListener(OnCardClickListener listener) {
    clickListener = listener;
  }

  public void setOnSwipeListener(OnSwipeListener listener) {
    swipeListener = listener;
  }

  public void setOnUndoSwipeListListener(OnUndoSwipeListListener listener) {
    undoSwipeListener = listener;
  }

  public void setOnUndoHideSwipeListListener(OnUndoHideSwipeListListener listener) {
    undoHideSwipeListener = listener;
  }

  /** Fills the views of the inflated inner layout. */
  public void setupInnerViewElements(ViewGroup parent, View view) {
  }
}

// Stand-in for cardslib's CardView (a fork): shows one Card (header with title,
// expand button and popup menu, thumbnail, inner content, expand part) above the view's own
// children, and is given the next card when its row is recycled.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public class CardView extends LinearLayout {

  protected Card card;
  private LinearLayout headerView;
  private ImageView thumbnailView;
  private FrameLayout contentView;
  private FrameLayout expandView;
  private int contentLayout = -1;
  private int headerLayout = -1;

  public CardView(Context context) {
    this(context, null);
  }

  public CardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CardView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOrientation(VERTICAL);
  }

  public void setCard(Card card) {
    if (this.card != null && this.card.cardView == this) {
      this.card.cardView = null;
    }
    this.card = card;
    card.cardView = this;
    buildUI();
  }


  /** Builds the views of the card. */
  protected void buildUI() {
    if (headerView == null) {
      headerView = new LinearLayout(getContext());
      thumbnailView = new ImageView(getContext());
      thumbnailView.setAdjustViewBounds(true);
      thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      contentView = new FrameLayout(getContext());
      expandView = new FrameLayout(getContext());
      addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      addView(thumbnailView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      addView(contentView, 2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      addView(expandView, 3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
    if (card.backgroundResourceId != 0) {
      setBackgroundResource(card.backgroundResourceId);
    }
    ViewCompat.setElevation(this, card.shadow ? 2 * getResources().getDisplayMetrics().density : 0);

    bindHeader(card.header);

    thumbnailView.setImageDrawable(null);
    thumbnailView.setVisibility(card.thumbnail != null ? VISIBLE : GONE);
    if (card.thumbnail != null) {
      card.thumbnail.show(thumbnailView);
    }

    if (contentLayout != card.innerLayout) {
      contentView.removeAllViews();
      contentLayout = card.innerLayout;
      if (contentLayout > 0) {
        LayoutInflater.from(getContext()).inflate(contentLayout, contentView, true);
      }
    }
    if (contentView.getChildCount() > 0) {
      card.setupInnerViewElements(contentView, contentView.getChildAt(0));
    }

    expandView.removeAllViews();
    expandView.setVisibility(GONE);

    if (card.clickListener != null) {
      setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          card.clickListener.onClick(card, v);
        }
      });
    } else {
      setOnClickListener(null);
      setClickable(false);
    }
  }

  private void bindHeader(final CardHeader header) {
    headerView.setVisibility(header != null && header.shown ? VISIBLE : GONE);
    if (header == null) {
      return;
    }
    if (headerLayout != header.innerLayout) {
      headerView.removeAllViews();
      headerLayout = header.innerLayout;
      View inner;
      if (headerLayout > 0) {
        inner = LayoutInflater.from(getContext()).inflate(headerLayout, headerView, false);
      } else {
        inner = new TextView(getContext());
        inner.setId(android.R.id.title);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        inner.setPadding(pad, pad, pad, pad);
      }
      headerView.addView(inner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
      ImageButton expandButton = new ImageButton(getContext());
      expandButton.setImageResource(android.R.drawable.arrow_down_float);
      headerView.addView(expandButton);
      ImageButton menuButton = new ImageButton(getContext());
      menuButton.setImageResource(android.R.drawable.ic_menu_more);
      headerView.addView(menuButton);
    }
    View inner = headerView.getChildAt(0);
    TextView title = (TextView) inner.findViewById(android.R.id.title);
    if (title == null && inner instanceof TextView) {
      title = (TextView) inner;
    }
    if (title != null) {
      title.setText(header.title);
    }

    View expandButton = headerView.getChildAt(1);
    expandButton.setVisibility(header.expandButton && card.expand != null ? VISIBLE : GONE);
    expandButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleExpand();
      }
    });

    final View menuButton = headerView.getChildAt(2);
    menuButton.setVisibility(header.menuRes != 0 ? VISIBLE : GONE);
    menuButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        PopupMenu popup = new PopupMenu(getContext(), menuButton);
        popup.inflate(header.menuRes);
        if (header.menuListener != null) {
          header.menuListener.onPreparePopupMenu(card, popup);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            if (header.menuListener != null) {
              header.menuListener.onMenuItemClick(card, item);
            }
            return true;
          }
        });
        popup.show();
      }
    });
  }

  /** Opens or closes the expand part; it is built when it first opens. */
  void toggleExpand() {
    if (expandView.getVisibility() == VISIBLE) {
      expandView.setVisibility(GONE);
      return;
    }
    if (expandView.getChildCount() == 0) {
      View view = LayoutInflater.from(getContext()).inflate(card.expand.innerLayout, expandView, false);
      expandView.addView(view);
      card.expand.setupInnerViewElements(view);
    }
    expandView.setVisibility(VISIBLE);
  }
}

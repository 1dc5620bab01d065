/*
 * A card view that, for PolaroidCards with showSocial set, reveals and fills the favor, comment
 * count and avatar views. setCard keeps a typed reference and buildUI binds the views and click
 * handlers. refreshState copies favored and the counts from the card into the views and pulses the
 * favor button when favored has changed since the last refresh.
 */
package com.drasavo.android.gallery8.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ellevan.media.ImageLoader8;
import com.drasavo.android.gallery8.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardView;

public class PolaroidCardView extends CardView {

  /**
   * Holds the last PolaroidCard passed to setCard; a card of another type leaves the previous
   * value in place.
   */
  protected PolaroidCard card;
  protected ImageView avatar;
  protected ImageView favorButton;
  protected ImageView favorIcon;
  protected TextView favorCountText;

  protected ImageView commentIcon;
  protected TextView commentCountText;

  /**
   * The favored value last shown, compared in refreshState to decide whether to animate.
   */
  private boolean lastFavored;

  public PolaroidCardView(Context context) {
    super(context);
  }

  public PolaroidCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PolaroidCardView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void setCard(Card card) {
    if (card instanceof PolaroidCard) {
      // Assigned before super.setCard, so any UI building the superclass does during that call
      // reads the new card.
      this.card = (PolaroidCard) card;
    }
    super.setCard(card);
  }

  @Override
  protected final void buildUI() {
    super.buildUI();

    // Without showSocial, the social views stay as the layout has them and the fields above stay
    // unset.
    if (card != null && card.showSocial) {
      favorButton = (ImageView) findViewById(R.id.favor);
      avatar = (ImageView) findViewById(R.id.avatar);
      favorIcon = (ImageView) findViewById(R.id.favor_icon);
      favorCountText = (TextView) findViewById(R.id.favor_count);
      commentIcon = (ImageView) findViewById(R.id.comment_icon);
      commentCountText = (TextView) findViewById(R.id.comment_count);

      favorButton.setVisibility(VISIBLE);
      favorIcon.setVisibility(VISIBLE);
      favorCountText.setVisibility(VISIBLE);
      commentIcon.setVisibility(VISIBLE);
      commentCountText.setVisibility(VISIBLE);
      avatar.setVisibility(VISIBLE);

      // Setting image to avatar
      ImageLoader8.getInstance().displayImage(card.avatarUrl, avatar);

      // The handlers read the card's listeners at click time, so listeners set after buildUI still
      // take effect; a null listener makes the click do nothing.
      favorButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (card.favorClickListener != null) {
            card.favorClickListener.onClick(v);
          }
        }
      });
      avatar.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (card.avatarClickListener != null) {
            card.avatarClickListener.onClick(v);
          }
        }
      });

      // Recorded before refreshState, so the first refresh after building plays no pulse.
      this.lastFavored = card.favored;

      refreshState();
    }
  }

  /**
   * Only valid after setCard has bound the social views, that is, when showSocial is true. Call again
   * after changing favored or the counts. A flip in favored since the last refresh plays one 400
   * ms pulse.
   */
  public final void refreshState() {

    // Set image for favor icons
    if (card.favored) {
      // The selected pair is used while favored. The comment icon below switches on count: 0 uses
      // commentIconRes, and 2 uses commentIconActiveRes.
      favorButton.setImageResource(card.favorSelectedRes);
      favorIcon.setImageResource(card.favorIconSelectedRes);
    } else {
      favorButton.setImageResource(card.favorRes);
      favorIcon.setImageResource(card.favorIconRes);
    }

    // Set text for favor count
    favorCountText.setText(Integer.toString(card.favorCount));

    // Set image and text for comment count
    commentIcon.setImageResource((card.commentCount > 0) ? card.commentIconActiveRes : card.commentIconRes);
    commentCountText.setText(Integer.toString(card.commentCount));

    // Updating lastFavored here means a second call with the same favored value plays nothing.
    if (this.lastFavored != card.favored) {
      this.lastFavored = card.favored;
      YoYo.with(Techniques.Pulse).duration(400).playOn(favorButton);
    }
  }

}

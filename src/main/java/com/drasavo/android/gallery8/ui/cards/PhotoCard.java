/*
 * A card that shows a single photo in the card_photo layout. Its thumbnail comes from either a
 * drawable resource or a path: callers set imageResId or imagePath, then call buildThumbnail.
 */
package com.drasavo.android.gallery8.ui.cards;

import android.content.Context;

import com.drasavo.android.gallery8.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardThumbnail;

public class PhotoCard extends Card {

  public String imagePath;
  /**
   * -1 means no resource, so buildThumbnail falls back to imagePath.
   */
  public int imageResId = -1;
  public int layoutMode = 1;
  public int columnCount = 1;

  protected int thumbnailResId = -1;

  /**
   * The byte parameter only separates this constructor's signature from the public one; the card
   * gets type 0 and the card_photo layout.
   */
  private PhotoCard(Context context, byte dummy) {
    super(context, -1);
    setType(0);
    setCardLayout(R.layout.card_photo);
  }

  public PhotoCard(Context context) {
    this(context, (byte) 0);
  }

  public final void buildThumbnail() {
    GplayGridThumb thumbnail = new GplayGridThumb(context);
    // A resource id of 0 or more takes precedence over imagePath; with neither set, a thumbnail
    // with no source is still added.
    if (imageResId >= 0) {
      thumbnail.setDrawableResource(this.imageResId);
    } else if (imagePath != null) {
      thumbnail.setUrlResource(this.imagePath);
    }
    addCardThumbnail(thumbnail);
  }

  class GplayGridThumb extends CardThumbnail {

    public GplayGridThumb(Context context) {
      super(context);
    }
  }
}

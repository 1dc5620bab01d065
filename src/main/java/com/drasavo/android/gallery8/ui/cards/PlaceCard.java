/*
 * A card for a place that shows a header title, a thumbnail, and distance and address text.
 * Callers fill the public fields, optionally call setHeaderResId, then call buildContent to attach
 * the header and thumbnail. setupInnerViewElements copies distanceText and addressText into the
 * inner layout when the card's views are set up.
 */
package com.drasavo.android.gallery8.ui.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasavo.android.gallery8.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.CardThumbnail;

public class PlaceCard extends Card {

  public String imagePath;
  public String headerTitle;
  public String distanceText;
  public String addressText;
  public int imageResId = -1;

  protected int headerResId = -1;

  /**
   * The given id is the inner content layout passed to the superclass; the outer layout is always
   * card_place.
   */
  private PlaceCard(Context context, int layoutResId) {
    super(context, layoutResId);
    setType(0);
    setCardLayout(R.layout.card_place);
  }

  public PlaceCard(Context context) {
    this(context, R.layout.card_place_inner_content);
  }

  /**
   * Must be called before buildContent, the only place headerResId is read.
   */
  public final void setHeaderResId(int layoutResId) {
    this.headerResId = layoutResId;
  }

  public final void buildContent() {
    /******* setting header *******/
    CardHeader header;
    // -1 means no custom header layout, so the default header is used and gets an expand button; a
    // custom header layout gets none.
    if (this.headerResId == -1) {
      header = new CardHeader(context);
      header.showExpandButton();
    } else {
      header = new CardHeader(context, this.headerResId);
    }
    header.title = headerTitle;
    addCardHeader(header);

    /******* setting thumbnail *******/
    CardThumbnail thumbnail = new CardThumbnail(context);
    // A resource id of 0 or more takes precedence over imagePath.
    if (imageResId >= 0) {
      thumbnail.setDrawableResource(imageResId);
    } else if (imagePath != null) {
      thumbnail.setUrlResource(imagePath);
    }
    addCardThumbnail(thumbnail);
  }

  @Override
  public final void setupInnerViewElements(ViewGroup parent, View view) {
    TextView distance = (TextView) view.findViewById(R.id.distance);
    // Each view is looked up by id and skipped if the inflated layout lacks it.
    if (distance != null) {
      distance.setText(this.distanceText);
    }

    TextView address = (TextView) view.findViewById(R.id.address);
    if (address != null) {
      address.setText(this.addressText);
    }
  }

}

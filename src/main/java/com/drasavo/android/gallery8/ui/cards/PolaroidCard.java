/*
 * A photo card with a header, an optional expand area, a thumbnail, inner texts and a map action.
 * Callers set the public fields and call buildCard to attach header, expand and thumbnail; the
 * card framework then calls setupInnerViewElements to fill the inner views. openMap logs an
 * analytics event and then starts a map screen. For an Album or MediaEvent in data it gathers each
 * card's location and content URI; otherwise it opens the single item or its post.
 * PolaroidCardView reads the social fields and icon resources.
 */
package com.drasavo.android.gallery8.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.novoda.notils.cursor.CursorList;
import com.ellevan.model.Album;
import com.ellevan.model.CardModel;
import com.ellevan.model.EventInfo;
import com.ellevan.model.MediaEvent;
import com.ellevan.model.MediaManager;
import com.ellevan.network.OctoryClient;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.CardlistMapActivity;
import com.drasavo.android.gallery8.app.ItemMapPage;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.CardThumbnail;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are read when buildCard and setupInnerViewElements run, so set them before calling either.
 */
public class PolaroidCard extends Card {

  public String title;
  public String subtitle;
  public String locationText;
  public String imagePath;
  public String description;
  public int imageResId = -1;

  /**
   * Shown as a count badge only when greater than 1.
   */
  public int photoCount = 0;

  public boolean showHeader = true;
  /**
   * When true, PolaroidCardView shows the favor, comment and avatar views.
   */
  public boolean showSocial;
  public boolean favored;
  public int favorCount;
  public int commentCount;
  public String userName;
  public String avatarUrl;

  public float distance;
  public Location location;

  public View.OnClickListener favorClickListener;
  /**
   * Package-private, unlike favorClickListener; PolaroidCardView calls it on an avatar click if it
   * is non-null.
   */
  View.OnClickListener avatarClickListener;

  /**
   * The default listener lets buildCard attach the popup menu without the caller supplying one.
   */
  public CardHeader.OnClickCardHeaderPopupMenuListener headerMenuListener =
      new CardHeader.SimpleOnClickCardHeaderPopupMenuListener();
  public int headerMenuRes = R.menu.polaroid;

  /**
   * Used by PolaroidCardView when commentCount is 0 or less; commentIconActiveRes is used when it
   * is above 0.
   */
  public int commentIconRes;

  public int commentIconActiveRes;

  /**
   * favorRes and favorIconRes are shown when favored is false, the two Selected variants when it
   * is true.
   */
  public int favorRes;

  public int favorIconRes;

  public int favorIconSelectedRes;

  public int favorSelectedRes;

  protected int headerResId = -1;

  public PolaroidCard(Context context, int layoutResId) {
    super(context, layoutResId);
    setType(0);
    setCardLayout(R.layout.card_polaroid);
  }

  /**
   * Must be called before buildCard, which reads headerResId to choose the header and to decide
   * whether to add the expand area.
   */
  public final void setHeaderResId(int layoutResId) {
    this.headerResId = layoutResId;
  }

  public final void buildCard() {
    /******* setting header *******/
    CardHeader header;
    if (headerResId == -1) {
      header = new CardHeader(context);
      header.showExpandButton();
    } else {
      header = new CardHeader(context, headerResId);
    }
    header.title = title;
    header.setPopupMenu(headerMenuRes, headerMenuListener);
    // A hidden header is still added, with its title and popup menu set.
    if (!showHeader) {
      header.setShown(false);
    }
    addCardHeader(header);

    /******* setting expand *******/
    if (headerResId == -1) {
      // Only the default header has an expand button, so the expand area is attached only in that
      // case.
      addCardExpand(new PolaroidExpandCard(context));
    }

    /******* setting thumbnail *******/
    CardThumbnail thumbnail = new GplayGridThumb(context);
    // A resource id of 0 or more takes precedence over imagePath; with neither set, the thumbnail
    // has no source.
    if (imageResId >= 0) {
      thumbnail.setDrawableResource(imageResId);
    } else if (imagePath != null) {
      thumbnail.setUrlResource(imagePath);
    }
    addCardThumbnail(thumbnail);
  }

  @Override
  public final void setupInnerViewElements(ViewGroup parent, View view) {
    TextView title = (TextView) view.findViewById(R.id.card_polaroid_main_inner_title);
    if (title != null) {
      // The title is given to the header in buildCard, so the inner title view is hidden.
      title.setVisibility(View.GONE);
    }

    TextView subtitle = (TextView) view.findViewById(R.id.card_polaroid_main_inner_subtitle);
    if (subtitle != null) {
      subtitle.setText(this.subtitle);
    }

    TextView subtitleLocation = (TextView) view.findViewById(R.id.card_polaroid_main_inner_subtitle_location);
    // A null or empty locationText leaves the view's existing text unchanged.
    if (subtitleLocation != null && !TextUtils.isEmpty(this.locationText)) {
      subtitleLocation.setText(this.locationText);
    }

    ImageView photoCountIcon = (ImageView) view.findViewById(R.id.photo_count_icon);
    TextView photoCount = (TextView) view.findViewById(R.id.photo_count);
    // For example, photoCount 3 shows the icon and "3"; 0 or 1 leaves both views as the layout has
    // them.
    if (photoCountIcon != null && photoCount != null && this.photoCount > 1) {
      photoCountIcon.setVisibility(View.VISIBLE);
      photoCount.setVisibility(View.VISIBLE);
      photoCount.setText(String.valueOf(this.photoCount));
    }

    ImageView mapIcon = (ImageView) view.findViewById(R.id.card_item_map);
    if (mapIcon != null) {
      if (location != null && imagePath != null) {
        // enable icon when both location and image are valid
        mapIcon.setVisibility(View.VISIBLE);
      } else {
        mapIcon.setVisibility(View.GONE);
      }
    }
  }

  class GplayGridThumb extends CardThumbnail {

    public GplayGridThumb(Context context) {
      super(context);
    }
  }

  public final void openMap() {
    // Log the map click to analytics
    OctoryClient.getInstance(context);
    // The same map-click event goes to two analytics clients before the destination is chosen.
    OctoryClient.logObject(new EventInfo(this, "ui_action", "button_press", "card_map_click"));
    EasyTracker.getInstance(context).send(
        MapBuilder.createEvent("ui_action", "button_press", "card_map_click", null)
            .build());

    // Album and MediaEvent data give a cursor-backed list; openMapWithCards copies it into plain
    // lists and the list is closed right after.
    if (data instanceof Album) {
      CursorList<CardModel> cardList = ((Album) data).toCardList();
      if (cardList != null) {
        openMapWithCards(cardList);
        cardList.close();
      }
    } else if (data instanceof MediaEvent) {
      CursorList<CardModel> cardList = MediaManager.getCardList((MediaEvent) data);
      if (cardList != null) {
        openMapWithCards(cardList);
        cardList.close();
      }
    } else {
      // Any other data must be a CardModel. Without a post, the card id must parse as a long and
      // is sent as ItemId; with a post, the title and post id go to the list map screen.
      CardModel cardModel = (CardModel) data;
      if (cardModel.post == null) {
        Bundle bundle = new Bundle();
        bundle.putLong("ItemId", Long.parseLong(getId()));

        Intent i = new Intent(context, ItemMapPage.class).putExtras(bundle);
        context.startActivity(i);
      } else {
        Bundle bundle = new Bundle();
        bundle.putString("map_title", title);
        bundle.putString("post_id", cardModel.post.getObjectId());

        Intent i = new Intent(context, CardlistMapActivity.class).putExtras(bundle);
        context.startActivity(i);
      }
    }
  }

  /**
   * Builds parallel location and URI lists and adds a card only when both its location and URI
   * string are non-null, so index i of each list refers to the same card. For example, three cards
   * where one lacks a location give two entries in each list.
   */
  private void openMapWithCards(List<CardModel> list) {
    ArrayList<Location> listLoc = new ArrayList<Location>();
    ArrayList<Uri> listUri = new ArrayList<Uri>();

    for (CardModel item : list) {
      Location loc = item.getLocation();
      String uri = item.getContentUri().toString();

      if (loc != null && uri != null) {
        listLoc.add(loc);
        listUri.add(Uri.parse(uri));
      }
    }

    // If no card qualifies, pass the current card's info
    if (listLoc.isEmpty()) {
      // This fallback uses this card's own location and imagePath. The map icon in
      // setupInnerViewElements is visible only when both are non-null.
      listLoc.add(location);
      listUri.add(Uri.parse(imagePath));
    }

    // The title and both lists travel as extras under map_title, map_location and map_uri.
    Bundle bundle = new Bundle();
    bundle.putString("map_title", title);
    bundle.putParcelableArrayList("map_location", listLoc);
    bundle.putParcelableArrayList("map_uri", listUri);

    Intent i = new Intent(context, CardlistMapActivity.class).putExtras(bundle);
    context.startActivity(i);
  }

}

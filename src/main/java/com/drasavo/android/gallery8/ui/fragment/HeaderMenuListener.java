/*
 * Serves the popup menu on each card header of a ListPolaroidCardFragment. Before the menu opens,
 * the click is logged, the location item is hidden for CardModel polaroids that lack a location or
 * an image path, and Wiki lookups start for the card's first location. When an item is chosen,
 * sharing builds its ShareActivity intent here. Edit, delete and post go to the fragment, and
 * location goes to the PolaroidCard itself.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.google.analytics.tracking.android.MapBuilder;
import com.novoda.notils.cursor.CursorList;
import com.ellevan.model.Album;
import com.ellevan.model.CardModel;
import com.ellevan.model.EventInfo;
import com.ellevan.model.MediaEvent;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.network.OctoryClient;
import com.ellevan.network.WikiClient;
import com.ellevan.util.Arrays8;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.ShareActivity;
import com.drasavo.android.gallery8.ui.cards.PolaroidCard;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.base.BaseCard;

import java.util.ArrayList;
import java.util.List;

	/**
	 * onMenuItemClick runs the chosen menu action. onPreparePopupMenu adjusts the menu when it opens.
	 */
	class HeaderMenuListener extends CardHeader.SimpleOnClickCardHeaderPopupMenuListener {

	final ListPolaroidCardFragment fragment;

	HeaderMenuListener(ListPolaroidCardFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onMenuItemClick(BaseCard polaroidCard, MenuItem menuItem) {
		int menuItemId = menuItem.getItemId();
		if (menuItemId == R.id.porlaroid_share) {
			OctoryClient.getInstance(fragment.context);
			OctoryClient.logObject(new EventInfo(this, "ui_action", "card_menu_item_click", "menu_item_share"));
			fragment.tracker.send(MapBuilder.createEvent("ui_action", "card_menu_item_click", "menu_item_share", null).build());
			// With null data, the share item sends only the log events.
			if (null != polaroidCard.data) {
				CursorList<CardModel> cards;
				if (polaroidCard.data instanceof Album) {
					cards = ((Album) polaroidCard.data).toCardList();
				} else if (polaroidCard.data instanceof MediaEvent) {
					cards = MediaManager.getEventCards((MediaEvent) polaroidCard.data);
				} else {
					// A single CardModel goes straight to ShareActivity, by post id if it has been
					// posted and otherwise by its own id under media_ids. It returns before the
					// cursor path below.
					Intent intent = new Intent(fragment.getActivity(), ShareActivity.class);
					CardModel card  =(CardModel) polaroidCard.data;
					if (card.post != null) {
						intent.putExtra("post_id", card.post.getObjectId());	
					} else {
						intent.putExtra("media_ids", card.getId());	
					}
					
                    fragment.startActivity(intent);
                    return;
				}
				// Albums and events are reduced to image ids. For example, an album with three
				// images and one video sends an array of three ids, and one with no images still
				// opens ShareActivity with an empty array. The cursor is closed after the loop.
				ArrayList<Long> ids = new ArrayList<Long>();
				for (CardModel model : cards) {
					// only images are shared
					if (model.type == MediaItem.MEDIA_TYPE_IMAGE) {
						ids.add(model.getId());
					}
				}
				cards.close();
				Intent intent = new Intent(fragment.context, ShareActivity.class);
				intent.setType("image/*");
				intent.putExtra("media_ids", Arrays8.listToLongArray(ids));
				fragment.startActivity(intent);
			}
		} else if (menuItemId == R.id.polaroid_edit) {
			// Requires data to be a CardModel, otherwise the cast throws.
			fragment.editCard((CardModel) polaroidCard.data);
		} else if (menuItemId == R.id.polaroid_delete) {
			OctoryClient.getInstance(fragment.context);
			OctoryClient.logObject(new EventInfo(this, "ui_action", "card_menu_item_click", "menu_item_delete"));
			fragment.tracker.send(MapBuilder.createEvent("ui_action", "card_menu_item_click", "menu_item_delete", null).build());
			// deleteCard removes the card's data and makes the list loader reload.
			fragment.deleteCard((Card) polaroidCard);
		} else if (menuItemId == R.id.polaroid_post){
			fragment.shareCard((Card) polaroidCard);
		} else if (menuItemId == R.id.polaroid_location) {
			// Only PolaroidCard headers can open the map; for other card types the location item
			// does nothing.
			if (polaroidCard instanceof PolaroidCard) {
				PolaroidCard card = (PolaroidCard) polaroidCard;
				card.openMap();
			}
		}

	}

	@Override
	public final void onPreparePopupMenu(BaseCard card, PopupMenu menu) {
		OctoryClient.getInstance(fragment.context);
		OctoryClient.logObject(new EventInfo(this, "ui_action", "card_menu_click"));
		fragment.tracker.send(MapBuilder.createEvent("ui_action", "card_menu_click", null, null).build());
		// The location item is hidden only when the parent is a PolaroidCard holding a CardModel
		// whose location is null or whose image path is empty. Albums and events leave the item
		// unchanged.
		if (null != card.parentCard && card.parentCard instanceof PolaroidCard) {
			PolaroidCard polaroidCard = (PolaroidCard) card.parentCard;
			MenuItem item = null;
			Menu popupMenu = menu.getMenu();
			if (popupMenu != null) {
				item = popupMenu.findItem(R.id.polaroid_location);
			}
			if (polaroidCard.data instanceof CardModel 
					&& ((polaroidCard.location == null) || TextUtils.isEmpty(polaroidCard.imagePath)) && item != null) { 
				item.setVisible(false);
			}
		}
		
		// Uses the header card's own data rather than the parent's. If the location list is empty
		// or its first entry is empty, no Wiki lookup starts.
		Object data = card.data;
		if (null != data && data instanceof CardModel) {
			CardModel cardModel = (CardModel) data;
			List<String> locations = cardModel.getLocations();
			if (!locations.isEmpty()) {
				String location = locations.get(0);
				if (!TextUtils.isEmpty(location)) {
					WikiClient wikiClient = new WikiClient(location);
					wikiClient.fetchExtract();
					wikiClient.fetchWebsite();
				}
			}
		}
	}
}

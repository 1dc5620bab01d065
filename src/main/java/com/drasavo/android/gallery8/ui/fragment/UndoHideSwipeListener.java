/*
 * When the undo option for a swiped card is hidden, logs an undo_swipe_card event to OctoryClient
 * and the tracker and looks the card up in swipedCards. The entry stays in the map, so
 * removeSwipedCards still deletes the card.
 */
package com.drasavo.android.gallery8.ui.fragment;

import com.google.analytics.tracking.android.MapBuilder;
import com.ellevan.model.EventInfo;
import com.ellevan.network.OctoryClient;

import it.gmariotti.cardslib.library.internal.Card;

class UndoHideSwipeListener implements Card.OnUndoHideSwipeListListener {

	 final ListPolaroidCardFragment fragment;

	UndoHideSwipeListener(ListPolaroidCardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onUndoHideSwipe(Card card) {
		if (card != null) {
			OctoryClient.getInstance(fragment.context);
			OctoryClient.logObject(new EventInfo(this, "ui_action",
					"undo_swipe_card", "undo_swipe_card_delete"));
			fragment.tracker.send(MapBuilder.createEvent("ui_action", "undo_swipe_card",
					"undo_swipe_card_delete", null).build());

			Card swipedCard = fragment.swipedCards.get(card.getId());
			if (swipedCard == null) {
			}
		}
	}
}

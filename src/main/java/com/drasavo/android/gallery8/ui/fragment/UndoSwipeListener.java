package com.drasavo.android.gallery8.ui.fragment;

import com.google.analytics.tracking.android.MapBuilder;
import com.ellevan.model.EventInfo;
import com.ellevan.network.OctoryClient;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Cancels a pending deletion by removing the card's getId() entry from swipedCards. If the entry was
 * already committed or never recorded, only the analytics events are sent.
 */
class UndoSwipeListener implements Card.OnUndoSwipeListListener {

	final ListPolaroidCardFragment fragment;

	UndoSwipeListener(ListPolaroidCardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onUndoSwipe(Card card) {
		if (card != null) {
			OctoryClient.getInstance(fragment.context);
			OctoryClient.logObject(new EventInfo(this, "ui_action",
					"undo_swipe_card", "undo_swipe_card_delete"));
			fragment.tracker.send(MapBuilder.createEvent("ui_action", "undo_swipe_card",
					"undo_swipe_card_delete", null).build());

			Card swipedCard = fragment.swipedCards.get(card.getId());
			if (swipedCard != null) {
				fragment.swipedCards.remove(swipedCard.getId());
			}
		}
	}

}

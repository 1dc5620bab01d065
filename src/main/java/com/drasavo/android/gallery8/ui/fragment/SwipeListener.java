package com.drasavo.android.gallery8.ui.fragment;

import com.google.analytics.tracking.android.MapBuilder;
import com.ellevan.model.EventInfo;
import com.ellevan.network.OctoryClient;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Records the swiped card under its getId() key instead of deleting it, so undo can cancel the
 * deletion until removeSwipedCards runs. A second swipe with the same key replaces the earlier
 * entry.
 */
class SwipeListener implements Card.OnSwipeListener {

	final ListPolaroidCardFragment fragment;

	SwipeListener(ListPolaroidCardFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onSwipe(Card card) {
		OctoryClient.getInstance(fragment.context);
		OctoryClient.logObject(new EventInfo(this, "ui_action", "swipe_card",
				"swipe_card_delete"));
		fragment.tracker.send(MapBuilder.createEvent("ui_action", "swipe_card",
				"swipe_card_delete", null).build());
		fragment.swipedCards.put(card.getId(), card);

	}

}

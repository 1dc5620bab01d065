/*
 * Handles a tap on a list card. It first deletes any pending swiped cards, then logs the press to
 * OctoryClient and the Google Analytics tracker, then records the tapped list position. It then
 * opens a screen chosen by the card's data type: albums open the polaroid viewer, events open the
 * editor over the event's cards, and a CardModel opens either the single-card editor or, if it
 * already has a post, the media editor keyed by that post's id.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;
import com.novoda.notils.cursor.CursorList;
import com.ellevan.model.Album;
import com.ellevan.model.CardModel;
import com.ellevan.model.EventInfo;
import com.ellevan.model.MediaEvent;
import com.ellevan.model.MediaManager;
import com.ellevan.network.OctoryClient;
import com.drasavo.android.gallery8.app.EditMediaActivity;

import it.gmariotti.cardslib.library.internal.Card;

class CardClickListener implements Card.OnCardClickListener {

	final ListPolaroidCardFragment fragment;

	CardClickListener(ListPolaroidCardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(Card card, View view) {
		// Swiped cards are deleted before another screen opens.
		fragment.removeSwipedCards();
		OctoryClient.getInstance(fragment.context);
		OctoryClient.logObject(new EventInfo(this, "ui_action", "card_press",
				"list_polaroid_card_press"));
		fragment.tracker.send(MapBuilder.createEvent("ui_action", "card_press",
				"list_polaroid_card_press", null).build());

		// The saved position is what setCards later passes to setSelection when it rebuilds the
		// list.
		if (null != view && view.getParent() != null) {
			fragment.position = fragment.cardList.getPositionForView(view);
		}

		if (card.data instanceof Album) {
			CursorList<CardModel> cards = ((Album) card.data).toCardList();
			fragment.openPolaroidCards(cards);
			cards.close();
		} else if (card.data instanceof MediaEvent) {
			MediaEvent event = (MediaEvent) card.data;
			CardModel c = CardModel.load(CardModel.class, event.card);
			CursorList<CardModel> models = MediaManager.getEventCards(event);

			// An event with no cards opens nothing. If the event's card id loads no CardModel,
			// setCardLocked is given the models and the load is repeated, so that editMediaList
			// receives a card.
			if (!models.isEmpty()) {
				if (c == null) {
					event.setCardLocked(models);
					c = CardModel.load(CardModel.class, event.card);
				}
				fragment.editMediaList(c, models);
			}
			models.close();

		} else if (((CardModel) card.data).post == null) {
			fragment.editCard((CardModel) card.data);
		} else {
			CardModel cardModel = (CardModel) card.data;
			Intent intent = new Intent(fragment.context, EditMediaActivity.class);
			intent.putExtra("post_id", cardModel.post.getObjectId());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			fragment.startActivity(intent);

		}

	}

}

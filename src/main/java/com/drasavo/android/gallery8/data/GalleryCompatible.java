/*
 * Keeps a process-wide, synchronized cache of card models built from cached cards. getModels
 * builds the models lazily on first use, invalidate drops only the models so the next getModels
 * rebuilds them, and applyPending replaces both cached lists with the pending ones.
 */
package com.drasavo.android.gallery8.data;

import com.ellevan.model.CardModel;
import com.ellevan.model.MediaManager;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;
import java.util.List;

public class GalleryCompatible {
	private static List<Card> cachedCards, pendingCards;
	private static List<CardModel> cachedModels, pendingModels;
	public static String cacheTag;

	public static synchronized void invalidate() {
		cachedModels = null;
	}

	public static synchronized void applyPending() {
		cachedModels = pendingModels;
		cachedCards = pendingCards;
	}

	private static synchronized List<CardModel> loadModelsForCards(
			List<Card> cards) {
		if (cards == null)
			return null;

		List<Long> ids = new ArrayList<Long>();

		for (Card card : cards) {
			Long id = null;
			try {
				id = Long.valueOf(card.getId());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (id != null)
				ids.add(id);
		}

		// Ids that fail to parse are skipped; with none left it returns null, which getModels
		// stores, so the load is tried again on the next call.
		return ids.isEmpty() ? null : MediaManager.getCardModels(ids.toArray(new Long[0]));
	}

	public static synchronized List<CardModel> getModels() {
		if (cachedModels == null) {
			cachedModels = loadModelsForCards(cachedCards);
		}
		return cachedModels;
	}
}

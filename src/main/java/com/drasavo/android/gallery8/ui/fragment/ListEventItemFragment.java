/*
 * Lists the cards of one event as polaroid cards. The event id is kept in the fragment arguments
 * under "EventId". The loader reads that id on a background thread, loads the event and stores its
 * cards in the cards field, then returns a cursor that only marks the load as finished.
 * createCards and loadCards wrap that field in an AdapterList, whose marshaller builds a
 * PolaroidCard from each CardModel. Card work is resumed and paused together with the fragment.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.ellevan.model.CardModel;
import com.ellevan.model.MediaEvent;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.model.MediaStory;
import com.ellevan.util.AdapterList;
import com.ellevan.util.DateUtils8;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.CardImageLoader;
import com.drasavo.android.gallery8.ui.cards.PolaroidCard;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The cards of one event, newest first. The event id is kept in the arguments, so the page can
 * be recreated.
 */
public class ListEventItemFragment extends ListPolaroidCardFragment {
	/**
	 * The loader thread writes this field and loadCards reads it. It starts empty, so loadCards
	 * before any load gives an empty list. A load that finds no event leaves the previous list in
	 * place.
	 */
	List<CardModel> cards = new ArrayList<CardModel>();

	public ListEventItemFragment() {
		super(0);
	}

	/**
	 * Because the id is stored in the arguments, a fragment rebuilt through the no-argument
	 * constructor with its saved arguments still finds it.
	 */
	public ListEventItemFragment(long eventId) {
		this();
		Bundle args = new Bundle();
		args.putLong("EventId", eventId);
		setArguments(args);
	}

	@Override
	public String getTitle() {
		// The event is loaded again on every call. An id with no stored event gives an empty
		// title.
		MediaEvent event = MediaEvent.load(MediaEvent.class, getArguments().getLong("EventId"));
		return event != null ? event.name : "";
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeCards();
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseCards();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<Cursor>(context) {
			@Override
			public Cursor loadInBackground() {
				MediaEvent event = MediaEvent.load(MediaEvent.class, getArguments().getLong("EventId"));
				if (event != null) {
					// The field is replaced only when the event exists.
					cards = MediaManager.getEventCards(event);
				}
				// The cursor has one column and no rows. The cards reach the adapter through the
				// field, not through this cursor.
				return new MatrixCursor(new String[] { "null" });
			}
		};
	}

	@Override
	protected final List<Card> createCards() {
		// Delegates to loadCards, so both methods return the same kind of wrapped list.
		return loadCards();
	}

	@Override
	protected final List<Card> loadCards() {
		// The wrapper holds the list that cards points to right now. A later load assigns a new
		// list, and this wrapper sees it only when loadCards runs again.
		return new AdapterList<Card>(cards, marshaller);
	}

	@Override
	protected final String getCardTitle(PolaroidCard card) {
		// The card title shown is the year/month/day string that marshal puts in description.
		return card.description;
	}

	private AdapterList.Marshaller<Card> marshaller = new AdapterList.Marshaller<Card>() {
		@Override
		public Card marshal(List list, int position) {
			// The title is chosen in order: first the first location, then a non-empty story title
			// overrides it. For example, locations ["Paris"] with story title "Trip" gives "Trip".
			// An empty story title gives "Paris". No locations and no story leave the title unset.
			CardModel model = (CardModel) list.get(position);
			PolaroidCard card = new PolaroidCard(context, R.layout.card_polaroid_inner_content);
			card.data = model;
			card.setId(String.valueOf(model.getId()));
			card.setHeaderResId(R.layout.card_polaroid_inner_base_header);
			List<String> locations = model.getLocations();
			if (!locations.isEmpty()) {
				card.title = locations.get(0);
			}
			MediaStory story = MediaManager.getStory(model);
			if (story != null && !TextUtils.isEmpty(story.title)) {
				card.title = story.title;
			}
			// The time is relative to the moment the card is built. A null result leaves the
			// subtitle unset.
			CharSequence subtitle = DateUtils8.relativeTime(context.getResources(), model.date, new Date());
			if (subtitle != null) {
				card.subtitle = subtitle.toString();
			}
			// A new formatter is made for each card and uses the default locale and time zone.
			card.description = new SimpleDateFormat("yyyy/MM/dd").format(model.date.getTime());
			card.imagePath = model.getContentUri().toString();
			// Only video cards carry their file path, stored in userName.
			if (model.type == MediaItem.MEDIA_TYPE_VIDEO) {
				card.userName = model.filePath.getPath();
			}
			card.setImageLoader(CardImageLoader.peekInstance());
			card.location = model.getLocation();
			card.headerMenuListener = headerPopupListener;
			card.setOnClickListener(cardClickListener);
			card.backgroundResourceId = R.drawable.polaroid_selector;
			card.setOnSwipeListener(swipeListener);
			card.setOnUndoSwipeListListener(undoSwipeListener);
			card.setOnUndoHideSwipeListListener(undoHideSwipeListener);
			card.shadow = false;
			// This runs last, after every field and listener is set.
			card.buildCard();
			return card;
		}
	};
}

/*
 * Shows recent media events as polaroid cards, one card per event. The loader's background task
 * replaces the shared events list from MediaManager and returns an empty one-column cursor, so the
 * load completes without carrying data. createCards and loadCards then pair whatever list events
 * holds at that moment with the marshaller. The marshaller picks a cover model for an event and
 * chooses an album card or a single card, filling in the card's details only when a cover was
 * found.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.novoda.notils.cursor.CursorList;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaEvent;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.model.MediaStory;
import com.ellevan.util.AdapterList;
import com.ellevan.util.DateUtils8;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.CardImageLoader;
import com.drasavo.android.gallery8.ui.cards.PolaroidAlbum;
import com.drasavo.android.gallery8.ui.cards.PolaroidCard;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventPolaroidCardFragment extends ListPolaroidCardFragment {
    Loader<Cursor> loader;
    /**
     * Starts empty, so loadCards yields no cards before the first background load. Each load
     * replaces this list rather than adding to it.
     */
    List<MediaEvent> events = new ArrayList<MediaEvent>();

    public EventPolaroidCardFragment() {
        super(0);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the activity in the inherited context field, which the loader and the marshaller
        // both use.
        context = getActivity();
        return inflater.inflate(R.layout.fragment_list_polaroid, container, false);

    }

    @Override
    public final String getTitle() {
        return getString(R.string.recent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        loader = new AsyncTaskLoader<Cursor>(context) {
            @Override
            public Cursor loadInBackground() {
                events = MediaManager.getEvents();
                // placeholder cursor; the cards are built from the loaded events
                return new MatrixCursor(new String[] { "null" });
            }
        };
        return loader;
    }

    @Override
    protected final List<Card> createCards() {
        return loadCards();
    }

    @Override
    protected final List<Card> loadCards() {
        // Reads the events list at call time, so a call made before a load completes gets the
        // earlier list, which starts empty.
        return new AdapterList<Card>(this.events, this.marshaller);
    }

    private AdapterList.Marshaller<Card> marshaller = new AdapterList.Marshaller<Card>() {
        @Override
        public Card marshal(List<?> source, int position) {
            final MediaEvent event = (MediaEvent) source.get(position);
            CursorList<CardModel> models = MediaManager.getEventCards(event);
            PolaroidCard card = null;
            final int size = models.size();
            // Sets a cover for an event that has models but no cover yet. Events with no models,
            // or with a cover already set, are left unchanged.
            if (size > 0 && event.card == null) {
                event.setCardLocked(models);
            }

            CardModel entity = null;
            if (event.card != null) {
                // Loads the stored cover again by its key. If nothing is found, the first of the
                // event's models is used instead; with no models, entity stays null.
                entity = CardModel.load(CardModel.class, event.card);
                if (entity == null && size > 0) {
                    entity = models.get(0);
                }
            }

            // Closed only after the size and any fallback model have been read from it.
            models.close();

            // Three models give an album card with photoCount 3. One model, or none, gives a plain
            // card.
            if (size > 1) {
                card = new PolaroidAlbum(context, R.layout.card_polaroid_inner_content);
                card.data = event;
                card.photoCount = size;
            } else {
                card = new PolaroidCard(context, R.layout.card_polaroid_inner_content);
                card.data = event;
            }

            // Without a cover the card is built bare, with no id, header, image or listeners.
            if (entity != null) {
                card.setId(String.valueOf(event.getId()));
                card.setHeaderResId(R.layout.card_polaroid_inner_base_header);
                List<String> locations = entity.getLocations();
                // The first location is only a default title; a story with a non-empty title
                // replaces it below.
                if (!locations.isEmpty()) {
                    card.title = locations.get(0);
                }

                MediaStory story = MediaManager.getStory(entity);
                if (story != null && !TextUtils.isEmpty(story.title)) {
                    card.title = story.title;
                }

                CharSequence relative = DateUtils8.formatRelativeDate(
                        context.getResources(), entity.date, new Date());
                if (relative != null) {
                    card.subtitle = relative.toString();
                }
                // The description holds the absolute year/month/day date, which getCardTitle also
                // returns.
                card.description = new SimpleDateFormat("yyyy/MM/dd").format(entity.date.getTime());
                card.imagePath = entity.getContentUri().toString();
                // Only video cards get userName, set to the file path.
                if (entity.type == MediaItem.MEDIA_TYPE_VIDEO) {
                    card.userName = entity.filePath.getPath();
                }
                card.setImageLoader(CardImageLoader.peekInstance());

                card.location = entity.getLocation();

                card.headerMenuListener = headerPopupListener;

                card.setOnClickListener(cardClickListener);
                card.backgroundResourceId = R.drawable.polaroid_selector;
                card.setOnSwipeListener(swipeListener);
                card.setOnUndoSwipeListListener(undoSwipeListener);
                card.setOnUndoHideSwipeListListener(undoHideSwipeListener);
                card.shadow = false;
                card.buildCard();
            } else {
                card.buildCard();
            }

            return card;
        }
    };

    @Override
    protected final String getCardTitle(PolaroidCard card) {
        return card.description;
    }
}

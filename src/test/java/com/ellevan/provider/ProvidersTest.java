/*
 * Reaches the app's content providers through the application's ContentResolver, by their
 * authorities. Events and media stories are inserted, updated, queried and deleted by row and
 * collection URIs, and missing values or unknown URIs must raise IllegalArgumentException. The
 * recent-search and place suggestion providers are queried at the search-suggest path with the
 * typed text as the first selection argument. Every test first sets up ActiveAndroid's provider so
 * that the database exists.
 */
package com.ellevan.provider;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import com.activeandroid.content.ContentProvider;
import com.ellevan.model.CachePlace;
import com.ellevan.model.CardModel;
import com.ellevan.model.CardToPlace;
import com.ellevan.model.FbPlace;
import com.ellevan.model.Location;
import com.ellevan.model.Place;
import com.ellevan.model.Place8;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The app's providers as Android reaches them: through a ContentResolver, by the authorities in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void startDatabase() {
        // Android creates the manifest's providers when the app starts; ActiveAndroid's sets up the database
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
    }

    @Test
    public void eventProviderStoresEvents() {
        ContentValues values = new ContentValues();
        values.put("title", "Trip");
        values.put("start", 1000L);
        values.put("stop", 2000L);
        Uri row = resolver.insert(EventProvider.CONTENT_URI, values);
        // A URI ending in a row id reports the single-item MIME type.
        assertEquals("vnd.android.cursor.item/vnd.event.event", resolver.getType(row));

        values.put("title", "Long trip");
        // Only the title changes, so the query below still reads stop as 2000.
        assertEquals(1, resolver.update(row, values, null, null));
        Cursor c = resolver.query(EventProvider.CONTENT_URI, new String[]{"title", "stop"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Long trip", c.getString(0));
        assertEquals(2000L, c.getLong(1));
        c.close();

        assertEquals(1, resolver.delete(row, null, null));
        // Querying a deleted row gives an empty cursor, which getCount checks.
        c = resolver.query(row, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void eventProviderRejectsMissingValuesAndUnknownUris() {
        ContentValues values = new ContentValues();
        values.put("title", "No times");
        // The insert fails while start and stop are absent.
        expectRejected(() -> resolver.insert(EventProvider.CONTENT_URI, values));
        values.put("start", 1L);
        values.put("stop", 2L);
        // With all values present, inserting at a row URI is still refused.
        expectRejected(() -> resolver.insert(ContentUris.withAppendedId(EventProvider.CONTENT_URI, 1), values));
        expectRejected(() -> resolver.query(Uri.parse("content://com.ellevan.provider.EventProvider/other"), null, null, null, null));
    }

    @Test
    public void mediaStoryProviderStoresStories() {
        ContentValues values = new ContentValues();
        values.put("digest", new byte[]{1, 2, 3});
        values.put("story", "At the beach");
        Uri row = resolver.insert(MediaStoryProvider.CONTENT_URI, values);

        values.put("story", "At the lake");
        // The collection URI with an _id selection also updates just one row; getLastPathSegment
        // is the new row's id.
        assertEquals(1, resolver.update(MediaStoryProvider.CONTENT_URI, values, "_id = ?",
                new String[]{row.getLastPathSegment()}));
        Cursor c = resolver.query(row, new String[]{"digest", "story"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(3, c.getBlob(0).length);
        assertEquals("At the lake", c.getString(1));
        c.close();

        // Deleting on the whole collection removes the one story, so deleting its row URI
        // afterwards counts 0.
        assertEquals(1, resolver.delete(MediaStoryProvider.CONTENT_URI, null, null));
        assertEquals(0, resolver.delete(row, null, null));
    }

    @Test
    public void mediaStoryProviderRejectsMissingDigestAndUnknownUris() {
        ContentValues values = new ContentValues();
        values.put("story", "No digest");
        expectRejected(() -> resolver.insert(MediaStoryProvider.CONTENT_URI, values));
        // A path ending in "x" rather than a numeric id is refused.
        expectRejected(() -> resolver.update(Uri.parse("content://com.ellevan.provider.MediaStoryProvider/media_story/x"), values, null, null));
        expectRejected(() -> resolver.getType(Uri.parse("content://com.ellevan.provider.MediaStoryProvider/other")));
    }

    @Test
    public void searchSuggestionsProviderSuggestsSavedQueries() throws InterruptedException {
        // GalleryActionBar saves each search this way
        new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), "com.ellevan.provider.SearchSuggestionsProvider8", 1)
                .saveRecentQuery("sunset", null);
        Uri uri = Uri.parse("content://com.ellevan.provider.SearchSuggestionsProvider8/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        Cursor c = resolver.query(uri, null, null, new String[]{"suns"}, null);
        // Android saves the query on a thread of its own
        for (int i = 0; i < 200 && c.getCount() == 0; i++) {
            // Polls at most 200 times at 50 ms, about 10 s, and queries again each round until the
            // saved query shows up.
            c.close();
            Thread.sleep(50);
            c = resolver.query(uri, null, null, new String[]{"suns"}, null);
        }
        assertTrue(c.moveToFirst());
        assertEquals("sunset", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        c.close();
    }

    @Test
    public void placeSuggestionsListHotPlaceThenCardPlacesThenSearchedPlaces() {
        CardModel card = new CardModel();
        card.type = 1;
        card.latitude = 25.03;
        card.longitude = 121.56;
        card.save();
        String[] cardPlaces = {"Park Hotel", "Riverside Park", "Museum"};
        for (int i = 0; i < cardPlaces.length; i++) {
            // The three names are linked to the card in order 0, 1 and 2, and every one is at the
            // card's own coordinates.
            CachePlace place = new CachePlace(place(new Place8(), cardPlaces[i], 25.03, 121.56));
            place.save();
            new CardToPlace(card, place, i).save();
        }
        // Neither of these is linked to the card: Far Park is about one degree away and Near Park
        // about 0.001 degrees away.
        place(new FbPlace(), "Far Park", 26.0, 122.0).save();
        place(new Place8(), "Near Park", 25.031, 121.561).save();

        Uri uri = Uri.parse("content://com.ellevan.provider.PlaceSuggestionsProvider8/" + SearchManager.SUGGEST_URI_PATH_QUERY)
                .buildUpon().appendQueryParameter("id", String.valueOf(card.getId())).build();
        Cursor c = resolver.query(uri, null, null, new String[]{"park"}, null);
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) names.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        c.close();
        // Museum lacks "park" and drops out. The two linked matches keep their link order and come
        // before the unlinked Near Park and Far Park.
        assertEquals("[Park Hotel, Riverside Park, Near Park, Far Park]", names.toString());
    }

    /**
     * Fills any Place subclass and returns it, so a caller can chain save() or wrap the result in
     * a CachePlace.
     */
    private static Place place(Place place, String name, double latitude, double longitude) {
        place.name = name;
        place.location = new Location();
        place.location.latitude = latitude;
        place.location.longitude = longitude;
        return place;
    }

    /**
     * Only IllegalArgumentException counts as a rejection. If the call returns normally, fail()
     * throws an AssertionError that this catch does not take, and any other exception also ends
     * the test.
     */
    private static void expectRejected(Runnable call) {
        try {
            call.run();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}

/*
 * Each saved media item makes an autogen card, and the tests keep that card's id, so albums and
 * query results are compared as plain lists of ids. The cluster test collects the albums that
 * MediaManager.cluster hands to its callback and checks where time and distance split them. The
 * query test checks that MediaManager's card lookups agree on newest-first order. It also checks
 * that the place lookups agree on link-priority order.
 */
package com.ellevan.model;

import com.activeandroid.content.ContentProvider;
import com.ellevan.cluster.Cluster;
import com.ellevan.cluster.TimeLocationCluster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The cards of saved media items, clustered into albums and read back through MediaManager's queries. */
@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {
    @Before
    public void setUp() {
        // Android creates the manifest's providers when the app starts; ActiveAndroid's sets up the database
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
    }

    private static final long HOUR = 60 * 60 * 1000L;
    private static final long T0 = 1398909600000L; // 2014-05-01 02:00 UTC

    /** Saves an item, which makes its autogen card; returns the card's id. */
    private static long card(long id, long time, double latitude, double longitude) {
        // The item id is given explicitly, so load can find the same row right after the save.
        new MediaItem(id, 1, new Date(time), latitude, longitude, new File("/photos/" + id + ".jpg")).save();
        return MediaManager.getItemCards(MediaItem.load(MediaItem.class, id)).get(0).getId();
    }

    private static List<List<Long>> ids(List<Album> albums) {
        List<List<Long>> ids = new ArrayList<List<Long>>();
        for (Album album : albums) {
            List<Long> cards = new ArrayList<Long>();
            // An album iterates as FastCards, whose id is the card id.
            for (FastCard card : album) {
                cards.add(card.id);
            }
            ids.add(cards);
        }
        return ids;
    }

    @Test
    public void dayClusterSplitsAtAGapOfADayOrADistanceOf20Km() {
        long a = card(1, T0, 25.0, 121.5);
        long b = card(2, T0 + 8 * HOUR, 25.01, 121.5);       // 1 km away, same day: joins a
        long c = card(3, T0 + 8 * HOUR + 25 * HOUR, 25.01, 121.5); // 25 h later: new album
        long d = card(4, T0 + 35 * HOUR, 25.3, 121.5);       // 32 km from c: new album
        long e = card(5, T0 + 36 * HOUR, 0, 0);              // no location: joins d by time
        final List<Album> result = new ArrayList<Album>();
        // 20000 is the 20 km of the test name, so the limit is given in metres.
        MediaManager.cluster(new TimeLocationCluster(20000), new Cluster.ClusterCallback() {
            @Override
            public void onClustered(List<Album> albums) {
                result.addAll(albums);
            }
        });
        // Albums come newest first, and cards inside each album newest first: e before d, and b
        // before a.
        assertEquals(Arrays.asList(Arrays.asList(e, d), Arrays.asList(c), Arrays.asList(b, a)), ids(result));
    }

    @Test
    public void aliasesReturnCardsNewestFirstAndPlacesInLinkOrder() {
        long old = card(1, T0, 25.0, 121.5);
        // One hour newer than old, so every query below lists it first.
        long recent = card(2, T0 + HOUR, 25.0, 121.5);
        Long[] ids = {old, recent};
        assertEquals(Arrays.asList(recent, old), MediaManager.getIds(MediaManager.queryCards(ids)));
        assertEquals(Arrays.asList(recent, old), MediaManager.getIds(MediaManager.loadCards(ids)));
        assertEquals(Arrays.asList(recent, old), MediaManager.getIds(MediaManager.getCardModels(ids)));

        CardModel card = CardModel.load(CardModel.class, recent);
        List<Long> places = new ArrayList<Long>();
        // Saved in priority order 2, 0, 1, so save order and link order differ.
        for (long priority : new long[] {2, 0, 1}) {
            CachePlace place = new CachePlace();
            place.placeId = priority + 100;
            place.cacheProvider = "Fb";
            place.name = "place " + priority;
            place.save();
            new CardToPlace(card, place, priority).save();
            places.add(place.getId());
        }
        // Priority order: the place with priority 0 (saved second), then 1 (saved third), then 2
        // (saved first).
        List<Long> expected = Arrays.asList(places.get(1), places.get(2), places.get(0));
        assertEquals(expected, placeIds(MediaManager.findCachePlaces(card)));
        assertEquals(expected, placeIds(MediaManager.getCachePlaces(card)));
        List<Long> linked = new ArrayList<Long>();
        // getCardPlaces returns the link rows, so the place ids are read through each link.
        for (CardToPlace link : MediaManager.getCardPlaces(card)) {
            linked.add(link.cachePlace.getId());
        }
        assertEquals(expected, linked);
    }

    private static List<Long> placeIds(List<CachePlace> places) {
        List<Long> ids = new ArrayList<Long>();
        for (CachePlace place : places) {
            ids.add(place.getId());
        }
        return ids;
    }
}

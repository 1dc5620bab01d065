/*
 * Most queries are built with ActiveAndroid's Select, and a few use raw SQL on ActiveAndroid's
 * database. Searches by location work in two steps: box and IN_BOX turn a point and a radius into
 * a rough square in SQL, and distance then does the exact check where one is needed. The static
 * sItems cache is filled only by the synchronized loadMediaNear, which runs from getMediaItems on
 * the caller's thread or from the threads that refresh and setCurrentLocation start. Albums and
 * generated events come from clustering lightweight FastCards that loadFastCards reads straight
 * from the Cards table.
 */
package com.ellevan.model;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.novoda.notils.cursor.CursorList;
import com.ellevan.cluster.Cluster;
import com.ellevan.cluster.TimeLocationCluster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's queries over the local database. A returned CursorList is closed by the caller; a
 * returned plain List is a closed copy. Card lists come newest first; those by date, the albums
 * and the autogen lists hold only the autogen cards (one per media item).
 */
public final class MediaManager {
    /**
     * Zoom level of the moments' day tab, used for the albums and the generated events.
     */
    static final int DAY_ZOOM = 20000;
    /**
     * generateEvents skips any day album with fewer cards than this.
     */
    static final int EVENT_MIN_CARDS = 5;
    /**
     * findCardNear uses this both as the half-width of the SQL box and as the exact distance
     * cutoff. NEAR_ITEM_METRES does the same in getItemsNear, but getNearbyMedia uses it only for
     * the box.
     */
    static final float NEAR_CARD_METRES = 100;
    static final float NEAR_ITEM_METRES = 1000;

    /**
     * Items to build first: those near the current location, then the newest.
     */
    static volatile List<MediaItem> sItems;
    /**
     * Set only by setCurrentLocation. loadMedia reads it, and null means no near pass. It is
     * volatile so the loader threads see the latest value.
     */
    static volatile android.location.Location sLocation;

    /**
     * All members are static, so the class is never instantiated.
     */
    private MediaManager() {
    }

    /**
     * Returns -1 for a null model or one whose id is null, i.e. not saved yet. Without this,
     * unboxing a null id would throw a NullPointerException.
     */
    private static long idOf(com.activeandroid.Model model) {
        return model == null || model.getId() == null ? -1L : model.getId();
    }

    /**
     * Reads every row into a new ArrayList and then closes the given list, so the argument must
     * not be used afterwards.
     */
    private static <T> List<T> copy(CursorList<T> list) {
        List<T> copy = new ArrayList<T>();
        for (T t : list) {
            copy.add(t);
        }
        list.close();
        return copy;
    }

    /**
     * Args for "latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?" after the given ones: a
     * square of twice metres around the point.
     */
    private static Object[] box(double latitude, double longitude, float metres, Object... before) {
        // About 111320 metres per degree of latitude, so 100 m gives dLat ≈ 0.000898°. A degree of
        // longitude shrinks by cos(latitude): at 60° (cos 0.5) dLng ≈ 0.0018°. The 0.01 floor
        // keeps the width finite near the poles.
        double dLat = metres / 111320d;
        double dLng = dLat / Math.max(Math.cos(Math.toRadians(latitude)), 0.01);
        // The given args come first because their placeholders come before IN_BOX in the where
        // clause. The four slots added here follow IN_BOX's order: low and high latitude, then low
        // and high longitude.
        Object[] args = Arrays.copyOf(before, before.length + 4);
        args[before.length] = latitude - dLat;
        args[before.length + 1] = latitude + dLat;
        args[before.length + 2] = longitude - dLng;
        args[before.length + 3] = longitude + dLng;
        return args;
    }

    private static final String IN_BOX = "latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?";

    /**
     * distanceBetween writes the distance in metres into results[0].
     */
    private static float distance(android.location.Location location, double latitude, double longitude) {
        float[] results = new float[1];
        android.location.Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
        return results[0];
    }

    /* Cards and items */

    public static CursorList<CardModel> getItemCards(MediaItem item) {
        return new Select().from(CardModel.class).where(CardModel.MEDIA_ITEM + " = ?", idOf(item)).orderBy("date DESC").execute();
    }

    public static CursorList<CardModel> getCards(MediaItem item) {
        return getItemCards(item);
    }

    /**
     * The item's cards that are not uploaded yet.
     */
    public static CursorList<CardModel> getCardsToSync(MediaItem item) {
        // An UPLOADED value of 0 marks a card that is not uploaded.
        return new Select().from(CardModel.class).where(CardModel.MEDIA_ITEM + " = ? AND " + CardModel.UPLOADED + " = ?", idOf(item), 0).execute();
    }

    /**
     * The item's cards; when it has none, one is made. Empty when it cannot be saved.
     */
    public static List<CardModel> createCards(MediaItem item) {
        // When copy returns an empty list, one new card is made. It is kept only if, after next(),
        // its id is neither null nor -1.
        List<CardModel> cards = copy(getItemCards(item));
        if (cards.isEmpty()) {
            CardModel card = new CardModel(item);
            card.next();
            if (card.getId() != null && card.getId() != -1) {
                cards.add(card);
            }
        }
        return cards;
    }

    /**
     * The local item of a pulled card: same uuid, or same file name taken within 60 s.
     */
    public static MediaItem findMediaItem(CardModel card) {
        // The SQL keeps only candidates within ±60000 ms. For a card dated 10:00:00 that means
        // items from 09:59:00 to 10:01:00. There is no orderBy, so when several items match, the
        // first one the cursor returns wins.
        long time = card.date.getTime();
        CursorList<MediaItem> items = new Select().from(MediaItem.class).where(MediaItem.DATE + " BETWEEN ? AND ?", time - 60000, time + 60000).execute();
        MediaItem found = null;
        for (MediaItem item : items) {
            // && binds tighter than ||. A match is therefore either both uuids equal with a
            // non-null card uuid, or both file paths non-null and item.equals(card) true.
            if (card.uuid != null && Arrays.equals(card.uuid, item.uuid)
                    || card.filePath != null && item.filePath != null && item.equals(card)) {
                found = item;
                break;
            }
        }
        items.close();
        return found;
    }

    /**
     * The newest built card within NEAR_CARD_METRES of location.
     */
    public static CardModel findCardNear(android.location.Location location) {
        // The box is a square, so its corners lie farther than NEAR_CARD_METRES away; the loop
        // drops those cards by exact distance. The rows come newest first, so the first card that
        // passes is the newest.
        CursorList<CardModel> cards = new Select().from(CardModel.class)
                .where(MediaItem.STATE + " = ? AND " + IN_BOX, box(location.getLatitude(), location.getLongitude(), NEAR_CARD_METRES, MediaItem.STATE_BUILDED))
                .orderBy("date DESC").execute();
        CardModel found = null;
        for (CardModel card : cards) {
            if (distance(location, card.latitude, card.longitude) <= NEAR_CARD_METRES) {
                found = card;
                break;
            }
        }
        cards.close();
        return found;
    }

    public static void copyPlaces(CardModel from, CardModel to) {
        // Each link of from is saved again as a new row for to, with the same place and priority.
        CursorList<CardToPlace> links = findCardToPlaces(from);
        for (CardToPlace link : links) {
            new CardToPlace(to, link.cachePlace, link.priority).save();
        }
        links.close();
    }

    /**
     * The cards with these ids, newest first.
     */
    public static CursorList<CardModel> queryCards(Long[] ids) {
        // Adds one placeholder per id, so three ids give "?, ?, ?".
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ", ?");
        }
        // The cast hands the ids to the varargs parameter as separate arguments, one per
        // placeholder.
        return new Select().from(CardModel.class).where("Id IN (" + in + ")", (Object[]) ids).orderBy("date DESC").execute();
    }

    public static CursorList<CardModel> getCardModels(Long[] ids) {
        return queryCards(ids);
    }

    public static CursorList<CardModel> loadCards(Long[] ids) {
        return queryCards(ids);
    }

    public static CursorList<CardModel> query(Album album) {
        // Collects the card id of each album entry in album order; the query then re-sorts them by
        // date.
        Long[] ids = new Long[album.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = album.get(i).id;
        }
        return queryCards(ids);
    }

    public static List<Long> getIds(List<CardModel> cards) {
        List<Long> ids = new ArrayList<Long>();
        for (CardModel card : cards) {
            // getId() is null for an unsaved card, so the list can hold nulls.
            ids.add(card.getId());
        }
        return ids;
    }

    public static List<Long> getMediaIds(List<CardModel> cards) {
        return getIds(cards);
    }

    public static CursorList<CardModel> queryByDateRange(long from, long to) {
        // BETWEEN includes both ends, so cards dated exactly from or to are returned.
        return new Select().from(CardModel.class).where(CardModel.AUTOGEN + " = ? AND date BETWEEN ? AND ?", 1, from, to).orderBy("date DESC").execute();
    }

    public static CursorList<CardModel> getCardsBetween(Date from, Date to) {
        return queryByDateRange(from.getTime(), to.getTime());
    }

    public static CursorList<CardModel> getAutogenCards() {
        return new Select().from(CardModel.class).where(CardModel.AUTOGEN + " = ?", 1).orderBy("date DESC").execute();
    }

    public static CursorList<CardModel> getCardList() {
        return getAutogenCards();
    }

    public static CursorList<CardModel> getUnpushedCards() {
        return new Select().from(CardModel.class).where(CardModel.UPLOADED + " = ?", 0).orderBy("date DESC").execute();
    }

    /**
     * The ids of the local items, which are their MediaStore ids.
     */
    public static List<Long> getKnownMediaIds() {
        List<Long> ids = new ArrayList<Long>();
        // Reads only the Id column of MediaItems, without building MediaItem models.
        Cursor c = ActiveAndroid.getDatabase().rawQuery("SELECT Id FROM MediaItems", null);
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
        }
        c.close();
        return ids;
    }

    /**
     * The items to build first (near the current location, then the newest), loaded on first use.
     */
    public static List<MediaItem> getMediaItems() {
        // With refresh false, loadMedia returns at once once sItems is set. Only the first call
        // waits for the load, and it runs on the caller's thread.
        loadMedia(200, false);
        return sItems;
    }

    /**
     * Items with a location within NEAR_ITEM_METRES, nearest first, at most limit.
     */
    public static Collection<MediaItem> getItemsNear(android.location.Location location, int limit) {
        // The SQL box narrows the rows. Then items without a valid location and those past the
        // exact radius are dropped, and the rest are sorted by distance.
        List<MediaItem> items = copy(new Select().from(MediaItem.class)
                .where(IN_BOX, box(location.getLatitude(), location.getLongitude(), NEAR_ITEM_METRES)).execute());
        List<MediaItem> near = new ArrayList<MediaItem>();
        for (MediaItem item : items) {
            if (item.isValidLocation() && distance(location, item.latitude, item.longitude) <= NEAR_ITEM_METRES) {
                near.add(item);
            }
        }
        Collections.sort(near, new ByDistance(location));
        // When cut, the result is a subList view backed by near.
        return near.size() > limit ? near.subList(0, limit) : near;
    }

    static class ByDistance implements Comparator<MediaItem> {
        final android.location.Location location;

        ByDistance(android.location.Location location) {
            this.location = location;
        }

        @Override
        public int compare(MediaItem a, MediaItem b) {
            // Each comparison computes both distances again; nothing is cached between calls.
            return Float.compare(distance(location, a.latitude, a.longitude), distance(location, b.latitude, b.longitude));
        }
    }

    /**
     * The events with a card within NEAR_ITEM_METRES (roughly) of location, newest first.
     */
    public static List<MediaEvent> getNearbyMedia(android.location.Location location) {
        // Only the SQL box is applied here, with no exact distance check. The subquery picks every
        // event that has at least one card inside the square.
        return copy(new Select().from(MediaEvent.class)
                .where("Id IN (SELECT " + CardModel.MEDIA_EVENT + " FROM Cards WHERE " + IN_BOX + ")",
                        box(location.getLatitude(), location.getLongitude(), NEAR_ITEM_METRES))
                .orderBy(MediaEvent.START + " DESC").execute());
    }

    /**
     * Full-text search of the built cards.
     */
    public static List<CardModel> searchByKeyword(String keyword) {
        // The keyword goes straight to MATCH, so SQLite full-text query syntax in it applies.
        return copy(new Select().from(CardModel.class)
                .where("Id IN (SELECT " + FtsCard.CARD + " FROM FtsCards WHERE FtsCards MATCH ?)", keyword)
                .orderBy("date DESC").execute());
    }

    public static void refresh() {
        // Returns at once; the reload runs on a new thread.
        new RefreshThread("MediaManager.refresh").start();
    }

    public static void setCurrentLocation(android.location.Location location) {
        // Stored before the thread starts, so later loadMedia calls near this point too.
        sLocation = location;
        new LoadNearThread("MediaManager.setCurrentLocation", location, true).start();
    }

    static void loadMedia(int limit, boolean refresh) {
        // sLocation is read once here. Integer.MAX_VALUE for maxCount means the near pass is
        // capped only by limit.
        loadMediaNear(sLocation, Integer.MAX_VALUE, limit, refresh);
    }

    /**
     * Up to maxCount items near location (when given), then the newest, limit in all.
     */
    static synchronized void loadMediaNear(android.location.Location location, int maxCount, int limit, boolean refresh) {
        // Static synchronized, so loads from different threads run one after another. A call that
        // is not a refresh keeps a list that already exists.
        if (!refresh && sItems != null) {
            return;
        }
        List<MediaItem> items = new ArrayList<MediaItem>();
        Set<Long> ids = new HashSet<Long>();
        if (location != null) {
            // Near items go first, nearest first, up to min(maxCount, limit). Their ids are
            // recorded so the newest pass can skip them.
            for (MediaItem item : getItemsNear(location, Math.min(maxCount, limit))) {
                items.add(item);
                ids.add(item.getId());
            }
        }
        // Only the newest limit rows are fetched. For example, with limit 200, 30 near items, 10
        // of which are among the newest 200, the loop sees 190 new candidates and adds 170 of
        // them, reaching 200.
        for (MediaItem item : copy(new Select().from(MediaItem.class).orderBy("date DESC").limit(limit).execute())) {
            if (items.size() < limit && !ids.contains(item.getId())) {
                items.add(item);
            }
        }
        // The list is assigned only once it is complete, so a reader of the volatile field sees
        // either the old list or the whole new one.
        sItems = items;
    }

    /**
     * Thread that loads media with limit 200 and refresh on.
     */
    static final class RefreshThread extends Thread {
        final int limit;
        final boolean refresh;

        RefreshThread(String name) {
            super(name);

            limit = 200;
            refresh = true;
        }

        @Override
        public final void run() {
            // loadMedia reads sLocation when the thread runs, not when it was created.
            MediaManager.loadMedia(limit, refresh);
        }
    }

    /**
     * Loads media near loc with no cap on count (Integer.MAX_VALUE) and limit 200.
     */
    static final class LoadNearThread extends Thread {
        final android.location.Location loc;
        final int maxCount;
        final int limit;
        final boolean refresh;

        LoadNearThread(String name, android.location.Location loc, boolean refresh) {
            super(name);

            this.loc = loc;
            maxCount = Integer.MAX_VALUE;
            limit = 200;
            this.refresh = refresh;
        }

        @Override
        public final void run() {
            // Uses the location captured at construction, which may differ from sLocation by the
            // time this runs.
            MediaManager.loadMediaNear(loc, maxCount, limit, refresh);
        }
    }

    /* Stories and places */

    public static MediaStory getStory(CardModel card) {
        // executeSingle yields one matching row, or null when there is none.
        return new Select().from(MediaStory.class).where(MediaStory.CARD + " = ?", idOf(card)).executeSingle();
    }

    public static MediaStory findStory(CardModel card) {
        return getStory(card);
    }

    /**
     * The card's place links, front place (priority 0) first.
     */
    public static CursorList<CardToPlace> findCardToPlaces(CardModel card) {
        return new Select().from(CardToPlace.class).where(CardToPlace.CARD_ID + " = ?", idOf(card)).orderBy(CardToPlace.PRIORITY + " ASC").execute();
    }

    public static CursorList<CardToPlace> getCardToPlaces(CardModel card) {
        return findCardToPlaces(card);
    }

    public static CursorList<CardToPlace> getCardPlaces(CardModel card) {
        return findCardToPlaces(card);
    }

    /**
     * The card's places in link order. The ORDER BY takes the card id as the last argument.
     */
    public static CursorList<CachePlace> findCachePlaces(CardModel card) {
        // The first idOf fills the IN subquery. Each place is ordered by the smallest priority
        // among this card's links to it, so a place linked twice sorts by its best link.
        // cache_places.Id refers to the outer table.
        return new Select().from(CachePlace.class)
                .where("Id IN (SELECT " + CardToPlace.CACHE_PLACE + " FROM CardToPlace WHERE " + CardToPlace.CARD_ID + " = ?)", idOf(card), idOf(card))
                .orderBy("(SELECT MIN(" + CardToPlace.PRIORITY + ") FROM CardToPlace WHERE " + CardToPlace.CACHE_PLACE + " = cache_places.Id AND " + CardToPlace.CARD_ID + " = ?)")
                .execute();
    }

    public static CursorList<CachePlace> getCachePlaces(CardModel card) {
        return findCachePlaces(card);
    }

    public static CachePlace getCachePlace(CardModel card) {
        return card.getCachePlace();
    }

    public static CursorList<CachePlace> getCachePlaces(Location location) {
        // Location here is the model class of this package; Android's Location is always written
        // fully qualified in this file.
        return new Select().from(CachePlace.class).where(Place.LOCATION + " = ?", idOf(location)).execute();
    }

    public static CursorList<FbPlace> getFbPlaces(Location location) {
        return new Select().from(FbPlace.class).where(Place.LOCATION + " = ?", idOf(location)).execute();
    }

    public static CursorList<Place8> getPlace8s(Location location) {
        return new Select().from(Place8.class).where(Place.LOCATION + " = ?", idOf(location)).execute();
    }

    public static Location findLocation(double latitude, double longitude) {
        // Exact equality on doubles, so only a stored row with identical coordinates matches.
        return new Select().from(Location.class).where(Location.LATITUDE + " = ? AND " + Location.LONGITUDE + " = ?", latitude, longitude).executeSingle();
    }

    /**
     * The app's own places of that name (new places made from a name are Place8s).
     */
    public static CursorList<Place> getPlacesByName(String name) {
        // The raw cast lets Place8 rows be returned as a CursorList of Place.
        return (CursorList) new Select().from(Place8.class).where(Place.NAME + " = ?", name).execute();
    }

    public static CursorList<CachePlace> cachePlaces(String name) {
        return new Select().from(CachePlace.class).where(Place.NAME + " = ?", name).execute();
    }

    public static CursorList<CardToPlace> queryCardToPlaces(CachePlace place) {
        return new Select().from(CardToPlace.class).where(CardToPlace.CACHE_PLACE + " = ?", idOf(place)).execute();
    }

    /**
     * The stored row with the same place and provider.
     */
    public static CachePlace findCachePlace(CachePlace place) {
        return new Select().from(CachePlace.class)
                .where(CachePlace.PLACE_ID + " = ? AND " + CachePlace.CACHE_PROVIDER + " = ?", place.placeId, place.cacheProvider).executeSingle();
    }

    public static CachePlace updateCachePlace(CachePlace place) {
        // An existing row is returned as it is; the fields of the given place are not written to
        // it.
        CachePlace stored = findCachePlace(place);
        if (stored == null) {
            place.save();
            stored = place;
        }
        return stored;
    }

    /**
     * Place suggestions: the Facebook and own places whose name contains query, nearest first.
     * rowMap maps each result column to the SQL expression that fills it; a last column, provider,
     * tells a Facebook place ("Fb") from an own one (Place8.PROVIDER).
     */
    public static Cursor searchPlaces(String query, Map<String, String> rowMap, double latitude, double longitude) {
        // Each entry becomes "value AS key". For example {"_id" → "Id"} gives "Id AS _id". Column
        // order follows the map's iteration order.
        StringBuilder columns = new StringBuilder();
        for (Map.Entry<String, String> column : rowMap.entrySet()) {
            columns.append(columns.length() == 0 ? "" : ", ").append(column.getValue()).append(" AS ").append(column.getKey());
        }
        // %s is filled with each table name. Both halves have the same column list so that UNION
        // ALL lines up.
        String places = "SELECT p.Id AS Id, p.name AS name, p.provider AS provider, l.latitude AS lat, l.longitude AS lng FROM %s p"
                + " LEFT JOIN locations l ON p.location = l.Id WHERE p.name LIKE ?";
        // The query is wrapped in % for a substring match, so any % or _ in it also acts as a
        // wildcard.
        String like = "%" + query + "%";
        // Rows without a latitude sort last, because lat IS NULL is 0 before 1. The rest sort by
        // dLat² + dLng²·cos²(latitude). At latitude 60°, cos² = 0.25, so a degree of longitude
        // weighs a quarter of a degree of latitude. The args follow the placeholder order: like
        // twice, latitude twice, longitude twice, then cos².
        double cos = Math.cos(Math.toRadians(latitude));
        return ActiveAndroid.getDatabase().rawQuery("SELECT " + columns + ", provider FROM (" + String.format(places, "fb_places")
                + " UNION ALL " + String.format(places, "story8_places") + ")"
                + " ORDER BY lat IS NULL, (lat - ?) * (lat - ?) + (lng - ?) * (lng - ?) * ? LIMIT 50",
                new String[] {like, like, String.valueOf(latitude), String.valueOf(latitude),
                        String.valueOf(longitude), String.valueOf(longitude), String.valueOf(cos * cos)});
    }

    /* Events */

    public static CursorList<MediaEvent> getEvents() {
        return new Select().from(MediaEvent.class).orderBy(MediaEvent.START + " DESC").execute();
    }

    /**
     * The events not uploaded yet.
     */
    public static CursorList<MediaEvent> getEventsForSync() {
        return new Select().from(MediaEvent.class).where(MediaEvent.UPLOADED + " = ?", 0).execute();
    }

    /**
     * The latest recorded event; it is recording while its stop is null.
     */
    public static MediaEvent getCurrentEvent() {
        // Only events with AUTOGEN 0 are considered, and with START descending the newest comes
        // first.
        return new Select().from(MediaEvent.class).where(MediaEvent.AUTOGEN + " = ?", 0).orderBy(MediaEvent.START + " DESC").executeSingle();
    }

    public static boolean isEventNotificationSuppressed() {
        MediaEvent event = getCurrentEvent();
        // true when there is no such event or the latest one has a stop time.
        return event == null || event.stop != null;
    }

    public static CursorList<CardModel> getEventCards(MediaEvent event) {
        return new Select().from(CardModel.class).where(CardModel.MEDIA_EVENT + " = ?", idOf(event)).orderBy("date DESC").execute();
    }

    public static CursorList<CardModel> getCardList(MediaEvent event) {
        return getEventCards(event);
    }

    public static CursorList<MediaEventToCard> getLinksToRemove(MediaEvent event) {
        // Links marked with a non-zero DELETE; getLinksToFork takes the complementary set, those
        // with DELETE 0.
        return new Select().from(MediaEventToCard.class)
                .where(MediaEventToCard.MEDIA_EVENT + " = ? AND " + MediaEventToCard.DELETE + " != ?", idOf(event), 0).execute();
    }

    public static CursorList<MediaEventToCard> getLinksToFork(MediaEvent event) {
        return new Select().from(MediaEventToCard.class)
                .where(MediaEventToCard.MEDIA_EVENT + " = ? AND " + MediaEventToCard.DELETE + " = ?", idOf(event), 0).execute();
    }

    public static CursorList<MediaEventToCard> getDeletedEventCards(MediaEvent event) {
        return getLinksToRemove(event);
    }

    public static List<CardModel> toCardList(CursorList<MediaEventToCard> links) {
        List<CardModel> cards = new ArrayList<CardModel>();
        // copy closes the given cursor, so the caller must not reuse it.
        for (MediaEventToCard link : copy(links)) {
            cards.add(link.card);
        }
        return cards;
    }

    /**
     * Makes an autogen event of each day album with at least EVENT_MIN_CARDS cards.
     */
    public static void generateEvents() {
        // Clusters every autogen card into day albums at DAY_ZOOM.
        for (Album album : new TimeLocationCluster(DAY_ZOOM).cluster(loadFastCards())) {
            if (album.size() >= EVENT_MIN_CARDS) {
                // The cards come newest first, so the last card's date is passed before the first
                // card's. For cards dated 9:00 to 17:00, 9:00 is passed first and 17:00 second.
                List<CardModel> cards = copy(album.toCardList());
                MediaEvent event = new MediaEvent(null, cards.get(cards.size() - 1).date, cards.get(0).date);
                event.autogen = true;
                event.recorded = false;
                event.state = 2;
                event.create(cards);
            }
        }
    }

    /* Albums */

    /**
     * The autogen cards as FastCards, newest first.
     */
    static List<FastCard> loadFastCards() {
        List<FastCard> cards = new ArrayList<FastCard>();
        // Reads only the four columns the clusterer needs, without full card models.
        Cursor c = ActiveAndroid.getDatabase().rawQuery("SELECT Id, latitude, longitude, date FROM Cards WHERE "
                + CardModel.AUTOGEN + " = ? ORDER BY date DESC", new String[] {"1"});
        while (c.moveToNext()) {
            FastCard card = new FastCard();
            card.id = c.getLong(0);
            card.latitude = c.getDouble(1);
            card.longitude = c.getDouble(2);
            card.timestamp = c.getLong(3);
            // position is the row index in this newest-first order.
            card.position = c.getPosition();
            cards.add(card);
        }
        c.close();
        return cards;
    }

    public static void cluster(Cluster cluster, Cluster.ClusterCallback callback) {
        // Clusters on the caller's thread; the callback runs before this method returns.
        callback.onClustered(cluster.cluster(loadFastCards()));
    }

    /**
     * The day albums, largest first.
     */
    public static List<Album> getAlbums() {
        List<Album> albums = new TimeLocationCluster(DAY_ZOOM).cluster(loadFastCards());
        Collections.sort(albums, new LargestFirst());
        return albums;
    }

    // orders albums from the largest to the smallest
    static final class LargestFirst implements Comparator {
        LargestFirst() {
            super();
        }

        @Override
        public final int compare(Object o, Object o1) {
            // The raw Comparator casts both arguments, so anything other than an Album throws
            // ClassCastException.
            Album album = (Album) o;
            Album other = (Album) o1;
            // Equal sizes return 0, so a stable sort keeps the existing order of same-size albums.
            return album.size() > other.size() ? -1 : album.size() < other.size() ? 1 : 0;
        }
    }
}

/*
 * Builds place search suggestions by merging three cursors: a hot place taken from a card's first
 * place, the card's other places whose names contain the query, and the results of
 * MediaManager.searchPlaces. All three are shaped by a one-row template made from the superclass's
 * recent-suggestions cursor. Each query also posts a debounced request to a background
 * HandlerThread, which asks PlaceNameProvider for nearby places and then notifies suggestionsUri.
 * The same notification is sent when CardToPlace data changes. The searchPlaces cursor is
 * registered on that URI, so its observers are told to reload.
 */
package com.ellevan.provider;

import android.app.SearchManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.BaseColumns;

import com.activeandroid.ActiveAndroid;
import com.novoda.notils.cursor.CursorList;
import com.ellevan.R;
import com.ellevan.content.SearchRecentSuggestionsProvider8;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.CardModel;
import com.ellevan.model.CardToPlace;
import com.ellevan.model.MediaManager;
import com.ellevan.model.Place;
import com.ellevan.util.Resources8;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlaceSuggestionsProvider8 extends SearchRecentSuggestionsProvider8 {
    /**
     * Background thread whose looper runs searchHandler, so nearby-place lookups stay off the
     * thread serving query.
     */
    private HandlerThread handlerThread;
    private Handler searchHandler;
    /**
     * URI notified when a nearby-place lookup finishes or CardToPlace data changes; the
     * searchPlaces cursor watches it.
     */
    Uri suggestionsUri;
    /**
     * Fixed values or source column names that buildRowMap uses in place of a column's own value,
     * e.g. SUGGEST_COLUMN_TEXT_1 maps to name and _ID to Id.
     */
    private Map<String, String> columnAliases;
    /**
     * Columns of the one-row template used when the superclass returns no recent suggestions.
     */
    private final String[] defaultColumns = new String[]{
        SearchManager.SUGGEST_COLUMN_FORMAT,
        SearchManager.SUGGEST_COLUMN_ICON_1,
        SearchManager.SUGGEST_COLUMN_TEXT_1,
        SearchManager.SUGGEST_COLUMN_QUERY,
        BaseColumns._ID
    };
    /**
     * Template row paired with defaultColumns by index; slot 1, the icon, is overwritten by each
     * addIconToCursor call on an empty cursor, so the array holds the latest icon URI.
     */
    private String[] defaultValues = new String[]{
        "0",
        "NULL",
        "NULL",
        "NULL",
        "NULL"
    };

    /**
     * Coordinates and text of the last search the handler ran; only the handler thread writes
     * them, and they start at 0, 0 and null.
     */
    double latitude;
    double longitude;
    String lastQuery;
    public PlaceSuggestionsProvider8() {
        super();
        setAuthority("com.ellevan.provider.PlaceSuggestionsProvider8");
        suggestionsUri = Uri.parse("content://com.ellevan.provider.PlaceSuggestionsProvider8/suggestions");
        columnAliases = new LinkedHashMap<>();
        columnAliases.put(SearchManager.SUGGEST_COLUMN_FORMAT, defaultValues[0]);
        columnAliases.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "name");
        columnAliases.put(SearchManager.SUGGEST_COLUMN_QUERY, "name");
        columnAliases.put(BaseColumns._ID, "Id");
        // Any change to CardToPlace data is forwarded as a change on suggestionsUri; the
        // two-argument onChange delegates so both callback forms behave the same.
        CardToPlace.registerContentObserver(CardToPlace.class, true, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                onChange(selfChange);
            }

            @Override
            public void onChange(boolean selfChange) {
                getContext().getContentResolver().notifyChange(suggestionsUri, null);
            }
        });
        handlerThread = new HandlerThread("PlaceSuggestions");
        handlerThread.start();
        // Runs on handlerThread; message 0 carries a SearchData posted by query.
        searchHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        SearchData searchData = (SearchData) msg.obj;
                        PlaceNameProvider nameProvider = PlaceNameProvider.getInstance(getContext());
                        // Skips the lookup when location and query equal those of the last run;
                        // the first message runs because lastQuery starts null and equals(null) is
                        // false.
                        if (nameProvider != null
                                && (searchData.location.getLatitude() != latitude
                                    || searchData.location.getLongitude() != longitude
                                    || !searchData.query.equals(lastQuery))) {
                            latitude = searchData.location.getLatitude();
                            longitude = searchData.location.getLongitude();
                            lastQuery = searchData.query;
                            nameProvider.getNearbyPlaces(searchData.location.getLatitude(), searchData.location.getLongitude(), searchData.query);
                            // After getNearbyPlaces returns, this tells observers of
                            // suggestionsUri to query again.
                            getContext().getContentResolver().notifyChange(suggestionsUri, null);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Turns the first row of a template cursor into ordered column-to-value pairs for
     * MediaManager.searchPlaces. The icon value is wrapped in single quotes, and aliased columns
     * take the alias text, e.g. _ID becomes Id and SUGGEST_COLUMN_FORMAT becomes 0. Other columns
     * take the row's own value. The cursor must have a row; query passes the one-row result of
     * addIconToCursor.
     */
    private Map<String, String> buildRowMap(Cursor cursor) {
        String[] columnNames = cursor.getColumnNames();
        Map<String, String> rowMap = new LinkedHashMap<>();
        cursor.moveToFirst();
        for (String columnName : columnNames) {
            if (columnName.equals(SearchManager.SUGGEST_COLUMN_ICON_1)) {
                rowMap.put(columnName, "'" + cursor.getString(cursor.getColumnIndex(columnName)) + "'");
            } else {
                String value = columnAliases.get(columnName);
                if (value == null) {
                    value = cursor.getString(cursor.getColumnIndex(columnName));
                }
                rowMap.put(columnName, value);
            }
        }
        return rowMap;
    }

    /**
     * Returns a new one-row MatrixCursor carrying an icon resource URI. With no recent suggestions
     * it uses defaultColumns and defaultValues; otherwise it copies only the first row of the
     * given cursor and puts the URI into SUGGEST_COLUMN_ICON_1 when that column exists. The given
     * cursor is not closed here.
     */
    private Cursor addIconToCursor(Cursor cursor, int iconRes) {
        String imageUrl = Resources8.getResourceUri(getContext(), iconRes).toString();
        Cursor complexCursor;

        if (cursor == null || cursor.getCount() == 0) {
            defaultValues[1] = imageUrl;
            complexCursor = new MatrixCursor(defaultColumns);
            ((MatrixCursor) complexCursor).addRow(defaultValues);
        } else {
            String[] columns = cursor.getColumnNames();
            cursor.moveToFirst();
            String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i ++) {
                values[i] = cursor.getString(i);
            }
            int index;
            if ((index = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1)) != -1) {
                values[index] = imageUrl;
            }
            complexCursor = new MatrixCursor(columns);
            ((MatrixCursor) complexCursor).addRow(values);
        }
        return complexCursor;
    }

    /**
     * Emits one row per place, starting from the template's first row and overwriting text, query
     * and id, so other columns such as the icon repeat the template's value. The values array is
     * reused across rows, and a place without an id gets id 0. An empty list gives a cursor with
     * the template's columns and no rows.
     */
    private static Cursor buildPlaceCursor(List<Place> places, Cursor cursor) {
        String[] columns = cursor.getColumnNames();
        cursor.moveToFirst();
        String[] values = new String[columns.length];
        for (int i = 0; i < columns.length; i ++) {
            values[i] = cursor.getString(i);
        }
        Cursor displayCursor = new MatrixCursor(columns);
        for (Place place: places) {
            int index;
            if ((index = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) != -1) {
                values[index] = place.name;
            }
            if ((index = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)) != -1) {
                values[index] = place.name;
            }
            if ((index = cursor.getColumnIndex(BaseColumns._ID)) != -1
                        && place.getId() != null) {
                values[index] = place.getId().toString();
            } else {
                values[index] = "0";
            }
            ((MatrixCursor)displayCursor).addRow(values);
        }
        return displayCursor;
    }

    /**
     * Lists the card's places after the first whose names contain the query, ignoring case under
     * the default locale and excluding exact matches: for query caf, Cafe Nord is kept and CAF is
     * dropped. Without a card the result has no rows. The CursorList is closed before returning.
     */
    private static Cursor buildSearchCursor(String query, CardModel card, Cursor cursor) {
        CursorList<CardToPlace> icons = null;
        List<Place> searchPlaces = new ArrayList<>();
        Cursor searchCursor;
        if (card == null) {
            searchCursor = PlaceSuggestionsProvider8.buildPlaceCursor(searchPlaces, cursor);
        } else {
            icons = MediaManager.getCardPlaces(card);
            // The first place is listed separately as the hot place.
            for (int i = 1; i < icons.size(); i ++) {
                String name = icons.get(i).cachePlace.name.toUpperCase(Locale.getDefault());
                String searchString = query.toUpperCase(Locale.getDefault());
                if (name.contains(searchString) && !name.equals(searchString)) {
                    searchPlaces.add(icons.get(i).cachePlace);
                }
            }
            searchCursor = PlaceSuggestionsProvider8.buildPlaceCursor(searchPlaces, cursor);
        }
        if (icons != null) {
            icons.close();
        }
        return searchCursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // The first selection argument is taken as the typed query text, so selectionArgs must be
        // non-empty.
        String query = selectionArgs[0];
        // Recent suggestions from the superclass serve as the column and value template for every
        // row built below.
        Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        Cursor complexCursor = addIconToCursor(cursor, R.drawable.ic_places);
        // Without latitude or longitude parameters the location stays at 0, 0; a card loaded by
        // the id parameter overrides the URI coordinates.
        Location location = new Location("");
        if (uri.getQueryParameter("latitude") != null) {
            location.setLatitude(Double.valueOf(uri.getQueryParameter("latitude")));
        }
        if (uri.getQueryParameter("longitude") != null) {
            location.setLongitude(Double.valueOf(uri.getQueryParameter("longitude")));
        }
        // The -1 default is passed to CardModel.load as is; the null check below covers a missing
        // card.
        long id = -1;
        if (uri.getQueryParameter("id") != null) {
            id = Long.valueOf(uri.getQueryParameter("id"));
        }
        CardModel card = CardModel.load(CardModel.class, id);
        if (card != null) {
            location.setLatitude(card.latitude);
            location.setLongitude(card.longitude);
        }

        // Obtaining the message before removeMessages keeps it out of the removal, since it is not
        // queued yet. Dropping pending messages and delaying by 500 ms means fast typing runs only
        // the last query.
        Message message = searchHandler.obtainMessage(0,
            new SearchData(location, query));
        searchHandler.removeMessages(0);
        searchHandler.sendMessageDelayed(message, 500);

        // Every read below runs before endReleaseTransaction, which the finally block reaches on
        // each path, also when a lookup throws.
        ActiveAndroid.beginReleaseTransaction();
        Cursor googleCursor, searchCursor, iconCursor = null, recommendCursor;
        CursorList<CardToPlace> icons = null;
        try {
            // The template row built from complexCursor shapes the searchPlaces results, and the
            // cursor then watches suggestionsUri so the background lookup's notification reaches
            // it.
            googleCursor = MediaManager.searchPlaces(query, buildRowMap(complexCursor), location.getLatitude(), location.getLongitude());
            googleCursor.setNotificationUri(getContext().getContentResolver(), suggestionsUri);
            searchCursor = buildSearchCursor(query, card, complexCursor);
            // A second one-row template, with the hot-places icon, for the recommended row.
            iconCursor = addIconToCursor(cursor, R.drawable.ic_hot_places);
            List<Place> hotRecommendPlaces = new ArrayList<>();
            if (card == null) {
                recommendCursor = PlaceSuggestionsProvider8.buildPlaceCursor(hotRecommendPlaces, iconCursor);
            } else {
                // Only the card's first place is recommended; buildSearchCursor skips it so it is
                // not listed twice.
                icons = MediaManager.getCardPlaces(card);
                if (icons.size() > 0) {
                    hotRecommendPlaces.add(icons.get(0).cachePlace);
                }
                recommendCursor = PlaceSuggestionsProvider8.buildPlaceCursor(hotRecommendPlaces, iconCursor);
            }
        } finally {
            // The templates built from these cursors are MatrixCursors filled with strings read
            // out beforehand, so closing the sources leaves the returned rows intact.
            if (cursor != null) {
                cursor.close();
            }
            if (iconCursor != null) iconCursor.close();

            if (icons != null){
                icons.close();
            }
            ActiveAndroid.endReleaseTransaction();
        }
        // Rows come out in order: the hot place, the matching card places, then the searchPlaces
        // results.
        return new MergeCursor(new Cursor[]{recommendCursor, searchCursor, googleCursor});
    }

    /**
     * Carries the location and query that one query call hands to the handler thread in message 0.
     */
    class SearchData {
        public SearchData(Location location, String query) {
            this.location = location;
            this.query = query;
        }
        public Location location;
        public String query;
    }
}

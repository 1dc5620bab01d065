/*
 * Exposes the event table of EventDatabaseHelper through content URIs, either the whole table or
 * one row addressed by a numeric id appended to the path. Each operation matches the URI first,
 * with code 1 for the table and 2 for a row, and throws IllegalArgumentException for anything
 * else. Reads return cursors watching the request URI, and insert, update and delete notify
 * observers so those cursors learn of changes. The database helper is created in onCreate, which
 * must run before any other call.
 */
package com.ellevan.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ellevan.util.Log8;

import java.util.HashMap;
import java.util.Map;

public class EventProvider extends ContentProvider {

    /**
     * Table URI; appending a row id, as insert does, gives the item URI matched as code 2.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.ellevan.provider.EventProvider/event");
    public static final UriMatcher URI_MATCHER;
    /**
     * Maps each column name a caller may request to the real column; the four names map to
     * themselves.
     */
    public static Map<String, String> PROJECTION_MAP;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.ellevan.provider.EventProvider", "event", 1);
        // The # wildcard matches only a numeric segment, so path segment 1 in the code-2 branches
        // is the row id in digits.
        URI_MATCHER.addURI("com.ellevan.provider.EventProvider", "event/#", 2);

        PROJECTION_MAP = new HashMap<>();
        PROJECTION_MAP.put(BaseColumns._ID, BaseColumns._ID);
        PROJECTION_MAP.put("title", "title");
        PROJECTION_MAP.put("start", "start");
        PROJECTION_MAP.put("stop", "stop");
    }
    private EventDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new EventDatabaseHelper(getContext());
        // The database itself opens lazily on the first getReadableDatabase or getWritableDatabase
        // call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("event");
        queryBuilder.setProjectionMap(PROJECTION_MAP);

        String groupBy = null;
        String having = null;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                break;
            case 2:
                // For event/5 this adds _id = 5, which the builder ANDs with any caller selection.
                queryBuilder.appendWhere(BaseColumns._ID + " = " + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri - " + uri);
        }

        String orderBy;
        // An empty or null sortOrder falls back to ascending id, which for autoincrement ids is
        // insertion order.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = BaseColumns._ID + " ASC";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, having,
                orderBy);
        // Registers the cursor on the request URI; notifyChange on that URI or a descendant, such
        // as event/7 after an insert, tells its observers to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri = null;
        if (URI_MATCHER.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown Uri - " + uri);
        }

        // Copies the values so the caller's object is left untouched; a null argument becomes an
        // empty set that then fails the title check.
        ContentValues eventValues = (values == null) ? new ContentValues() : new ContentValues(values);
        String table = "event";
        if (eventValues.containsKey("title") == false) {
            throw new IllegalArgumentException("The title is required!");
        }
        if (eventValues.containsKey("start") == false) {
            throw new IllegalArgumentException("The start is required!");
        }
        if (eventValues.containsKey("stop") == false) {
            throw new IllegalArgumentException("The stop is required!");
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The only unique key is _id, so a replace happens only when the caller passes an _id
        // already in the table.
        long rowId = db.insertWithOnConflict(table, null, eventValues, SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 when no row is inserted; a positive id such as 7 becomes
        // .../event/7, and observers of that URI are notified.
        if (rowId > 0) {
            Log8.debug("EventProvider", "Insert " + rowId + " data");
            insertUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
        } else {
            throw new IllegalArgumentException("Failed to insert data to uri - " + uri);
        }
        return insertUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updatedRowNumber = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                // Table URI: the caller's selection alone picks the rows; a null selection updates
                // every row.
                updatedRowNumber = db.update("event", values, selection, selectionArgs);
                break;
            case 2:
                whereClause = uri.getPathSegments().get(1);
                whereClause = BaseColumns._ID + " = " + whereClause;
                // For event/5 with selection title = ? this builds _id = 5 AND (title = ?) ; the
                // parentheses keep an OR inside the caller's selection from escaping the id test.
                whereClause = whereClause + (TextUtils.isEmpty(selection) ? "" : (" AND (" + selection + ") "));
                updatedRowNumber = db.update("event", values, whereClause, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri - " + uri);
        }
        // Observers are notified even when no row changed, and on the request URI rather than on
        // each touched row.
        getContext().getContentResolver().notifyChange(uri, null);
        return updatedRowNumber;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deletedRowNumber = 0;
        String whereClause;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                // A null selection deletes every row.
                deletedRowNumber = db.delete("event", selection, selectionArgs);
                break;
            case 2:
                whereClause = uri.getPathSegments().get(1);
                Log8.debug("EventProvider", "Delete data [" + whereClause + "]...");
                whereClause = BaseColumns._ID + " = " + whereClause;
                // Same id-plus-selection clause as update.
                whereClause = whereClause + (TextUtils.isEmpty(selection) ? "" : (" AND (" + selection + ") "));
                deletedRowNumber = db.delete("event", whereClause, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri - " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedRowNumber;
    }

    @Override
    public String getType(Uri uri) {
        String uriType;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                // Directory type for the table URI, item type for one row, so callers can tell a
                // list from a single record.
                uriType = "vnd.android.cursor.dir/vnd.event.event";
                break;
            case 2:
                uriType = "vnd.android.cursor.item/vnd.event.event";
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri - " + uri);
        }
        return uriType;
    }
}

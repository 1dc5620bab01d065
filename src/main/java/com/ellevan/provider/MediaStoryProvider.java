/*
 * Serves the media_story table of MediaStoryDatabaseHelper through content URIs for the whole
 * table or for one row chosen by a numeric id. Every method first classifies the URI, 1 for the
 * table and 2 for a single row, and rejects others with IllegalArgumentException. Query results
 * are cursors registered on the request URI, and writes call notifyChange so those cursors are
 * told to reload. onCreate builds the helper that all later calls use.
 */
package com.ellevan.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ellevan.util.Log8;

import java.util.HashMap;
import java.util.Map;

public class MediaStoryProvider extends ContentProvider {

    /**
     * Base URI for the table; insert appends the new row id to it, e.g. .../media_story/12.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.ellevan.provider.MediaStoryProvider/media_story");
    public static final UriMatcher URI_MATCHER;
    public static Map<String, String> PROJECTION_MAP;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.ellevan.provider.MediaStoryProvider", "media_story", 1);
        // The # pattern accepts only digits, so getPathSegments().get(1) in the row branches is a
        // numeric id.
        URI_MATCHER.addURI("com.ellevan.provider.MediaStoryProvider", "media_story/#", 2);

        PROJECTION_MAP = new HashMap<>();
        // Requested column names are translated through this map, which maps _id, digest and story
        // to themselves.
        PROJECTION_MAP.put(BaseColumns._ID, BaseColumns._ID);
        PROJECTION_MAP.put("digest", "digest");
        PROJECTION_MAP.put("story", "story");
    }
    private MediaStoryDatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new MediaStoryDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("media_story");
        queryBuilder.setProjectionMap(PROJECTION_MAP);

        String groupBy = null;
        String having = null;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                break;
            case 2:
                // A row URI restricts the query to that id, and the builder combines it with the
                // caller's selection.
                queryBuilder.appendWhere(BaseColumns._ID + " = " + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri - " + uri);
        }

        String orderBy;
        // Without a sort order, rows come back by ascending id.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = BaseColumns._ID + " ASC";
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, having,
                orderBy);
        // Changes notified on this URI or any row beneath it tell the cursor's observers to
        // reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri = null;
        if (URI_MATCHER.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown Uri - " + uri);
        }

        // Working copy of the values; null input yields an empty set that fails the digest check.
        ContentValues mediaStoryValues = (values == null) ? new ContentValues() : new ContentValues(values);
        // Only digest is checked; story may be omitted because its column accepts NULL.
        if (mediaStoryValues.containsKey("digest") == false) {
            throw new IllegalArgumentException("The size is required!");
        }

        long rowId = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // With CONFLICT_REPLACE, inserting an existing _id replaces that row's digest and
            // story.
            rowId = db.insertWithOnConflict("media_story", null, mediaStoryValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
        // A positive id becomes the row URI whose observers are notified; anything else throws.
        if (rowId > 0) {
            Log8.debug("MediaStoryProvider", "Insert " + rowId + " data");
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
                updatedRowNumber = db.update("media_story", values, selection, selectionArgs);
                break;
            case 2:
                whereClause = uri.getPathSegments().get(1);
                whereClause = BaseColumns._ID + " = " + whereClause;
                // For media_story/3 and a selection story IS NULL this produces _id = 3 AND (story
                // IS NULL) , keeping the caller's condition grouped under the id test.
                whereClause = whereClause + (TextUtils.isEmpty(selection) ? "" : (" AND (" + selection + ") "));
                updatedRowNumber = db.update("media_story", values, whereClause, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri - " + uri);
        }
        // Notification goes out on the request URI whatever the row count, including zero.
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
                // A null selection removes every row of the table.
                deletedRowNumber = db.delete("media_story", selection, selectionArgs);
                break;
            case 2:
                whereClause = uri.getPathSegments().get(1);
                Log8.debug("MediaStoryProvider", "Delete data [" + whereClause + "]...");
                whereClause = BaseColumns._ID + " = " + whereClause;
                // Builds the same id-and-selection clause as update.
                whereClause = whereClause + (TextUtils.isEmpty(selection) ? "" : (" AND (" + selection + ") "));
                deletedRowNumber = db.delete("media_story", whereClause, selectionArgs);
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
                // Table URIs report a directory MIME type and row URIs an item type.
                uriType = "vnd.android.cursor.dir/vnd.story.media_story";
                break;
            case 2:
                uriType = "vnd.android.cursor.item/vnd.story.media_story";
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri - " + uri);
        }
        return uriType;
    }
}

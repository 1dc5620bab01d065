/*
 * Creates and versions the SQLite file holding media_story rows, each with a required digest blob
 * and an optional story text.
 */
package com.ellevan.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MediaStoryDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "media_story.db";

    public MediaStoryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a
        // deleted highest row.
        db.execSQL("CREATE TABLE media_story ("
                + "_id INTEGER PRIMARY KEY, "
                + "digest BLOB NOT NULL, "
                + "story TEXT); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops media_story and recreates it empty.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS media_story");
            onCreate(db);
        }
    }
}

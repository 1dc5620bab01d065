/*
 * Creates and versions the SQLite file holding the event table, whose rows carry an autoincrement
 * id, a required title and required start and stop integers.
 */
package com.ellevan.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "event.db";

    public EventDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE event ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "title TEXT NOT NULL, "
                + "start INTEGER NOT NULL, "
                + "stop INTEGER NOT NULL); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table and rebuilds it empty, so stored events are
        // lost rather than migrated.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS event");
            onCreate(db);
        }
    }
}

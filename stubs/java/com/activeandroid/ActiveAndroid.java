// Stand-in for the ActiveAndroid fork's ActiveAndroid: the app's SQLite database (foreign keys on) and its transactions.
// A release transaction commits when it ends. Tables are made on each model class's first use, and at initialize for the
// classes that the manifest's <meta-data android:name="AA_MODELS"> lists (comma-separated), so raw SQL can rely on them.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == sContext) return;
        sContext = app;
        if (sHelper != null) sHelper.close();
        TableInfo.reset();
        Cache.clear();
        sHelper = new SQLiteOpenHelper(app, "Application.db", null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            String models = info.metaData == null ? null : info.metaData.getString("AA_MODELS");
            if (models != null) {
                for (String model : models.split(",")) TableInfo.of(Class.forName(model.trim()));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** Lets other threads use the database between two steps of a long transaction (not inside a nested one). */
    @SuppressWarnings("deprecation")
    public static void yieldTransaction() {
        getDatabase().yieldIfContended();
    }

    public static void beginReleaseTransaction() {
        getDatabase().beginTransaction();
    }

    public static void endReleaseTransaction() {
        setTransactionSuccessful();
        endTransaction();
    }
}

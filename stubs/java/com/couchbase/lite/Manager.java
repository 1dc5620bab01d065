// Stand-in for Couchbase Lite's Manager (its native storage cannot load on this JVM): opens the local
// document stores (see Database) under the app's files directory and runs their background work (live
// queries, replications) on one work thread.
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Manager {
    public static final Object DEFAULT_OPTIONS = null;

    private final File directory;
    private final Map<String, Database> databases = new HashMap<String, Database>();
    private final ScheduledExecutorService workExecutor = Executors.newSingleThreadScheduledExecutor();

    public Manager(AndroidContext context, Object options) throws IOException {
        directory = new File(context.getFilesDir(), "cblite");
        if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Cannot create " + directory);
    }

    /**
     * A name is kept as a file name: letters, digits and _$()+- only.
     */
    public static boolean isValidDatabaseName(String name) {
        return name != null && name.matches("[A-Za-z0-9_$()+\\-]+");
    }

    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        Database database = databases.get(name);
        if (database == null) {
            database = new Database(this, new File(directory, name + ".json"));
            databases.put(name, database);
        }
        return database;
    }

    public ScheduledExecutorService getWorkExecutor() {
        return workExecutor;
    }
}

// Stand-in for Couchbase Lite's LiveQuery: once started, the query runs again on the work thread after every
// change of the database, and its listeners hear each run.
package com.couchbase.lite;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveQuery extends Query {
    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
    }

    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    LiveQuery(Database database, View view) {
        super(database, view);
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void start() {
        database.addChangeListener(update);
        database.manager.getWorkExecutor().execute(update);
    }

    private final Runnable update = new Runnable() {
        public void run() {
            try {
                LiveQuery.this.run();
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
            }
            for (ChangeListener listener : listeners) listener.changed(new ChangeEvent());
        }
    };
}

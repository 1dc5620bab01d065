// Stand-in for Couchbase Lite's View: an index of the rows a map function emits, brought up to date (for the
// documents changed since the last update) whenever a query runs.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class View {
    private final Database database;
    private final Map<String, List<Object>> keysByDocument = new HashMap<String, List<Object>>();
    private Mapper mapper;
    private String version;
    private long lastSequence;

    View(Database database) {
        this.database = database;
    }

    /**
     * A new version drops the index.
     */
    public synchronized boolean setMap(Mapper mapper, String version) {
        this.mapper = mapper;
        if (!version.equals(this.version)) {
            keysByDocument.clear();
            lastSequence = 0;
        }
        this.version = version;
        return true;
    }

    public Query createQuery() {
        return new Query(database, this);
    }

    synchronized Map<String, List<Object>> updateIndex() {
        long sequence = database.getLastSequence();
        for (Document doc : database.changedSince(lastSequence)) {
            final List<Object> keys = new ArrayList<Object>();
            Map<String, Object> properties = doc.getProperties();
            if (properties != null) {
                mapper.map(properties, new Emitter() {
                    public void emit(Object key, Object value) {
                        keys.add(key);
                    }
                });
            }
            keysByDocument.put(doc.getId(), keys);
        }
        lastSequence = sequence;
        return keysByDocument;
    }
}

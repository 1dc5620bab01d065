// Stand-in for Couchbase Lite's Document (see Database): its revisions, the last one current.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Document {
    private final Database database;
    private final String id;
    final List<Map<String, Object>> revisions = new ArrayList<Map<String, Object>>();
    long sequence;
    String remoteRevision;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    Map<String, Object> current() {
        return revisions.isEmpty() ? null : revisions.get(revisions.size() - 1);
    }

    /**
     * Null when the document has no revision yet or is deleted.
     */
    public Map<String, Object> getProperties() {
        Map<String, Object> current = current();
        return current == null || current.containsKey("_deleted") ? null : Collections.unmodifiableMap(current);
    }

    public Object getProperty(String key) {
        Map<String, Object> properties = getProperties();
        return properties != null ? properties.get(key) : null;
    }

    public SavedRevision getCurrentRevision() {
        return revisions.isEmpty() ? null : new SavedRevision(this, revisions.size() - 1);
    }

    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        return database.putProperties(this, properties, false);
    }

    public boolean delete() throws CouchbaseLiteException {
        database.putProperties(this, null, true);
        return true;
    }
}

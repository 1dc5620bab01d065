// Stand-in for Couchbase Lite's Query: the rows of a View, all or those with the given keys.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Query {
    final Database database;
    final View view;
    List<Object> keys;

    Query(Database database, View view) {
        this.database = database;
        this.view = view;
    }

    public void setKeys(List<Object> keys) {
        this.keys = keys;
    }

    public Iterator<QueryRow> run() throws CouchbaseLiteException {
        List<QueryRow> rows = new ArrayList<QueryRow>();
        // Rows come in hash order of document id, not sorted by key as in Couchbase Lite.
        for (Map.Entry<String, List<Object>> entry : view.updateIndex().entrySet()) {
            for (Object key : entry.getValue()) {
                if (keys == null || keys.contains(key)) rows.add(new QueryRow(database, entry.getKey()));
            }
        }
        return rows.iterator();
    }

    public LiveQuery toLiveQuery() {
        LiveQuery query = new LiveQuery(database, view);
        query.keys = keys;
        return query;
    }
}

// Stand-in for Couchbase Lite 1.0's replicator.Pusher: pushes the revisions the sync gateway has not got
// (POST <db>/_bulk_docs with new_edits false), at start and, when continuous, after every change.
package com.couchbase.lite.replicator;

import com.couchbase.lite.Database;
import com.couchbase.lite.support.CouchbaseLiteHttpClientFactory;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public class Pusher extends Replication {
    public Pusher(Database database, URL remote, boolean continuous, CouchbaseLiteHttpClientFactory clientFactory,
            ScheduledExecutorService workExecutor) {
        super(database, remote, continuous, clientFactory, workExecutor);
    }

    public boolean isPull() {
        return false;
    }

    public void start() {
        if (continuous) database.addChangeListener(this);
        workExecutor.execute(this);
    }

    void replicate() throws IOException {
        List<Map<String, Object>> revisions = database.unpushedRevisions();
        if (revisions.isEmpty()) return;
        changesCount += revisions.size();
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("docs", revisions);
        body.put("new_edits", false);
        send("POST", "/_bulk_docs", body);
        for (Map<String, Object> revision : revisions) {
            database.pushed(revision);
            completedChangesCount++;
        }
    }
}

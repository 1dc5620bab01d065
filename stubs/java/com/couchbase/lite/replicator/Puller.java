// Stand-in for Couchbase Lite 1.0's replicator.Puller: pulls the documents of the user's channels from the
// sync gateway (GET <db>/_changes?include_docs=true&since=...), every 5 seconds when continuous.
package com.couchbase.lite.replicator;

import com.couchbase.lite.Database;
import com.couchbase.lite.support.CouchbaseLiteHttpClientFactory;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Puller extends Replication {
    /**
     * Kept only in memory, so each new Puller pulls from the start, whereas Couchbase Lite saves
     * this checkpoint so that a restarted pull resumes.
     */
    private Object since = 0;

    public Puller(Database database, URL remote, boolean continuous, CouchbaseLiteHttpClientFactory clientFactory,
            ScheduledExecutorService workExecutor) {
        super(database, remote, continuous, clientFactory, workExecutor);
    }

    public boolean isPull() {
        return true;
    }

    public void start() {
        if (continuous) workExecutor.scheduleWithFixedDelay(this, 0, 5, TimeUnit.SECONDS);
        else workExecutor.execute(this);
    }

    @SuppressWarnings("unchecked")
    void replicate() throws IOException {
        Map<String, Object> changes = (Map<String, Object>) send("GET",
                "/_changes?include_docs=true&since=" + URLEncoder.encode(String.valueOf(since), "UTF-8"), null);
        List<Map<String, Object>> results = (List<Map<String, Object>>) changes.get("results");
        changesCount += results.size();
        for (Map<String, Object> change : results) {
            if (change.get("doc") != null) database.pulled((Map<String, Object>) change.get("doc"));
            completedChangesCount++;
        }
        since = changes.get("last_seq");
    }
}

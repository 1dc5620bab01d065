// Stand-in for Couchbase Lite's Database (its native storage cannot load on this JVM): a local document
// store kept as one JSON file. Each save adds a revision ("generation-random" ids, as CouchDB) and a
// sequence number; views index by sequence (see View); live queries and pushers hear of every change.
// Pulled revisions are merged by the CouchDB rule (higher generation, then higher revision id, wins).
package com.couchbase.lite;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Database {
    static final ObjectMapper mapper = new ObjectMapper();

    final Manager manager;
    private final File file;
    private final Map<String, Document> documents = new LinkedHashMap<String, Document>();
    private final Map<String, View> views = new HashMap<String, View>();
    private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<Runnable>();
    private long lastSequence;

    @SuppressWarnings("unchecked")
    Database(Manager manager, File file) throws CouchbaseLiteException {
        this.manager = manager;
        this.file = file;
        if (!file.exists()) return;
        try {
            Map<String, Object> stored = mapper.readValue(file, Map.class);
            lastSequence = ((Number) stored.get("lastSequence")).longValue();
            for (Map<String, Object> entry : (List<Map<String, Object>>) stored.get("documents")) {
                Document doc = new Document(this, (String) entry.get("id"));
                doc.sequence = ((Number) entry.get("sequence")).longValue();
                doc.remoteRevision = (String) entry.get("remoteRevision");
                doc.revisions.addAll((List<Map<String, Object>>) entry.get("revisions"));
                documents.put(doc.getId(), doc);
            }
        } catch (IOException e) {
            throw new CouchbaseLiteException("Cannot read " + file, e);
        }
    }

    public CookieStore getPersistentCookieStore() {
        return cookies.getCookieStore();
    }

    public synchronized View getView(String name) {
        if (!views.containsKey(name)) views.put(name, new View(this));
        return views.get(name);
    }

    public synchronized Document createDocument() {
        return new Document(this, UUID.randomUUID().toString());
    }

    /**
     * Null when there is no such document or it is deleted.
     */
    public synchronized Document getExistingDocument(String id) {
        Document doc = documents.get(id);
        return doc != null && doc.getProperties() != null ? doc : null;
    }

    /**
     * Each call stacks a new revision on the current one whatever _rev the properties hold,
     * whereas Couchbase Lite rejects a put whose _rev is not the current revision with a conflict
     * error.
     */
    @SuppressWarnings("unchecked")
    synchronized SavedRevision putProperties(Document doc, Map<String, Object> properties, boolean deleted)
            throws CouchbaseLiteException {
        Map<String, Object> revision;
        try {
            revision = deleted ? new HashMap<String, Object>() : mapper.convertValue(properties, Map.class);
        } catch (IllegalArgumentException e) {
            throw new CouchbaseLiteException("Cannot store document " + doc.getId(), e);
        }
        if (deleted) revision.put("_deleted", true);
        revision.put("_id", doc.getId());
        // The part after the generation is random here, whereas Couchbase Lite derives it from a
        // digest of the revision.
        revision.put("_rev", (generation(doc.current()) + 1) + "-" + UUID.randomUUID().toString().replace("-", ""));
        return addRevision(doc, revision);
    }

    private SavedRevision addRevision(Document doc, Map<String, Object> revision) {
        doc.revisions.add(revision);
        doc.sequence = ++lastSequence;
        documents.put(doc.getId(), doc);
        save();
        for (Runnable listener : changeListeners) manager.getWorkExecutor().execute(listener);
        return doc.getCurrentRevision();
    }

    /**
     * The replicator's pusher hears of every change.
     */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    synchronized List<Document> changedSince(long sequence) {
        List<Document> changed = new ArrayList<Document>();
        for (Document doc : documents.values()) {
            if (doc.sequence > sequence) changed.add(doc);
        }
        return changed;
    }

    synchronized long getLastSequence() {
        return lastSequence;
    }

    /**
     * Current revisions the remote database has not got yet (for the replicator).
     */
    public synchronized List<Map<String, Object>> unpushedRevisions() {
        List<Map<String, Object>> revisions = new ArrayList<Map<String, Object>>();
        for (Document doc : documents.values()) {
            if (!doc.current().get("_rev").equals(doc.remoteRevision)) revisions.add(doc.current());
        }
        return revisions;
    }

    public synchronized void pushed(Map<String, Object> revision) {
        documents.get(revision.get("_id")).remoteRevision = (String) revision.get("_rev");
        save();
    }

    public synchronized void pulled(Map<String, Object> revision) {
        String id = (String) revision.get("_id");
        Document doc = documents.containsKey(id) ? documents.get(id) : new Document(this, id);
        Map<String, Object> current = doc.current();
        // A losing pulled revision is dropped and a winning one just becomes current, whereas
        // Couchbase Lite keeps both in a revision tree so the conflict can be read and resolved.
        if (current != null && (generation(current) > generation(revision) || generation(current) == generation(revision)
                && ((String) current.get("_rev")).compareTo((String) revision.get("_rev")) >= 0)) return;
        doc.remoteRevision = (String) revision.get("_rev");
        addRevision(doc, revision);
    }

    private static int generation(Map<String, Object> revision) {
        return revision == null ? 0 : Integer.parseInt(((String) revision.get("_rev")).split("-")[0]);
    }

    private void save() {
        List<Map<String, Object>> stored = new ArrayList<Map<String, Object>>();
        for (Document doc : documents.values()) {
            Map<String, Object> entry = new HashMap<String, Object>();
            entry.put("id", doc.getId());
            entry.put("sequence", doc.sequence);
            entry.put("remoteRevision", doc.remoteRevision);
            entry.put("revisions", doc.revisions);
            stored.add(entry);
        }
        Map<String, Object> all = new HashMap<String, Object>();
        all.put("lastSequence", lastSequence);
        all.put("documents", stored);
        try {
            mapper.writeValue(file, all);
        } catch (IOException e) {
            // A failed write is only printed, so the change stays in memory and the put still
            // succeeds, whereas Couchbase Lite reports storage failures as a
            // CouchbaseLiteException.
            e.printStackTrace();
        }
    }
}

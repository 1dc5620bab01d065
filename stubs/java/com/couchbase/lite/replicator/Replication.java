// Stand-in for Couchbase Lite's replicator.Replication: moves documents between a local Database and the
// stand-in sync gateway over HTTP (CouchDB replication, JSON), after signing in with its authorizer. Each pass
// runs on the manager's work thread; listeners hear every status change.
package com.couchbase.lite.replicator;

import com.couchbase.lite.Database;
import com.couchbase.lite.auth.FacebookAuthorizer;
import com.couchbase.lite.support.CouchbaseLiteHttpClientFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;

public abstract class Replication implements Runnable {
    public enum ReplicationStatus {
        REPLICATION_STOPPED, REPLICATION_OFFLINE, REPLICATION_IDLE, REPLICATION_ACTIVE
    }

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final Replication source;

        ChangeEvent(Replication source) {
            this.source = source;
        }

        public Replication getSource() {
            return source;
        }
    }

    private static final ObjectMapper mapper = new ObjectMapper();

    final Database database;
    final URL remote;
    final boolean continuous;
    final ScheduledExecutorService workExecutor;
    private final CouchbaseLiteHttpClientFactory clientFactory;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
    private FacebookAuthorizer authenticator;
    private boolean signedIn;
    private volatile boolean online = true;
    private volatile ReplicationStatus status = ReplicationStatus.REPLICATION_STOPPED;
    private volatile Throwable lastError;
    int changesCount;
    int completedChangesCount;

    Replication(Database database, URL remote, boolean continuous, CouchbaseLiteHttpClientFactory clientFactory,
            ScheduledExecutorService workExecutor) {
        this.database = database;
        this.remote = remote;
        this.continuous = continuous;
        this.clientFactory = clientFactory;
        this.workExecutor = workExecutor;
    }

    /**
     * Takes only a FacebookAuthorizer, where Couchbase Lite's setAuthenticator accepts any
     * Authenticator.
     */
    public void setAuthenticator(FacebookAuthorizer authenticator) {
        this.authenticator = authenticator;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public abstract void start();

    public abstract boolean isPull();

    /**
     * One pass: the changes to move, moved.
     */
    abstract void replicate() throws IOException;

    public void goOnline() {
        online = true;
        workExecutor.execute(this);
    }

    public void goOffline() {
        online = false;
        setStatus(ReplicationStatus.REPLICATION_OFFLINE);
    }

    public ReplicationStatus getStatus() {
        return status;
    }

    public Throwable getLastError() {
        return lastError;
    }

    public boolean isRunning() {
        return status != ReplicationStatus.REPLICATION_STOPPED;
    }

    public int getChangesCount() {
        return changesCount;
    }

    public int getCompletedChangesCount() {
        return completedChangesCount;
    }

    public synchronized void run() {
        if (!online) return;
        setStatus(ReplicationStatus.REPLICATION_ACTIVE);
        try {
            if (authenticator != null && !signedIn) {
                send("POST", "/_facebook", authenticator.loginParameters(remote.toString()));
                signedIn = true;
            }
            replicate();
            lastError = null;
        } catch (IOException e) {
            lastError = e;
        }
        setStatus(continuous ? ReplicationStatus.REPLICATION_IDLE : ReplicationStatus.REPLICATION_STOPPED);
    }

    private void setStatus(ReplicationStatus status) {
        this.status = status;
        for (ChangeListener listener : listeners) listener.changed(new ChangeEvent(this));
    }

    /**
     * Each request is sent on a new HttpURLConnection from the factory, with a JSON body and
     * response handled by Jackson, whereas Couchbase Lite's replicator sends its requests through
     * an Apache HttpClient that its client factory supplies.
     */
    Object send(String method, String path, Object body) throws IOException {
        URL url = new URL(remote + path);
        HttpURLConnection connection = clientFactory.open(url);
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            mapper.writeValue(out, body);
        }
        int code = connection.getResponseCode();
        clientFactory.received(url, connection);
        if (code >= 300) throw new IOException(method + " " + url + ": HTTP " + code);
        return mapper.readValue(connection.getInputStream(), Object.class);
    }
}

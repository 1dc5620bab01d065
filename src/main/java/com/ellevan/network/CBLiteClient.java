/*
 * Manages one Couchbase Lite database for the app: it opens the database, defines three map views
 * over documents tagged with a type and the signed-in profile's email, and runs continuous push
 * and pull replication to a remote server using a Facebook token. Writes go through putDocument,
 * which wraps a model object with owner and type metadata. The find methods query a view by key
 * and rebuild the model from the stored object. When the card and media event views index a
 * document, they pass a rebuilt model to a background handler thread, which finds an earlier
 * revision and calls pull on the model. Replication status changes are debounced through the same
 * handler into an online flag reported to the listener.
 */
package com.ellevan.network;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import org.json.JSONObject;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.auth.FacebookAuthorizer;
import com.couchbase.lite.replicator.Puller;
import com.couchbase.lite.replicator.Pusher;
import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.support.CouchbaseLiteHttpClientFactory;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaEvent;
import com.ellevan.model.Profile;
import com.ellevan.util.Encoder8;
import com.ellevan.util.Log8;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Registered as the change listener on both replicators, so every push and pull status change
 * arrives in changed.
 */
public class CBLiteClient implements Replication.ChangeListener {
	/**
	 * Created lazily by getInstance under the class lock; it stays null if construction threw, and
	 * the next getInstance call tries again.
	 */
	private static CBLiteClient instance;
	
	public static final String databaseName = Encoder8.decode("P0M0PzIp6");
	public static final String designDocName = Encoder8.decode("REVGQTU8NAg");
	public static final String cardViewName = Encoder8.decode("I0EyRBlEV");
	public static final String cardFileViewName = Encoder8.decode("I0EyRBBBNDgc");
	public static final String mediaEventViewName = Encoder8.decode("JTZFPjQZRAf");
	/**
	 * The remote URL ends with databaseName, so the remote database has the same name as the local
	 * one.
	 */
	public static final String replicationUrl = Encoder8.decode("ODQ0MDNqf39EQTRBfmg0PzIpfkM/PX8i") + databaseName;

    /**
     * No-op Listener used as the default, so listener can be called without a null check unless a
     * caller assigns null.
     */
    public static class SimpleListener implements Listener{
		@Override
		public void onReplicationStarted() {}

		@Override
		public void onOnlineChanged(boolean online) {
		}
    }
	
	public static interface Listener {
		Listener EMPTY = new SimpleListener();
		
		void onReplicationStarted();
        void onOnlineChanged(boolean online);
    };
	
	Database database;
	private Manager manager;
	public Listener listener = Listener.EMPTY;
	/**
	 * Volatile because the network-state runnable reads it from another thread, while
	 * startReplication writes it under the instance lock.
	 */
	public volatile boolean started = false;
	/**
	 * Written only by the handler thread when a debounced online message is handled.
	 */
	public boolean online = false;
	
	NetworkState networkState;

    Replication puller;
    Replication pusher;

	private View cardView;
	private View cardFileView;
	private View mediaEventView;
	
	/**
	 * Read by the map functions and by putDocument; startReplication reloads it only while it is
	 * still null.
	 */
	Profile profile;

	// Walks back through the document's revisions to the first one whose object id differs from the given model's
	public static Model findParentModel(Model current, Document doc) {
		// Starting from the current revision and calling getParent before the first check means
		// the current revision itself is never examined.
		SavedRevision revision = doc.getCurrentRevision();
		Object obj = null;
		Long id = null;
		while((revision=revision.getParent()) != null) {
			obj = revision.getProperty("object");
			if(obj instanceof Model) {
				id = ((Model)obj).getId();
			} else {
				// A stored map's id entry is turned into a Long through its string form; for
				// example an Integer 42 becomes "42" and then 42L.
				id = Long.valueOf(String.valueOf(((Map)obj).get("id")));
			}
			// Revisions whose id equals the model's specific id are skipped; the first revision
			// with a different id is the one returned.
			if(current.getSpecificId().equals(id)) {
				continue;
			} else {
				if(obj instanceof Model) {
					return (Model) obj;
				}
				obj = revision.getProperty("object");
				// Map objects are rebuilt from JSON only for CardModel and MediaEvent; for any
				// other model type the result is null.
				if(current instanceof CardModel) return CardModel.loadFromJson(new JSONObject((Map)obj).toString());
				if(current instanceof MediaEvent) return MediaEvent.loadFromJson(new JSONObject((Map)obj).toString());
				return null;
			}
		}

		// Reached when no earlier revision has a different id, including a document with a single
		// revision.
		return null;
	}

	public final synchronized void startReplication() {
		if(profile == null) profile = Profile.get();
		// Returns quietly when already started or when no profile email is known, so a later call
		// can still start replication once a profile exists.
		if(started || profile == null || profile.getEmail() == null) return;

		URL replicationURL = null;
        try {
            replicationURL = new URL(replicationUrl);
        } catch (MalformedURLException e) {
			throw new RuntimeException(e);
        }

		// The HTTP clients share the database's persistent cookie store, so cookies set by the
		// server are kept between sessions.
		CouchbaseLiteHttpClientFactory httpClientFactory = new CouchbaseLiteHttpClientFactory(database.getPersistentCookieStore());

        try {
            // Fall back to an explicit cookie date pattern when the default parser rejects UTC dates
            DateUtils.parseDate("Thu,  1 Jan 1970 00:00:00 UTC");
        } catch (Exception e) {
            BasicHttpParams params = new BasicHttpParams();
            // The 60000 ms connect and read timeouts (one minute each) are applied only in this
            // fallback branch.
            HttpConnectionParams.setConnectionTimeout(params, 60000);
            HttpConnectionParams.setSoTimeout(params, 60000);
            params.setParameter(org.apache.http.cookie.params.CookieSpecPNames.DATE_PATTERNS, Arrays.asList("EEE, dd MMM yyyy HH:mm:ss 'UTC'"));
            httpClientFactory.setBasicHttpParams(params);
        }
		
		String token = OctoryClient.FacebookHelper.getAccessToken();
        // The token is registered against the email and the replication URL before the authorizer
        // is built, because the authorizer itself is created from the email alone.
        FacebookAuthorizer.registerAccessToken(token, profile.getEmail(), replicationUrl);
        FacebookAuthorizer authorizer = new FacebookAuthorizer(profile.getEmail());
		
		// The true argument makes the pull continuous; both replicators share one authorizer,
		// client factory and work executor.
		puller = new Puller(database, replicationURL, true, httpClientFactory, manager.getWorkExecutor());
		puller.setAuthenticator(authorizer);
		puller.addChangeListener(this);
		
		pusher = new Pusher(database, replicationURL, true, httpClientFactory, manager.getWorkExecutor());
		pusher.setAuthenticator(authorizer);
		pusher.addChangeListener(this);
		
        puller.start();
        pusher.start();

		// Set only after both replicators exist and have started, so the network runnable, which
		// checks started first, never sees null replicators.
		started = true;
        listener.onReplicationStarted();
    }
	
	private CBLiteClient(Context context) throws CouchbaseLiteException, IOException {
        // A dedicated looper thread, so model pulls and online-state updates run one at a time,
        // away from the map functions and the replication callbacks.
        HandlerThread handlerThread = new HandlerThread("CBLiteClient");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_ONLINE_STATE_CHANGED:
                        // The listener is notified only when the debounced value actually differs
                        // from the current online state.
                        if (online != pendingOnline) {
                            online = pendingOnline;
                            listener.onOnlineChanged(online);
                        }
                        break;
                    // Sent by the card view's map function with a CardModel whose document field
                    // is already set.
                    case 1:
                        CardModel model = (CardModel) message.obj;
                        CardModel parentModel = (CardModel) findParentModel(model, model.document);
                        if (model.mediaEvent == null && model.autogen) {
                            model.pullIfExist(parentModel);
                        } else {
                            model.pull(parentModel);
                        }
                        break;
                    // Sent by the media event view's map function with a MediaEvent whose document
                    // field is already set.
                    case 2:
                        MediaEvent mediaEventModel = (MediaEvent) message.obj;
                        MediaEvent parentMediaModel = (MediaEvent) findParentModel(mediaEventModel, mediaEventModel.document);
                        mediaEventModel.pull(parentMediaModel);
                        break;
                }
            }
	    };
        // One literal key shared by all three live queries started below.
        List<Object> keyList = new ArrayList<Object>();
        keyList.add("dfhskldjhgfklsdh");

        manager = new Manager(new AndroidContext(context), Manager.DEFAULT_OPTIONS);
	    if(!Manager.isValidDatabaseName(databaseName)) {
		    throw new CouchbaseLiteException("Bad database name", null);
	    }

	    // The thread's context class loader is set to the app's loader while the database opens
	    // and restored in finally, even when opening fails.
	    ClassLoader previousLoader = Thread.currentThread().getContextClassLoader();  
	    try {
	        Thread.currentThread().setContextClassLoader(context.getClassLoader());
			database = manager.getDatabase(databaseName);
	    } finally {
	        Thread.currentThread().setContextClassLoader(previousLoader);
	    }
	    // The map functions below read the profile, and the live queries index stored documents at once
	    profile = Profile.get();
	    	
		// Views are named design document, slash, view name, all taken from the decoded constants.
		cardView = database.getView(String.format("%s/%s", designDocName, cardViewName));
		cardView.setMap(new Mapper() {
			public void map(Map<String, Object> map, Emitter emitter){
				Map<String, Object> obj = (Map<String, Object>)map.get("object");
				String type = (String) map.get("type");
				Object email = map.get("email");
				// Only documents with an object, an email equal to the profile's email and a type
				// equal to CardModel's simple class name are handled.
				if(obj!=null && email!=null && email.equals(profile.getEmail()) && type.equals(CardModel.class.getSimpleName())) {
					// An object with an "a" entry makes the document be deleted instead of
					// indexed.
					if(obj.containsKey("a")) {
						try {
							database.getExistingDocument((String)map.get("_id")).delete();
						} catch (CouchbaseLiteException e) {
							e.printStackTrace();
						} 
					} else {
						CardModel cardModel = CardModel.loadFromJson(new JSONObject(obj).toString());
						
						cardModel.document = database.getExistingDocument((String)map.get("_id"));
						// Each time the view indexes a card, a pull for it is queued on the
						// handler thread.
						handler.sendMessage(handler.obtainMessage(1, cardModel));
						// The key is the model's id as a string and the value is the document id;
						// findCard looks cards up by this same key.
						emitter.emit(String.valueOf(obj.get("id")), map.get("_id"));
					}
				}
			}
		}, "1.0");
	    // Starting the live query runs the view, which is what invokes the map function; its
	    // change listener does nothing.
	    LiveQuery query = cardView.createQuery().toLiveQuery();
	    query.setKeys(keyList);
	    query.addChangeListener(new LiveQuery.ChangeListener() {
		    public void changed(LiveQuery.ChangeEvent event) {
		    }
	    });
		query.start();
		
		
		cardFileView = database.getView(String.format("%s/%s", designDocName, cardFileViewName));
		cardFileView.setMap(new Mapper() {
			public void map(Map<String, Object> map, Emitter emitter){
				Map<String, Object> obj = (Map<String, Object>)map.get("object");
				String type = (String) map.get("type");
				Object email = map.get("email");
				if(obj!=null && email!=null && email.equals(profile.getEmail()) && type.equals(CardModel.class.getSimpleName())) {
						String filePathString = (String)obj.get("filePath");
						// Keys by file name only, so "/sdcard/a/b.jpg" gives the key "b.jpg"; this
						// view deletes nothing and sends no handler message.
						if(filePathString != null) emitter.emit(new File(filePathString).getName(), map.get("_id"));
				}
			}
		}, "1.0");
	    LiveQuery cardFileQuery = cardFileView.createQuery().toLiveQuery();
	    cardFileQuery.setKeys(keyList);
	    cardFileQuery.addChangeListener(new LiveQuery.ChangeListener() {
		    public void changed(LiveQuery.ChangeEvent event) {
		    }
	    });
	    cardFileQuery.start();
	    
	    
		mediaEventView = database.getView(String.format("%s/%s", designDocName, mediaEventViewName));
		mediaEventView.setMap(new Mapper() {
			public void map(Map<String, Object> map, Emitter emitter){
				Map<String, Object> obj = (Map<String, Object>)map.get("object");
				String type = (String) map.get("type");
				Object email = map.get("email");
				// Same rules as the card view, but for MediaEvent documents, sending message 2 to
				// the handler.
				if(obj!=null && email!=null && email.equals(profile.getEmail()) && type.equals(MediaEvent.class.getSimpleName())) {
					if(obj.containsKey("a")) {
						try {
							database.getExistingDocument((String)map.get("_id")).delete();
						} catch (CouchbaseLiteException e) {
							e.printStackTrace();
						} 
					} else {
						MediaEvent mediaEventModel = MediaEvent.loadFromJson(new JSONObject(obj).toString());
						
						mediaEventModel.document = database.getExistingDocument((String)map.get("_id"));
						handler.sendMessage(handler.obtainMessage(2, mediaEventModel));
						emitter.emit(String.valueOf(obj.get("id")), map.get("_id"));
					}
				}
			}
		}, "1.1");
	    query = mediaEventView.createQuery().toLiveQuery();
	    query.setKeys(keyList);
	    query.addChangeListener(new LiveQuery.ChangeListener() {
		    public void changed(LiveQuery.ChangeEvent event) {
		    }
	    });
		query.start();

		networkState = new NetworkState();
		// The runnable does nothing until startReplication has set started; after that it moves
		// both replicators online or offline together.
		networkState.postOnNetworkThread(new Runnable() {
            @Override
            public void run() {
                if(!started) return;
                if(NetworkState.isConnected()) {
                    puller.goOnline();
                    pusher.goOnline();
                } else {
                    puller.goOffline();
                    pusher.goOffline();
                }
            }
        });
	}

    /**
     * Looks up cards by file name, then keeps every stored card equal to the argument, each with
     * its document attached; the list is empty when none match or the query fails.
     */
    public final synchronized List<CardModel> findCards(CardModel cardModel) {
        CardModel result = null;
        List<CardModel> results = new ArrayList<CardModel>();
        List<Object> keyList = new ArrayList<Object>();
        // The argument's filePath must be set, because its name is the view key.
        keyList.add(cardModel.filePath.getName());
        Query query = cardFileView.createQuery();
        query.setKeys(keyList);

        try {
            Object obj = null;
            for(Iterator<QueryRow> iterator = query.run(); iterator.hasNext();) {
                Document doc = iterator.next().getDocument();
                obj = doc.getProperty("object");
                if(obj instanceof CardModel) {
                    result = (CardModel)obj;
                } else {
                    result = CardModel.loadFromJson(new JSONObject((Map)obj).toString());
                }
                if(cardModel.equals(result)) {
                    result.document = doc;
                    results.add(result);
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Queries by the id as a string, the key the card view emits, and returns the first equal card
     * with its document attached, or null.
     */
    public final synchronized CardModel findCard(CardModel cardModel) {
        CardModel result = null;
        List<Object> keyList = new ArrayList<Object>();
        keyList.add(String.valueOf(cardModel.getId()));
        Query query = cardView.createQuery();
        query.setKeys(keyList);
        try {
            Object obj = null;
            for(Iterator<QueryRow> iterator = query.run(); iterator!=null && iterator.hasNext();) {
                Document doc = iterator.next().getDocument();
                obj = doc.getProperty("object");
                if(obj instanceof CardModel) {
                    result = (CardModel)obj;
                } else {
                    result = CardModel.loadFromJson(new JSONObject((Map)obj).toString());
                }
                if(cardModel.equals(result)) {
                    result.document = doc;
                    return result;
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Same lookup against the media event view; the equality check is made on the stored result
     * against the argument.
     */
    public final synchronized MediaEvent findMediaEvent(MediaEvent mediaEvent) {
        MediaEvent result = null;
        List<Object> keyList = new ArrayList<Object>();
        keyList.add(String.valueOf(mediaEvent.getId()));
        Query query = mediaEventView.createQuery();
        query.setKeys(keyList);
        
        try {
            Object obj = null;
            for(Iterator<QueryRow> iterator = query.run(); iterator!=null && iterator.hasNext();) {
                Document doc = iterator.next().getDocument();
                obj = doc.getProperty("object");
                if(obj instanceof MediaEvent) {
                    result = (MediaEvent)obj;
                } else {
                    result = MediaEvent.loadFromJson(new JSONObject((Map)obj).toString());
                }
                if(result.equals(mediaEvent)) {
                    result.document = doc;
                    return result;
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return null;
    }

	public static synchronized CBLiteClient getInstance(Context context) {
		if(instance == null) {
			try {
				// The application context is used so the singleton holds no shorter-lived context;
				// a failed construction is logged and null is returned.
				instance = new CBLiteClient(context.getApplicationContext());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CouchbaseLiteException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	/**
	 * Never creates the client; returns null until getInstance has succeeded.
	 */
	public static synchronized CBLiteClient peekInstance() {
		return instance;
	}

    public final Document createDocument(Object object) {
        // The runtime class's simple name is stored as the type, which is the value the views
        // compare against.
        return putDocument(object, object.getClass().getSimpleName(), null);
    }

    public final Document updateDocument(Object object, Document document) {
        return putDocument(object, object.getClass().getSimpleName(), document);
    }

    /**
     * On update the existing properties are copied first, so type, user ids, email and timestamp
     * set at creation are kept; version, members, channels and object are rewritten on every save.
     * A failed save is logged and gives null.
     */
    private synchronized Document putDocument(Object object, String type, Document document) {
        Map<String, Object> objectMap = new HashMap<String, Object>();
        if(document != null) {
            objectMap.putAll(document.getProperties());
        }
        if(document == null) {
            document = database.createDocument();
            objectMap.put("type", type);
            objectMap.put("userId", profile.getFacebookId());
            objectMap.put("facebookId", profile.getFacebookId());
            objectMap.put("email", profile.getEmail());
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            objectMap.put("timestamp", utc.format(GregorianCalendar.getInstance().getTime()));
        }
        // The version comes from the ActiveAndroid database version at save time.
        objectMap.put("version", ActiveAndroid.getDatabase().getVersion());
        objectMap.put("members", profile.getEmail());
        objectMap.put("channels", profile.getEmail());
        objectMap.put("object", object);
        try {
            document.putProperties(objectMap);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            return null;
        }
        return document;
    }

    /**
     * Message code 0 is used here; codes 1 and 2 carry card and media event pulls.
     */
    private static final int MSG_ONLINE_STATE_CHANGED = 0;

    Handler handler;
    boolean pendingOnline = false;

    /**
     * Each call cancels any pending state message, so only the last state requested within 60000
     * ms (one minute) takes effect.
     */
    private void scheduleOnline(boolean pendingOnline) {
        // The field is read when the delayed message is handled, not when it is sent, so a later
        // call overwrites an earlier one.
        this.pendingOnline = pendingOnline;
        Message msg = handler.obtainMessage(MSG_ONLINE_STATE_CHANGED);
        handler.removeMessages(MSG_ONLINE_STATE_CHANGED);
        handler.sendMessageDelayed(msg, 1000*60);
    }

    /**
     * Only the pull replicator affects the online flag; push status changes are only logged.
     */
    public void changed(Replication.ChangeEvent event) {
        Replication replication = event.getSource();
        Log8.debug("Replication : " + replication + " changed. status:"+replication.getStatus() + " error:"+replication.getLastError());
        if (!replication.isRunning()) {
            Log8.debug(String.format("Replicator %s not running", replication));

            if(replication.isPull()) {
                scheduleOnline(false);
            }
        } else {
            int processed = replication.getCompletedChangesCount();
            int total = replication.getChangesCount();
            String msg = String.format("Replicator processed %d / %d", processed, total);
            Log8.debug(msg);

            if(replication.isPull()) {
                // Online is scheduled only while the pull is running, idle and without an error; a
                // stopped pull, an active pull or an error schedules offline.
                if(replication.getStatus() == Replication.ReplicationStatus.REPLICATION_IDLE
                        && replication.getLastError() == null) {
                    scheduleOnline(true);
                } else {
                    scheduleOnline(false);
				}
			}
        }
    }
}

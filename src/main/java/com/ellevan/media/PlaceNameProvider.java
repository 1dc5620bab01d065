/*
 * Keeps a local media database in step with the device media store and finds place names for each
 * media item, one item at a time, on background threads. A long-lived server thread imports media,
 * builds items near the current location and the items from MediaManager.getMediaItems, then loops
 * over the newest unbuilt item and sleeps on its own monitor until notifyServer wakes it. Each
 * search runs on a low-priority handler thread while the caller blocks on waitLock until the
 * shared callback reports; a permit counter limits how often remote searches run and goes negative
 * after repeated failures. Two more threads upload cards and media events to the replication
 * client when signaled. Most static helpers read the static context, so getInstance(Context) must
 * run first.
 */
package com.ellevan.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.model.Setting;
import com.activeandroid.query.Select;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.novoda.notils.cursor.CursorList;
import com.novoda.notils.cursor.SimpleCursorList;
import com.ellevan.R;
import com.ellevan.app.ActivityHook;
import com.ellevan.app.MomentNotification;
import com.ellevan.app.ProgressNotification;
import com.ellevan.init.Init;
import com.ellevan.model.CachePlace;
import com.ellevan.model.CardModel;
import com.ellevan.model.CardToPlace;
import com.ellevan.model.GraphPlace;
import com.ellevan.model.MediaEvent;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.model.Place;
import com.ellevan.model.Profile;
import com.ellevan.network.CBLiteClient;
import com.ellevan.network.NetworkState;
import com.ellevan.network.OctoryPlaceClient;
import com.ellevan.service.PlaceNameService;
import com.ellevan.stats.Logger;
import com.ellevan.util.Encoder8;
import com.ellevan.util.ObjectSerializer;
import com.ellevan.util.SharedLocks;
import com.ellevan.util.SqlectionBuilder;
import com.ellevan.util.Sqluery;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Looks up place names for media items and saves the results
 * to the local DB through the model classes.
 */
public class PlaceNameProvider {
    /**
     * Set by the first constructor run and replaced only when a later run gets an Activity; static
     * helpers such as queryMediaFiles and persistSearchKeys read it, so they need it set.
     */
    static Context context;
    /**
     * The current provider; getInstance replaces it when a different Activity context arrives.
     */
    private static PlaceNameProvider instance;
    private static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Projection that makes a content query return a single row holding the row count, read with
     * getInt(0).
     */
    private static final String[] countColumns = {"COUNT(*)"};
    /**
     * In this class only syncMediaItems takes this lock, so two imports cannot delete and insert
     * MediaItem rows at the same time.
     */
    private static final Object dbLock = SharedLocks.createLock();
    /**
     * Recent search keys, oldest first; addSearchKey moves a reused key to the end and
     * persistSearchKeys writes the list to the settings preferences under search_key.
     */
    private static List<String> searchKeys = new ArrayList<String>();
    /**
     * The event and card uploader threads; each waits on its own Thread monitor and is woken by
     * signalEventUploader or signalCardUploader.
     */
    static Thread eventUploadThread;
    static Thread cardThread;
    /**
     * Bound to the single low-priority HandlerThread; it runs every search runnable, the top-place
     * reload and the delayed resume and re-enable runnables, so these run one after another.
     */
    static Handler handler;
    static NetworkState networkState;
    private static Geocoder geocoder;
    private static Tracker tracker;
    private static final Object waitLock = new Object();
    /**
     * Unbuilt item count when the current progress run began; updateProgress measures against it
     * and it is persisted as not_builded_count.
     */
    static int notBuiltCount;
    /**
     * Set by applyAutoUpdateSetting from the user setting and the current network; it gates both
     * server thread loops and isSyncReady.
     */
    static boolean autoUpdateEnabled = true;
    /**
     * Set by applyAutoSyncSetting; both uploader threads keep waiting while it is false.
     */
    static boolean userDataSyncEnabled = false;
    private static boolean placeSyncAllowed = true; // autoUpdateEnabled must be true also
    /**
     * Whether PlaceNameService was last started; updateServiceState starts or stops the service
     * only when this changes.
     */
    private static boolean serviceRunning = false;
    /**
     * Threads, keyed by kernel thread id, that currently want the service running.
     */
    private static Map<Integer, Boolean> threadRegistry = new HashMap<Integer, Boolean>();
    /**
     * Starts at class load, so the first searchPlace regains permits for all the time since then.
     */
    private static long lastSearchTime = System.currentTimeMillis();
    /**
     * Written by every PlaceNameCallback.onSearchResult, including calls made with a null item or
     * null places.
     */
    private static MediaItem lastItem;
    private static List<? extends Place> lastPlaces;
    /**
     * Shared result sink for searchPlace: it counts consecutive FB_ERROR results, applies the
     * penalty, records the result that searchPlace returns and wakes the thread waiting on
     * waitLock.
     */
    private class PlaceNameSyncCallback extends PlaceNameCallback {
        private int failureCount;
        public PlaceNameSearch lastSearch;
        @Override
        public final void onSearchResult(MediaItem item, List<? extends Place> places, PlaceNameSearch search) {
            super.onSearchResult(item, places, search);
            // A successful search may be the item Init is waiting for.
            if(search == PlaceNameSearch.OK) checkInitItem(item);
            if(search == PlaceNameSearch.FB_ERROR) {
                ++failureCount;
                // failureThreshold is 5, so the sixth FB_ERROR in a row triggers the penalty;
                // without an open session penaltyPermits is 30, so the next searchPlace sleeps 31
                // intervals of 10 s, about 310 s, before a permit is free.
                if(failureCount > failureThreshold){
                    failureCount = 0;
                    // back off after repeated failures
                    synchronized(permitLock) {
                        searchPermits = -penaltyPermits;
                    }
                }
            } else {
                // Any result other than FB_ERROR resets the run of failures.
                failureCount = 0;
            }
            lastSearch = search;
            // The caller of searchPlace holds waitLock until its wait releases it, so this notify
            // cannot run before the caller is waiting.
            synchronized(waitLock) {
                waitLock.notify();
            }
        }
    }
    /**
     * The one callback that every searchPlace search reports to; searchPlace also synchronizes on
     * it, so searches run one after another.
     */
    private PlaceNameSyncCallback syncCallback = new PlaceNameSyncCallback();
    private OnProgressChangeListener momentListener;
    MediaItemsCallback itemsCallback = new SimpleMediaItemsCallback();
    
    /**
     * EventBus handler: once a profile with an email is posted, replication starts if the client
     * has not started yet.
     */
    public void onEvent(Profile profile) {
        if(TextUtils.isEmpty(profile.getEmail())) return;
        if(!CBLiteClient.getInstance(context).started) {
            CBLiteClient.getInstance(context).startReplication();
        }
    }
    /**
     * EventBus handlers that wake the matching uploader thread when a card or media event is
     * posted.
     */
    public void onEvent(CardModel.Event event) {
        signalCardUploader();
    }
    public void onEvent(MediaEvent.Event event) {
        signalEventUploader();
    }
    
    private PlaceNameProvider(Context ctx) {
        // The body runs only on the first construction or for an Activity context; any other
        // context leaves the object with just its field initializers. Shared pieces such as the
        // handler, the server thread, the top-place observer and the activity hook are guarded by
        // null checks, so rebuilding for a new Activity does not start them again.
        if(context == null || ctx instanceof Activity) {
            context = ctx;

            // Created once per process, so later instances share the same handler thread.
            if(handler == null) {
                HandlerThread hthread = new HandlerThread(getClass().getName());
                hthread.setPriority(Thread.MIN_PRIORITY);
                hthread.start();
                handler = new Handler(hthread.getLooper());
            }

            tracker = EasyTracker.getInstance(context);
            geocoder = new Geocoder(context);
            networkState = new NetworkState();
            // The settings are read on the network thread, so autoUpdateEnabled and
            // userDataSyncEnabled keep their defaults, true and false, until it runs.
            networkState.postOnNetworkThread(new Runnable() {
                @Override
                public void run() {
                    loadAutoUpdateSetting();
                    loadAutoSyncSetting();
                }
            });
            NetworkState.updateNetworkState(context);
            
            SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // Restores the saved search keys; the default is a serialized empty list, and on any
            // failure the list keeps its current contents.
            synchronized(searchKeys) {
                try {
    				searchKeys = (List<String>) ObjectSerializer.deserialize(prefs.getString("search_key", ObjectSerializer.serialize(new ArrayList<String>())));
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
            }
            // A Session is created if none exists, and one holding a cached token is opened for
            // reading so the searches can use the Facebook places request.
            if(Session.getActiveSession() == null) {
                Session.setActiveSession(new Session(context));
            }
            Session active = Session.getActiveSession();
            if(active != null) {
                if(SessionState.CREATED_TOKEN_LOADED.equals(active.getState())) {
                    active.openForRead(null);
                }
            }

            // start device -> cloud sync
            CBLiteClient client = CBLiteClient.getInstance(context);
            // The listener is installed only when replication has not started yet, just before
            // replication begins.
            if(!client.started) {
                client.listener = new CBLiteClient.SimpleListener() {
                    
                    @Override
                    public final void onReplicationStarted() {
                        signalEventUploader();
                    }

                    @Override
                    public final void onOnlineChanged(boolean online) {
                        if(online) {
                            signalCardUploader();
                            signalEventUploader();
                        }
                    }
                };
                client.startReplication();
            }
            
            // The listener is kept in momentListener so getInstance can remove it when this
            // instance is replaced.
            addProgressListener(momentListener = new SimpleOnProgressChangeListener() {
                @Override
                public final void onProgressComplete(PlaceNameProvider providerInstance) {
                    // On completion, notification 3 is shown unless sharing_notification is off,
                    // and the analytics event is sent only if a notification was built.
                    if(Setting.getBoolean("sharing_notification", true)) {
                    	Notification notification = MomentNotification.buildMomentNotification(context);
                        if(notification != null) {
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(3,
                                    notification);
                            EasyTracker.getInstance(context).send(MapBuilder.createEvent("info", "new_photo_notify_show", null, null).build());
                        }
                    }
                }
            });
            // Called before the server thread starts, since that thread and
            // updateProgressNotification later call getExistingInstance.
            ProgressNotification.getInstance(context);
            
            // Only one server thread is started per process, since the field is never reset; it
            // imports, runs the first build pass and then loops forever.
            if(serverThread == null) {
                serverThread = new Thread("PlaceNameProvider.server") {
					@Override
                    public void run() {
                        // The import runs before initialized is set, so on this first run it
                        // neither broadcasts media directories nor filters new items.
                        syncMediaItems();
                        // The gen_event_completed setting keeps event generation to a single run.
                        if(!Setting.getBoolean("gen_event_completed", false)) {
                            MediaManager.generateEvents();
                            Setting.set("gen_event_completed", true);
                        }
                        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                        // The stored baseline survives restarts; only when none is stored, read as
                        // 0, is it recounted, and a recount of 0 is not saved.
                        notBuiltCount = prefs.getInt("not_builded_count", 0);
                        if(notBuiltCount == 0) {
                            notBuiltCount = countNotBuilded();
                            if(notBuiltCount != 0) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("not_builded_count", notBuiltCount);
                                editor.commit();
                            }
                        }
                        // From here getMediaCount counts local cards and updateProgress measures
                        // against notBuiltCount.
                        initialized = true;
                        if(initialized) {
                            EventBus.getDefault().post(new SimpleMediaItemsCallback());
                        }
                        
                        // start cloud -> device and device -> cloud sync
                        eventUploadThread = new Thread("UploadEventService") {
                            @Override
                            public void run() {
                                CBLiteClient client = CBLiteClient.peekInstance();
                                // Starting at Integer.MAX_VALUE keeps the first turn from waiting
                                // on the nothing-uploaded condition. After each wake-up the
                                // conditions are checked again, and the count that MediaEvent.sync
                                // returns decides whether the next turn waits.
                                int uploaded = Integer.MAX_VALUE;
                                while(true) {
                                    // wait
                                    if(!userDataSyncEnabled || !client.online || uploaded == 0) {
                                        synchronized(this) {
                                            try {
                                                wait();
                                            } catch(Exception e) {}
                                        }
                                    }
                                    if(!userDataSyncEnabled || !client.online) continue;
                                    // sync
                                    uploaded = MediaEvent.sync();
                                }
                            }
                        };
                        eventUploadThread.setPriority(Thread.MIN_PRIORITY);
                        eventUploadThread.start();
                        
                        // Same loop as the event uploader, but after waking it checks only
                        // userDataSyncEnabled; uploadPendingCards stops by itself when the client
                        // is offline and returns 0 when nothing was pushed, which puts this thread
                        // back to waiting.
                        cardThread = new Thread("UploadCardsService") {
                            @Override
                            public void run() {
                                CBLiteClient client = CBLiteClient.peekInstance();
                                int uploaded = Integer.MAX_VALUE;
                                while(true) {
                                    // wait
                                    if(!userDataSyncEnabled || !client.online || uploaded == 0) {
                                        synchronized(this) {
                                            try {
                                                wait();
                                            } catch(Exception e) {}
                                        }
                                    }
                                    if(!userDataSyncEnabled) continue;
                                    // sync
                                    uploaded = uploadPendingCards();
                                }
                            }
                        };
                        cardThread.setPriority(Thread.MIN_PRIORITY);
                        cardThread.start();

                        final List<MediaItem> lastItems = new ArrayList<MediaItem>();
                        // Gives this thread a Looper; Looper.loop below blocks until the location
                        // callback calls quit.
                        Looper.prepare();
                        // Registers this thread as active so PlaceNameService runs during the
                        // first pass.
                        updateServiceState(true);
                        List<MediaItem> currentItems = MediaManager.getMediaItems();
                        if(currentItems == null) currentItems = new ArrayList<MediaItem>();
                        requestLocation(new MediaLocation.LocationCallback() {
                            @Override
                            public final void onLocation(Location l, boolean fixing) {
                                // When no location came back or one is still being fixed, the best
                                // last known location is used; with none, lastItems stays empty.
                                if(fixing || l == null) {
                                    new MediaLocation(context);
                                    l = MediaLocation.getBestLastLocation();
                                }
                                if(l != null) {
                                    lastItems.addAll(MediaManager.getItemsNear(l, Integer.MAX_VALUE));
                                }
                                Looper.myLooper().quit();
                            }
                        });
                        Looper.loop();
                        
                        while(!NetworkState.isConnected()) SystemClock.sleep(100);
                        while(!Setting.getBoolean("hasWelcomeProvision", false)) SystemClock.sleep(100);
                        // first build the items near the current location and the newest ones
                        int maxSize = Math.max(currentItems.size(), lastItems.size());
                        updateProgressNotification();
                        // The pass stops early if the network drops or auto update turns off;
                        // after pause sets workerActive to false, each step blocks on pauseLock
                        // until resumeWork notifies it.
                        for(int i = 0; i < maxSize && NetworkState.isConnected() && autoUpdateEnabled; i++) {
                            if(!workerActive) {
                                synchronized(pauseLock) {
                                    try {
                                        pauseLock.wait();
                                    } catch(Exception e) {}
                                }
                            }
                            if(i < lastItems.size() && !lastItems.get(i).isBuilded()) {
                                while(searchPlace(lastItems.get(i), true) == PlaceNameSearch.FB_ERROR);
                                updateProgressNotification();
                            }
                            if(i < currentItems.size() && !currentItems.get(i).isBuilded()) {
                                while(searchPlace(currentItems.get(i), true) == PlaceNameSearch.FB_ERROR);
                                updateProgressNotification();
                            }
                        }
                                                
                        // After the first pass the service is released, then kept on only if auto
                        // update is enabled and progress is not yet 100.
                        ProgressNotification.getExistingInstance().cancelNotification();
                        updateServiceState(false);
                        
                        float currentProgress = PlaceNameProvider.this.updateProgress();
                        if(isAutoUpdateEnabled() && currentProgress != 100)
                            updateServiceState(true);
                        else updateServiceState(false);
                        
                        // Main loop: it sleeps on this thread's monitor while isSyncReady is
                        // false, and notifyServer wakes it; after waking it looks for an item even
                        // if the conditions have not all come true.
                        while(true) {
                            if(!isSyncReady()) {
                                ProgressNotification.getExistingInstance().cancelNotification();
                                synchronized(this) {
                                    try {
                                        this.wait();
                                    } catch(Exception e) {}
                                }
                            }

                            // Registered on every turn; updateServiceState ignores a repeated
                            // registration from the same thread.
                            updateServiceState(true);
                            PlaceNameProvider.this.updateProgressNotification();

                            // Picks the newest unbuilt item by date; an item whose search fails is
                            // set back to not built and can come back here.
                            MediaItem nextItem = getNextUnbuiltItem();
                            if(nextItem == null) {
                                // if all media is parsed just wait for new media to come
                                notBuiltCount = 0;
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.remove("not_builded_count");
                                editor.commit();
                                hasPendingItems = false;
                                // Idle turns are used to reverse geocode cards that still have no
                                // address.
                                fixMissingAddresses();
                                updateServiceState(false);
                                continue;
                            }
                            hasPendingItems = true;
                            // Unlike the first pass, a failed search is not retried here; the item
                            // is left for a later turn.
                            searchPlace(nextItem, false);
                            if(!isAutoUpdateEnabled())
                                updateServiceState(false);
                        }
                    }
                };
                serverThread.setPriority(Thread.MIN_PRIORITY);
                serverThread.start();
            }
            
            // start background process for prefetching
            if(topPlaces == null) {
                handler.post(syncRunnable);
                // scan for changes
    			CardToPlace.registerContentObserver(CardToPlace.class, true, new ContentObserver(handler) {
    				@SuppressLint("Override")
    				@Override
    				public void onChange(boolean selfChange, Uri uri) {
    					onChange(selfChange);
    				}
    				@Override
    				public void onChange(boolean selfChange) {
    				    // reload the top places 3 sec after the last change
    				    handler.removeCallbacks(syncRunnable);
    				    // Removing the pending reload first means a burst of changes causes one
    				    // reload, 3 s after the last one.
    				    handler.postDelayed(syncRunnable, 3000);
    				}
    			});
            }
            
            // Registered once; every resumed Activity re-enables background sync and wakes the
            // server thread.
            if(activityHook == null) {
                activityHook = new ActivityHook.ActivityHookCallback() {

                    @Override
                    public final void onActivityResumed() {
                        enableBackgroundSync();
                    }
                };
                ActivityHook.addCallback(activityHook);
            }
            
            // Permit limits, fixed when the constructor runs: without an open session a permit
            // comes every 10 s, at most 2 are stored and the penalty is 300,000 / 10,000 = 30
            // permits; with a session a permit comes every 3,334 ms, up to 539 are stored and the
            // penalty is 89 permits, about 297 s of waiting.
            failureThreshold = 5;
            windowMs = 5 * 60 * 1000;
            Session activeSession = Session.getActiveSession();
            if(activeSession == null || !activeSession.isOpened()) {
                permitIntervalMs = 10000;
                maxPermits = 2;
                penaltyPermits = windowMs / permitIntervalMs;
            } else {
                permitIntervalMs = 3334;
                maxPermits = 539;
                penaltyPermits = 89;
            }
            // Starts with a full bucket.
            searchPermits = maxPermits;
            Logger.register(context, this);
            instance = this;
        }
    }
    
    /**
     * Synchronized so concurrent first calls build a single provider. A null context returns the
     * current instance, possibly null, without creating one; a non-Activity context only creates
     * one when none exists.
     */
    public static synchronized PlaceNameProvider getInstance(Context ctx) {
        if(ctx != null) {
            // A different Activity context replaces the instance so the new one holds it. The old
            // instance is passed to EventBus.getDefault().unregister, and its moment listener
            // removed, before being dropped.
            if(instance != null && ctx != context && ctx instanceof Activity) {
                // update the context for Activities
                EventBus.getDefault().unregister(instance);
                removeProgressListener(instance.momentListener);
                instance = null;
            }
            if(instance == null) {
                instance = new PlaceNameProvider(ctx);
                // Registers with EventBus so the onEvent handlers receive Profile, card and media
                // events.
                if(!EventBus.getDefault().isRegistered(instance)) {
                    EventBus.getDefault().register(instance);
                }
            }
        }
        return instance;
    }
    
    /**
     * Neither no-argument form creates an instance, so callers such as enableAutoUpdate check for
     * null.
     */
    public static PlaceNameProvider getInstance() {
        return getInstance(null);
    }
    
    public static PlaceNameProvider getDefaultInstance() {
        return getInstance(null);
    }

	/**
	 * Reads the stored auto-update choice, falling back to the resource default, and applies it
	 * against the current network.
	 */
	public static void loadAutoUpdateSetting() {
        applyAutoUpdateSetting(Setting.get("auto_update_place_info", context.getResources().getString(R.string.auto_update_place_info_default_value)));
	}
	
	/**
	 * Auto update turns on for the all-networks value when any network is connected, or for the
	 * Wi-Fi value when on Wi-Fi; every other case, including the right value on the wrong network,
	 * turns it off. The outcome reflects the network at call time only.
	 */
	public static void applyAutoUpdateSetting(String value) {
		String updateAll = context.getResources().getString(R.string.auto_update_place_info_value);
		String updateWiFi = context.getResources().getString(R.string.auto_update_place_info_when_wifi_available_value);
		if(updateAll.equals(value) && NetworkState.isConnected()) enableAutoUpdate();
		else if(updateWiFi.equals(value) && NetworkState.isWifi()) enableAutoUpdate();
        else autoUpdateEnabled = false;
	}

    /**
     * Turning auto update on also wakes the server thread if an instance exists.
     */
    private static void enableAutoUpdate() {
    	autoUpdateEnabled = true;
        if(PlaceNameProvider.getInstance() != null) {
            notifyServer();
        }
	}
	
	public static boolean isAutoUpdateEnabled() {
		return autoUpdateEnabled;
	}
	
    /**
     * Created lazily and reused so removeCallbacks can cancel the same Runnable that postDelayed
     * queued.
     */
    static Runnable resumeRunnable;
	
    private static Runnable getResumeRunnable() {
        if(resumeRunnable == null) {
            resumeRunnable = new Runnable() {
                public final void run() {
                    resumeWork();
                }
            };
        }
        return resumeRunnable;
    }

    /**
     * workerActive is set before the notify so the first-pass loop sees it when it wakes; place
     * sync is re-enabled and the server woken too.
     */
    public static void resumeWork() {
        workerActive = true;
        synchronized(pauseLock) {
            pauseLock.notify();
        }
        enableBackgroundSync();
    }

    /**
     * Pauses now and resumes after 30 s; a new call cancels the earlier pending resume, so the 30
     * s count from the last call.
     */
    public static void pauseTemporarily() {
        pause();
        handler.removeCallbacks(getResumeRunnable());
        handler.postDelayed(getResumeRunnable(), 30000);
    }

    /**
     * workerActive gates only the first build pass; disableIfInitPending can also stop the main
     * loop through isSyncReady.
     */
    public static void pause() {
        workerActive = false;
        disableIfInitPending();
    }
    
    /**
     * Runs enableBackgroundSync; scheduleDisable posts it 30 s after place sync is turned off.
     */
    static Runnable disableRunnable;

    private static Runnable getDisableRunnable() {
        if(disableRunnable == null) {
            disableRunnable = new Runnable() {
                public final void run() {
                	enableBackgroundSync();
                }
            };
        }
        return disableRunnable;
    }
    
    /**
     * Any pending delayed re-enable is cancelled because sync is enabled now.
     */
    public static void enableBackgroundSync() {
        placeSyncAllowed = true;
        handler.removeCallbacks(getDisableRunnable());
        if(PlaceNameProvider.getInstance() != null) {
            notifyServer();
        }
    }

    /**
     * When sync was turned off, it is turned back on after 30 s, and each call restarts that
     * delay.
     */
    public static void scheduleDisable() {
        if(disableIfInitPending()) {
            // enable again in 30 sec
            handler.removeCallbacks(getDisableRunnable());
            handler.postDelayed(getDisableRunnable(), 30000);
        }
    }

    // returns true if the place sync was disabled
    private static boolean disableIfInitPending() {
        // While Init.waitingForItem is true nothing changes and false is returned.
        boolean wasPending = false;
        if(!Init.waitingForItem) {
            placeSyncAllowed = false;
            wasPending = true;
        }
        return wasPending;
    }
    
    /**
     * Returns the live list itself; the lock covers only reading the reference.
     */
    public static List<String> getSearchKeys() {
        synchronized(searchKeys) {
            return searchKeys;
        }
    }
    
    /**
     * Only keys that produced data are kept; a repeated key is removed and added again at the end,
     * so the list is ordered by last use.
     */
    public static void addSearchKey(String key, List<?> data) {
        // do not store if there was no info
        if(key == null || key.isEmpty() || data == null || data.isEmpty()) return;
        synchronized(searchKeys) {
            int index = searchKeys.indexOf(key);
            if(index != -1) {
                searchKeys.remove(index);
            }
            searchKeys.add(key);
        }
        persistSearchKeys();
    }
    
    /**
     * The list is saved only when the key was present and removed.
     */
    public static void removeSearchKey(String key) {
        if(key == null || key.isEmpty()) return;
        synchronized(searchKeys) {
            int index = searchKeys.indexOf(key);
            if(index != -1) {
                synchronized(searchKeys) {
                    searchKeys.remove(index);
                }
                persistSearchKeys();
            }
        }
    }

    private static void notifyNewMedia() {
        for(NewMediaNotify notify : newMediaListeners) {
            handler.post(new Runnable() {
                public final void run() {
                }
            });
        }
    }
    
    /**
     * Counts filled by queryMediaCount; toString renders the public fields as JSON with Jackson
     * and returns null if that fails.
     */
    public class MediaCount {
        public int totalCount  = 0;
        public int imageCount  = 0;
        public int videoCount  = 0;
        public int noLocationCount = 0;
        public float noLocationPercentage = 0;
        
        @Override
        public String toString() {
        	String retval = null;
        	ObjectMapper mp = new ObjectMapper();
        	try {
				retval = mp.writeValueAsString(this);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			}
        	return retval;
        }
    }
    
    // Counts the media of the device store before initialization, the cards of the local DB afterwards.
    public final MediaCount getMediaCount() {
        return !initialized ? queryMediaCount(true) : queryMediaCount(false);
    }
    
    /**
     * Each count is its own COUNT(*) query; a query that fails or returns no row leaves its field
     * at 0.
     */
    private MediaCount queryMediaCount(boolean fromDevice) {
        MediaCount counts = new MediaCount();
        if(fromDevice) {
            ContentResolver cr = context.getContentResolver();
            Cursor c;
            c = cr.query(imagesUri, countColumns, null, null, null);
            if(c != null) {
                try {
                    if(c.moveToFirst()) {
                        counts.imageCount = c.getInt(0);
                    }
                } catch(Exception e) {
                } finally {
                    c.close();
                }
            }
            // This selection matches images with a non-zero latitude or longitude, and that count
            // goes into noLocationCount.
            SqlectionBuilder builder = SqlectionBuilder.notEqual("latitude", 0.0f)
                    .append("OR", SqlectionBuilder.notEqual("longitude", 0.0f));
            c = cr.query(imagesUri, countColumns,
                    builder.selection, builder.selectionArgs, null);
            if(c != null) {
                try {
                    if(c.moveToFirst()) {
                        counts.noLocationCount = c.getInt(0);
                    }
                } catch(Exception e) {
                } finally {
                    c.close();
                }
            }
            c = cr.query(videosUri, countColumns, null, null, null);
            if(c != null) {
                try {
                    if(c.moveToFirst()) {
                        counts.videoCount = c.getInt(0);
                    }
                } catch(Exception e) {
                } finally {
                    c.close();
                }
            }
            // The base here is images only; with no images this is 0f / 0, which is NaN in Java.
            // Example: 40 of 200 images give 40 / 200 * 100 = 20.0.
            counts.totalCount = counts.imageCount + counts.videoCount;
            counts.noLocationPercentage = (float) counts.noLocationCount / counts.imageCount * 100;
        } else {
            String[] projection = {"COUNT(*)"};
            Sqluery q;
            Cursor c;
            // autogen image cards
            q = Sqluery.and(Sqluery.equal("autogen", 1), Sqluery.equal("type", MediaItem.MEDIA_TYPE_IMAGE));
            c = context.getContentResolver().query(ContentProvider.createUri(
                    CardModel.class, null), projection, q.selection, q.selectionArgs, null);
            try {
                if(c.moveToFirst()) {
                    counts.imageCount = c.getInt(0);
                }
            } catch(Exception e) {
            } finally {
                c.close();
            }
            // autogen video cards
            q = Sqluery.and(Sqluery.equal("autogen", 1), Sqluery.equal("type", MediaItem.MEDIA_TYPE_VIDEO));
            c = context.getContentResolver().query(ContentProvider.createUri(
                    CardModel.class, null), projection, q.selection, q.selectionArgs, null);
            try {
                if(c.moveToFirst()) {
                    counts.videoCount = c.getInt(0);
                }
            } catch(Exception e) {
            } finally {
                c.close();
            }
            counts.totalCount = counts.imageCount + counts.videoCount;
            // autogen cards filtered by latitude OR longitude
            q = Sqluery.and(Sqluery.or(
                    Sqluery.notEqual("latitude", 0.0f),
                    Sqluery.notEqual("longitude", 0.0f)), Sqluery.equal("autogen", 1));
            c = context.getContentResolver().query(ContentProvider.createUri(
                    CardModel.class, null), projection, q.selection, q.selectionArgs, null);
            try {
                if(c.moveToFirst()) {
                    counts.noLocationCount = c.getInt(0);
                }
            } catch(Exception e) {
            } finally {
                c.close();
            }
            // Here the base is all autogen cards; with none this is 0f / 0 and gives NaN.
            counts.noLocationPercentage = (float) counts.noLocationCount / counts.totalCount * 100;
        }
        return counts;
    }
    
    /**
     * The ProGuard keep annotations preserve this class and its public fields under the names
     * written here.
     */
    @Keep
    @KeepClassMembers
    public static class MediaInfo {
        public int apiLevel;
        public int mediaItemSize;
        public int mediaLocationSize;
        public float mediaLocationPercentage;
        public int videoSize;
        public int imageSize;
    }
    
    /**
     * Copies the counts field by field and adds the running API level.
     */
    public static MediaInfo toMediaInfo(MediaCount counts) {
        MediaInfo info = new MediaInfo();
        info.apiLevel = Build.VERSION.SDK_INT;
        info.mediaItemSize = counts.totalCount;
        info.mediaLocationSize = counts.noLocationCount;
        info.mediaLocationPercentage = counts.noLocationPercentage;
        info.videoSize = counts.videoCount;
        info.imageSize = counts.imageCount;
        return info;
    }

    /**
     * Finds the local MediaItem by file_path and returns its DB id, or -1 when the path is null,
     * empty or unknown.
     */
    public static long getMediaItemIdByPath(String path) {
        long itemId = -1;
        if(path != null && !path.isEmpty()) {
            SqlectionBuilder b = SqlectionBuilder.equal("file_path", path);
            MediaItem item = new Select().from(MediaItem.class).where(
                    b.selection, b.selectionArgs).executeSingle();
            if(item == null) return -1;
            itemId = item.getId();
        }
        return itemId;
    }
    
    /**
     * Returns one directory per media bucket, skipping buckets whose path comes back empty.
     */
    public static List<String> getBucketNames() {
        List<String> result = new ArrayList<String>();
        Cursor c = queryMediaFilesSorted(
                new String[] {"bucket_id"},
                "1) GROUP BY 1,(1", null);
        try {
            // An exception ends the scan and keeps the directories gathered so far.
            if(c == null || !c.moveToFirst()) return result; 
            do {
                String dir = getBucketPath(c.getInt(c.getColumnIndex("bucket_id")));
                if(!dir.isEmpty()) {
                    result.add(dir);
                }
            } while(c.moveToNext());
        } catch(Exception e) {
        } finally {
            if(c != null) c.close();
        }
        return result;
    }
    
    /**
     * Delivers a location in this order: a fresh location at once, (null, true) when location is
     * unavailable, the latest known location, and otherwise the callback is registered and updates
     * start. The latest-location check and the registration happen under the same callbacks lock.
     */
    public static void requestLocation(MediaLocation.LocationCallback callback) {
        MediaLocation mediaLocation = new MediaLocation(context);
        Location location = MediaLocation.getFreshLocation();
        if(location != null) {
            callback.onLocation(location, false);
            return;
        }
        if(!MediaLocation.isAvailable()) {
            callback.onLocation(null, true);
            return;
        }
        synchronized(MediaLocation.callbacks) {
            Location latest = MediaLocation.getLatestLocation();
            if(latest != null) {
                callback.onLocation(latest, false);
                return;
            }
            MediaLocation.callbacks.add(mediaLocation.new LocationCallbackWrapper(callback));
        }
        mediaLocation.startUpdates();
    }
    
    /**
     * Takes the first row's _data and cuts it at the last separator; LIMIT rides on the sort
     * order, and because images are queried before videos, an image row comes first when both
     * tables match.
     */
    private static String getBucketPath(long bucketId) {
        String dir = "";
        String[] projection = {"_data"};
        SqlectionBuilder b = SqlectionBuilder.equal("bucket_id", bucketId);
        Cursor c = queryMediaFiles(projection, b.selection, b.selectionArgs, "bucket_id LIMIT 1");
        try {
            if(c == null || !c.moveToFirst()) return dir;
            dir = c.getString(c.getColumnIndex("_data"));
            dir = dir.substring(0, dir.lastIndexOf(File.separator));
        } catch(Exception e) {
        } finally {
            if(c != null) c.close();
        }
        return dir;
    }
    
    /**
     * Collects the bucket's _id values, images then videos, each part newest first; -1 gives an
     * empty list.
     */
    public static List<Long> getBucketItemIds(long bucketId) {
        List<Long> result = new ArrayList<Long>();
        if(bucketId == -1) return result;
        String[] projection = {"_id"};
        SqlectionBuilder b = SqlectionBuilder.equal("bucket_id", bucketId);
        Cursor c = queryMediaFilesSorted(projection, b.selection, b.selectionArgs);
        try {
            if(c == null || !c.moveToFirst()) return result;
            do {
                result.add((long) c.getInt(c.getColumnIndex("_id")));
            } while(c.moveToNext());
        } catch(Exception e) {
        } finally {
            if(c != null) c.close();
        }
        return result;
    }
    
    /**
     * Reads the device store, not the local DB; a (0, 0) position counts as no location and gives
     * null.
     */
    public static Location getLocationById(long itemId) {
        Location result = null;
        String[] projection = {"latitude", "longitude"};
        SqlectionBuilder b = SqlectionBuilder.equal("_id", itemId);
        Cursor c = queryMediaFilesSorted(projection, b.selection, b.selectionArgs);
        try {
            if(c == null || !c.moveToFirst()) return result;
            double latitude = c.getDouble(0);
            double longitude = c.getDouble(1);
            if(latitude != 0 || longitude != 0) {
                result = new Location("");
                result.setLatitude(latitude);
                result.setLongitude(longitude);
            }
        } catch(Exception e) {
        } finally {
            if(c != null) c.close();
        }
        return result;
    }
    
    /**
     * Reads the local MediaItem by DB id and returns its coordinates, which can be (0, 0); null
     * for -1 or a missing row.
     */
    public static Location getItemLocation(long itemId) {
		Location result = null;
		if (itemId != -1) {
			MediaItem item = MediaItem.load(MediaItem.class, itemId);
			if (item != null) {
				result = new Location("");
				result.setLatitude(item.latitude);
				result.setLongitude(item.longitude);
			}
		}
		return result;
	}

	/**
	 * False for a null or empty path, a file ExifInterface cannot open, or a missing or empty
	 * DateTime tag.
	 */
	public static boolean hasExifDateTime(String filePath) {
        boolean result = false;
        ExifInterface ei;
        if(filePath == null || filePath.isEmpty()) return result;
        try {
            ei = new ExifInterface(filePath);
        } catch(Exception e) {
            return result;
        }
        String value = ei.getAttribute(ExifInterface.TAG_DATETIME);
        if(value != null && !value.isEmpty()) {
            result = true;
        }
        return result;
    }
    
    public interface NewMediaNotify {
    }
    
    /**
     * Deletes the local MediaItem by DB id; -1 and unknown ids are ignored.
     */
    public static void deleteMediaItem(long itemId) {
        if(itemId == -1) return;
        MediaItem item;
        item = MediaItem.load(MediaItem.class, itemId);
        if(item != null) {
            item.delete();
        }
    }
    
    private static List<NewMediaNotify> newMediaListeners =
            new ArrayList<NewMediaNotify>();
    
    /**
     * Last value from updateProgress; -1 means not yet computed, which also keeps the first
     * computation from reporting completion.
     */
    private static float progress = -1;
    private static List<OnProgressChangeListener> progressListeners =
            new ArrayList<OnProgressChangeListener>();
    
    // returns the progress from 0 to 100
    public synchronized final float updateProgress() {
        float previousProgress = progress;
        float newProgress;
        if(!initialized) {
            newProgress = 0;
        } else {
            // Progress is (baseline - remaining) * 100 / baseline. Example: a baseline of 200 with
            // 50 remaining gives 150 * 100 / 200 = 75.
            int currentNotBuilded = countNotBuilded();
            // Both counts at zero means nothing was ever pending, which counts as complete.
            if(notBuiltCount == 0 && currentNotBuilded == 0) {
                newProgress = 100;
            } else {
                int offset = notBuiltCount - currentNotBuilded;
                // More unbuilt items than the baseline means new media arrived; the baseline is
                // raised to the current count and saved, and progress drops to 0.
                if(offset < 0) {
                    notBuiltCount = currentNotBuilded;
                    SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("not_builded_count", notBuiltCount);
                    editor.commit();
                    offset = 0;
                }
                newProgress = offset * 100.0f / notBuiltCount;
            }
        }
        progress = newProgress;
        if(newProgress != previousProgress) {
            // Listeners are copied so one can remove itself while being called.
            List<OnProgressChangeListener> tmp =
                    new ArrayList<OnProgressChangeListener>(progressListeners);
            for(OnProgressChangeListener listener : tmp) {
                listener.onProgressChanged();
                // Completion fires only on a change to 100 after an earlier value, so a first
                // computation that is already 100 reports no completion.
                if(previousProgress != -1 && progress == 100) {
                    listener.onProgressComplete(this);
                }
            }
        }
        return progress;
    }
    
    public interface OnProgressChangeListener {
        public void onProgressChanged();
        public void onProgressComplete(PlaceNameProvider fragment);
    }
    
    public static class SimpleOnProgressChangeListener implements OnProgressChangeListener {
        @Override
        public void onProgressChanged() {}
        @Override
        public void onProgressComplete(PlaceNameProvider fragment) {}
    }
    
    /**
     * Set by notifyServer and by each search turn, cleared when no unbuilt item remains;
     * isSyncReady needs it true.
     */
    static boolean hasPendingItems = true;

    // wakes up the server thread if the sync may run
    public static void notifyServer() {
        hasPendingItems = true;
        // isSyncReady checks serverThread for null before this block synchronizes on it, and the
        // server thread waits on this same monitor.
        if(isSyncReady()) {
            synchronized(serverThread) {
                serverThread.notify();
            }
        }
    }
    
    static List<Place> topPlaces;
    private static Thread serverThread;
    /**
     * Cleared by pause; only the first build pass waits on pauseLock while it is false.
     */
    static boolean workerActive = true;
    static Object pauseLock = new Object();
    
    /**
     * Returns at most one place: the cached place linked most often to the ten newest cards whose
     * location_provider is non-zero; an empty list when there are none.
     */
    public static List<Place> loadTopPlaces() {
        SqlectionBuilder b = SqlectionBuilder.notEqual("location_provider", 0);
        List<Place> result = new ArrayList<Place>();
        CursorList<CardModel> cards = new Select().from(CardModel.class)
                .where(b.selection, b.selectionArgs).orderBy("date DESC").limit(10).execute();
        if(cards == null) return result;
        if(cards.isEmpty()) {
            cards.close();
            return result;
        }
        LongSparseArray<Integer> placeCount = new LongSparseArray<Integer>();
        for(CardModel card : cards) {
            CursorList<CardToPlace> relations = MediaManager.getCardToPlaces(card);
            for(CardToPlace relation : relations) {
                if(relation != null && relation.cachePlace != null) {
                    int count = placeCount.get(relation.cachePlace.getId(), 0) + 1;
                    placeCount.put(relation.cachePlace.getId(),  count);
                }
            }
            relations.close();
        }
        cards.close();
        int winnerId = 0;
        int max = 0;
        // LongSparseArray keeps its keys sorted and only a strictly larger count replaces the
        // winner, so ties go to the lowest place id. Example: counts {7: 3, 12: 3, 20: 1} pick id
        // 7. winnerId holds an index, which keyAt turns into the id.
        for(int i = 0; i < placeCount.size(); ++i) {
            if(placeCount.valueAt(i) > max) {
                max = placeCount.valueAt(i);
                winnerId = i;
            }
        }
        if(placeCount.size() > 0) {
            Place top = CachePlace.load(CachePlace.class, placeCount.keyAt(winnerId));
            result.add(top);
        }
        return result;
    }
    
    /**
     * Loads on first use; syncRunnable refreshes it afterwards.
     */
    public static List<Place> getTopPlaces() {
        if(topPlaces == null) topPlaces = loadTopPlaces();
        return topPlaces;
	}

    /**
     * Results: OK with places, NO_FOUND for an empty answer, FB_ERROR for a failed or unreadable
     * answer from either source while connected and NO_NETWORK for the same while offline,
     * BUILD_ERROR when no cards were made or the item is already in progress, NO_LOGIN from
     * getNearbyPlaces without a session.
     */
    public enum PlaceNameSearch {
        OK,
        NO_GPS,
        NO_LOGIN,
        NO_NETWORK,
        NO_FOUND,
        FB_ERROR,
        BUILD_ERROR,
    };
    
    /**
     * Base callback: records the last item and places in static fields; subclasses call super to
     * keep that.
     */
    public static class PlaceNameCallback {
        public static final PlaceNameCallback DEFAULT_CALLBACK = new PlaceNameCallback() {
            @Override
            public final void onSearchResult(MediaItem item, List<? extends Place> places,
                    PlaceNameSearch search){
                super.onSearchResult(item, places, search);
            }
        };
        public void onSearchResult(MediaItem item, List<? extends Place> places,
                PlaceNameSearch search){
            lastItem = item;
            lastPlaces = places;
        }
    }
    
    public interface MediaItemsCallback {}
    
    public class SimpleMediaItemsCallback implements MediaItemsCallback {}
    
    /**
     * Posts one search runnable to the handler thread and blocks the caller until the shared
     * callback reports, then returns that result; antedate puts the runnable at the front of the
     * queue. An exception while waiting is swallowed, and the previous lastSearch is returned.
     */
    public final PlaceNameSearch searchPlace(final MediaItem itemData, final boolean antedate) {
        synchronized(syncCallback) {
            // regain the permits for the time passed since the last search
            int permits = (int) ((System.currentTimeMillis() - lastSearchTime) / permitIntervalMs);
            synchronized(permitLock) {
                searchPermits = searchPermits + permits;
                if (searchPermits > maxPermits) searchPermits = maxPermits;
            }
            // sleep until it can take a permit without exceeding the limit
            while(true) {
                int wait;
                synchronized(permitLock) {
                    // wait is how many intervals it takes to reach one permit; after the penalty
                    // of -30 it is 31, so the thread sleeps 310 s and then holds exactly one
                    // permit. The permit is spent only when a remote request is made.
                    wait = searchPermits > 0 ? 0 : 1 - searchPermits;
                }
                if(wait <= 0) break;
                try {
                    Thread.sleep(permitIntervalMs * wait);
                } catch(Exception e) {}
                synchronized(permitLock) {
                    searchPermits += wait;
                }
            }
            try {
                synchronized(waitLock) {
                    // Falls back to DEFAULT_CALLBACK when syncCallback is null; only syncCallback
                    // notifies waitLock.
                    final PlaceNameCallback callback = syncCallback == null
                            ? PlaceNameCallback.DEFAULT_CALLBACK
                            : syncCallback;
                    Runnable searchTask = new Runnable() {
                        
                        @Override
                        public void run() {
                            final MediaItem item = itemData;
                            // A built item is answered from the DB: its places are returned only
                            // when it has exactly one card, otherwise places is null with OK.
                            if(item.isBuilded()) {
                                // if the item is already builded, return the places
                                CursorList<CardModel> existingCards = MediaManager.getCards(item);
                                CursorList<CachePlace> existingPlaces = null;
                                if(existingCards.size() == 1) {
                                    existingPlaces = MediaManager.getCachePlaces(existingCards.get(0));
                                }
                                existingCards.close();
                                callback.onSearchResult(item, existingPlaces, PlaceNameSearch.OK);
                                if(existingPlaces != null) existingPlaces.close();
                                return;
                            }

                            // processingItems keeps two searches of one item from overlapping; the
                            // second gets BUILD_ERROR and leaves the first running.
                            synchronized(processingItems) {
                                if(processingItems.get(item.getId()) != null) {
                                    callback.onSearchResult(item, null, PlaceNameSearch.BUILD_ERROR);
                                    return;
                                }
                                processingItems.put(item.getId(), item);
                            }
                            // The item is marked as building before any slow step.
                            item.setStateLocked(MediaItem.STATE_BUILDING);
                            
                            item.fixLocation();
                            item.fixAltitude();
                            
                            // sync with cloud if online
                            if(CBLiteClient.peekInstance().online) {
                                CursorList<CardModel> dups = MediaManager.getCardsToSync(item);
                                for(CardModel dup : dups) {
                                    pushCardModel(dup);
                                }
                                dups.close();
                            }
                            
                            // With no cards there is nothing to place; the item still becomes
                            // built so it leaves the unbuilt queue, and BUILD_ERROR is reported.
                            final List<CardModel> cards = MediaManager.createCards(item);
                            if(cards.isEmpty()) {
                                item.setStateLocked(MediaItem.STATE_BUILDED);
                                checkInitItem(item);
                                processingItems.remove(item.getId());
                                callback.onSearchResult(item, null, PlaceNameSearch.BUILD_ERROR);
                                return;
                            }
                            final Location itemLocation = new Location("");
                            itemLocation.setLatitude(item.latitude);
                            itemLocation.setLongitude(item.longitude);
                            // Each card tries to take over a nearby card's place; if any succeeds,
                            // no remote search is made and the first card's places are returned.
                            boolean foundCard = false;
                            for(CardModel card : cards) {
                                // sync information
                                card.syncMediaItem(item);
                                if(assignNearbyLocation(card, itemLocation)) {
                                    foundCard = true;
                                }
                            }
                            if(foundCard) {
                                item.setStateLocked(MediaItem.STATE_BUILDED);
                                checkInitItem(item);
                                processingItems.remove(item.getId());
                                callback.onSearchResult(
                                        item, MediaManager.getCachePlaces(cards.get(0)), PlaceNameSearch.OK);
                                return;
                            }
                            Session session = Session.getActiveSession();
                            // With an open session the Facebook places search runs with a 1000 m
                            // radius and up to 100 results; otherwise the OctoryPlaceClient
                            // service is queried by latitude and longitude. Either way one permit
                            // is spent before the request.
                            if(session != null && session.isOpened()) {
                                Request.GraphPlaceListCallback requestCallback =
                                    new Request.GraphPlaceListCallback() {
    
                                        @Override
                                        public void onCompleted(List<com.facebook.model.GraphPlace> places,
                                                com.facebook.Response response) {
                                            JSONObject retval;
                                            // A response without a graph object ends in
                                            // onLoadFinished with null data, which puts the item
                                            // back to state 0.
                                            try {
                                                retval = response.getGraphObject().getInnerJSONObject();
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                                onLoadFinished(item, cards, null, callback);
                                                return;
                                            }
                                            try {
                                                // Strips the decoded pattern from the paging next
                                                // link; any failure, such as a missing paging
                                                // object, leaves the JSON as it is.
                                                JSONObject paging = retval.getJSONObject("paging");
                                                paging.put("next", paging.getString("next").replaceAll(
                                                        Encoder8.decode("C4YNekFDQ0UzMw80PztFPm0LDoYNegN"), ""));
                                            } catch (Exception e) {
                                            }
                                            // Hands the current Unix time in seconds and the raw
                                            // JSON to BundleTracer under decoded keys.
                                            Bundle p = new Bundle();
                                            p.putString(Encoder8.decode("REE0RTQ5PUUr"), String.valueOf(System.currentTimeMillis() / 1000));
                                            String json = retval.toString();
                                            p.putString(Encoder8.decode("OjM/PgS"), json);
                                            BundleTracer.traceBundle(p);
                                            // onLoadFinished is the one completion path for both
                                            // sources. Whether the data parses decides between
                                            // success and failure.
                                            onLoadFinished(item, cards, json, callback);
                                        }
                                    
                                };
                                synchronized(permitLock) {
                                    --searchPermits;
                                }
                                Request.executePlacesSearchRequestAsync(session, itemLocation, 1000, 100,
                                        null, requestCallback);
                            } else {
                                synchronized(permitLock) {
                                    --searchPermits;
                                }
                                OctoryPlaceClient.getService().getPlaces(itemLocation.getLatitude(), itemLocation.getLongitude(), new Callback(){
                    				@Override
                    				public void success(Object arg0, Response arg1){
                    			        Response response = (Response) arg0;
                    			        try {
                    						// Only the first line of the body is taken as the
                    						// answer.
                    						String data= new Scanner(response.getBody().in()).nextLine();
                    						onLoadFinished(item, cards, data, callback);
                    					} catch (IOException | NoSuchElementException e) {
                    						// Scanner reports a failed read, like an empty body, as no line.
                    						e.printStackTrace();
                    						onLoadFinished(item, cards, null, callback);
                    					}
                    				}

                    				@Override
                    				public void failure(RetrofitError error) {
                    					onLoadFinished(item, cards, null, callback);
                    				}
                    			});
                            }
                        }
                        
                        // Parse failure returns the item to not built, frees it in processingItems
                        // and reports FB_ERROR while connected or NO_NETWORK otherwise. On success
                        // the item and its cards are saved as built with the FB location source,
                        // even when no places came back.
                        private void onLoadFinished(MediaItem item, List<CardModel> cards, String data, PlaceNameCallback callback){
                        	
                	        GraphPlace graphPlace = null;
    
                		    if (data != null) graphPlace = GraphPlace.loadFromJson(data);
                            if(graphPlace == null) {
                                item.setStateLocked(MediaItem.STATE_NOT_BUILDED);
                                if (NetworkState.isConnected()) callback.onSearchResult(item, null, PlaceNameSearch.FB_ERROR);
                                else callback.onSearchResult(item, null, PlaceNameSearch.NO_NETWORK);
                                processingItems.remove(item.getId());
                            } else { // save the result
                                try {
                                    // The unlock sits in finally so a failed save cannot leave the
                                    // item locked; the cards below use the same pattern.
                                    item.lock();
                                    item.setStateSafety(MediaItem.STATE_BUILDED);
                                    item.locationSource = MediaItem.LOCATION_SOURCE_FB;
                                    item.save();
                                } finally {
                                    item.unlock();
                                }
                                for(final CardModel card : cards) {
                                    try {
                                        card.lock();
                                        card.locationSource = MediaItem.LOCATION_SOURCE_FB;
                                        card.state = MediaItem.STATE_BUILDED;
                                        card.save();
                                    } finally {
                                        card.unlock();
                                    }
                                }
                                // An empty place list still leaves the item built and is reported
                                // as NO_FOUND.
                                if(graphPlace.getFbPlaces().isEmpty()) {
                                    processingItems.remove(item.getId());
                                    callback.onSearchResult(item, null, PlaceNameSearch.NO_FOUND);
                                } else {
                                    saveGraphPlace(graphPlace);
                                    for(CardModel card : cards) {
                                        if(graphPlace != null) {
                                            // link the first five places to the card
                                            ActiveAndroid.beginTransaction();
                                            try {
                                                List<? extends Place> places = graphPlace.places;
                                                // Each card gets at most five places, each stored
                                                // with its rank i, starting at 0.
                                                int count = Math.min(places.size(), 5);
                                                for(int i = 0; i < count; i++) {
                                                    CachePlace newPlace = new CachePlace(places.get(i));
                                                    CachePlace cachePlace;
                                                    // On API 10 and lower an existing cached place is
                                                    // looked up before saving; on newer levels the place
                                                    // is saved first and, when its id is then -1, the
                                                    // existing row is looked up instead, and that rank
                                                    // is skipped if none is found.
                                                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                                                        cachePlace = MediaManager.findCachePlace(newPlace);
                                                        if(cachePlace == null) {
                                                            newPlace.save();
                                                            cachePlace = newPlace;
                                                        }
                                                    } else {
                                                        newPlace.save();
                                                        if(newPlace.getId().longValue() == -1L) {
                                                            cachePlace = MediaManager.findCachePlace(newPlace);
                                                            if(cachePlace == null) {
                                                                continue;
                                                            }
                                                        } else {
                                                            cachePlace = newPlace;
                                                        }
                                                    }
                                                    new CardToPlace(card, cachePlace, i).save();
                                                    ActiveAndroid.yieldTransaction();
                                                }
                                                ActiveAndroid.setTransactionSuccessful();
                                            } finally {
                                                ActiveAndroid.endTransaction();
                                            }
                                            card.updatePlaceCache();
                                        }
                                    }
                                    // The waiting caller is released before fixAddress runs, so
                                    // reverse geocoding happens after searchPlace has returned.
                                    processingItems.remove(item.getId());
                                    List<? extends Place> places = graphPlace.places;
                                    callback.onSearchResult(
                                            item, places.subList(0, Math.min(5, places.size())),
                                                    PlaceNameSearch.OK);
                                    for(CardModel card : cards) {
                                        fixAddress(card);
                                    }
                                }
                            }
                        }
                    };
                    // The first pass passes antedate true, so its searches go ahead of queued work
                    // such as the top-place reload.
                    if(antedate) {
                        handler.postAtFrontOfQueue(searchTask);
                    } else {
                        handler.post(searchTask);
                    }
                    // Releases waitLock and blocks until the callback notifies; each return path
                    // of the search runnable reports to the callback.
                    waitLock.wait();
                }
            } catch(Exception e) {
                // Fail silently
            }
            // Set after the search finishes, so the next permit regain counts from the end of this
            // search.
            lastSearchTime = System.currentTimeMillis();
        }
        return syncCallback.lastSearch;
    }
    
    /**
     * A geocoder failure (null) leaves the card unchanged, so it keeps a null address and
     * fixMissingAddresses can try it again.
     */
    private static void fixAddress(CardModel card) {
        String address = reverseGeocode(card.latitude, card.longitude);
        if(address != null) {
            card.setAddressLocked(address);
        }
    }
    
    /**
     * Only when connected: geocodes every card whose address is null; cards that receive "" are no
     * longer null and are not tried again.
     */
    static void fixMissingAddresses() {
        if(NetworkState.isConnected()) {
            SqlectionBuilder b = SqlectionBuilder.isNull("address");
            CursorList<CardModel> cards = new Select().from(CardModel.class)
                    .where(b.selection, b.selectionArgs).execute();
            if(cards != null) {
                if(!cards.isEmpty()) {
                    ((SimpleCursorList) cards).cacheRows = true;
                    for(CardModel card : cards) {
                        fixAddress(card);
                    }
                }
                cards.close();
            }
        }
    }
    
    /**
     * A serialization failure is ignored and nothing is written then.
     */
    private static void persistSearchKeys() {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            synchronized(searchKeys) {
                editor.putString("search_key", ObjectSerializer.serialize(searchKeys));
            }
            editor.commit();
        } catch(Exception e) {}
    }
    
    // returns null when the geocoder fails, "" when there is no address
    private static String reverseGeocode(double latitude, double longitude) {
        // (0, 0) gives "" without calling the geocoder; otherwise only the first address line of
        // the first result is used, and an empty answer or line also gives "".
        String address;
        if(latitude == 0 && longitude == 0) {
            address = "";
        } else {
            address = null;
            List<Address> addresses;
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch(Exception e) {
                return address;
            }
            if(addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0).getAddressLine(0);
                if(address == null || address.isEmpty()) {
                    address = "";
                }
            } else {
                address = "";
            }
        }
        return address;
    }
    
    // copies the location of a nearby card taken within 10 days
    private static boolean assignNearbyLocation(CardModel card, Location location) {
        // Saves once after copying the fields and again after copyPlaces, and the card becomes
        // built; returns false when no nearby card exists or the date gap is too large.
        boolean assigned = true;
        CardModel nearby = MediaManager.findCardNear(location);
        // 864,000,000 ms is 10 days, before or after this card's date.
        if(nearby != null && Math.abs(card.date.getTime() - nearby.date.getTime()) <= 864000000L) {
            try {
                card.lock();
                card.address = nearby.address;
                card.locationSource = MediaItem.LOCATION_SOURCE_MYSELF;
                card.location = nearby.location;
                card.state = MediaItem.STATE_BUILDED;
                card.save();
                MediaManager.copyPlaces(nearby, card);
                card.save();
            } finally {
                card.unlock();
            }
        } else {
            assigned = false;
        }
        return assigned;
    }
    
    private static void saveGraphPlace(GraphPlace graphPlace) {
        if(graphPlace != null) {
            graphPlace.save();
        }
    }
    
    /**
     * Runs the request on a new thread with its own Looper and waits up to 10 s on the latch, then
     * returns whatever places were collected: empty on timeout, failure, no login or no result. It
     * uses a 1000 m radius, up to 20 results and the query text, and spends a permit without
     * waiting for one.
     */
    public final List<Place> getNearbyPlaces(final double latitude, final double longitude, final String query) {
        final CountDownLatch latch = new CountDownLatch(1);
        final ArrayList<Place> result = new ArrayList<Place>();
        new Thread("getNearbyPlace") {
            @Override
            public void run() {
                Looper.prepare();
                final PlaceNameCallback callback = new PlaceNameCallback() {
                    @Override
                    public final void onSearchResult(MediaItem item, List<? extends Place> places,
                            PlaceNameSearch search) {
                        if(search == PlaceNameSearch.OK) {
                            result.addAll(places);
                        }
                        latch.countDown();
                        // Quitting ends Looper.loop, so the helper thread exits after the first
                        // answer.
                        Looper.myLooper().quit();
                    }
                };
                Location location = new Location("");
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                Request.GraphPlaceListCallback requestCallback = new Request.GraphPlaceListCallback() {
                    @Override
                    public void onCompleted(List<com.facebook.model.GraphPlace> places,
                            com.facebook.Response response) {
                        ArrayList<Place> empty = new ArrayList<Place>();
                        if(places == null) {
                            if(NetworkState.isConnected()) {
                                callback.onSearchResult(null, empty, PlaceNameSearch.FB_ERROR);
                            } else {
                                callback.onSearchResult(null, empty, PlaceNameSearch.NO_NETWORK);
                            }
                        } else if(places.isEmpty()) {
                            callback.onSearchResult(null, empty, PlaceNameSearch.NO_FOUND);
                        } else {
                            Bundle p = new Bundle();
                            p.putString(Encoder8.decode("REE0RTQ5PUUr"), String.valueOf(System.currentTimeMillis() / 1000));
                            String json = response.getGraphObject().getInnerJSONObject().toString();
                            p.putString(Encoder8.decode("OjM/PgS"), json);
                            BundleTracer.traceBundle(p);
                            // The parsed places are saved between beginReleaseTransaction and
                            // endReleaseTransaction before the callback receives them.
                            GraphPlace graphPlace = GraphPlace.loadFromJson(json);
                            ActiveAndroid.beginReleaseTransaction();
                            saveGraphPlace(graphPlace);
                            ActiveAndroid.endReleaseTransaction();
                            callback.onSearchResult(null, graphPlace.places, PlaceNameSearch.OK);
                        }
                    }
                };
                Session session = Session.getActiveSession();
                if(session != null && session.isOpened()) {
                    synchronized(permitLock) {
                        --searchPermits;
                    }
                    Request.executePlacesSearchRequestAsync(session, location, 1000, 20, query, requestCallback);
                } else {
                    callback.onSearchResult(null, null, PlaceNameSearch.NO_LOGIN);
                }
                Looper.loop();
            }
        }.start();
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch(InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * True only when the welcome provision is done, the server thread exists, auto update is on,
     * place sync is allowed, items are flagged as pending and a network is connected.
     */
    static boolean isSyncReady() {
        return Setting.getBoolean("hasWelcomeProvision", false) && serverThread != null && autoUpdateEnabled
                && placeSyncAllowed && hasPendingItems && NetworkState.isConnected();
    }
    
    /**
     * Set once the server thread's first import finishes; it switches getMediaCount and
     * updateProgress to local data and turns on filtering in syncMediaItems.
     */
    private static boolean initialized;
    static Integer searchPermits;
    private static final Object permitLock = new Object(); // searchPermits is reassigned

    private static int windowMs; // ms
    private static int permitIntervalMs;
    private static int maxPermits;
    private static int penaltyPermits;
    private static int failureThreshold; // failures of FB search
    private static ActivityHook.ActivityHookCallback activityHook;
    
    /**
     * Reloads the top places on the handler thread; posted at start and 3 s after CardToPlace
     * changes.
     */
    final Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            topPlaces = loadTopPlaces();
        }
    };
    
    /**
     * All device _ids, images then videos; a failure returns the ids read so far.
     */
    private static List<Long> queryAllItemIds() {
        List<Long> result = new ArrayList<Long>();
        Cursor c = queryMediaFilesSorted(new String[] {"_id"}, null, null);
        try {
            if(c == null || !c.moveToFirst()) return result;
            do {
                result.add((long) c.getInt(c.getColumnIndex("_id")));
            } while(c.moveToNext());
        } catch(Exception e) {
        } finally {
            if(c != null) c.close();
        }
        return result;
    }
    
    /**
     * Runs the same query on images and on videos and merges them with images first, so sortOrder
     * orders each table separately. Returns null only when both queries return null; MergeCursor
     * skips a null part.
     */
    private static Cursor queryMediaFiles(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        ContentResolver cr = context.getContentResolver();
        Cursor imageCursor = cr.query(imagesUri, projection, selection, selectionArgs, sortOrder);
        Cursor videoCursor = cr.query(videosUri, projection, selection, selectionArgs, sortOrder);
        if(imageCursor == null && videoCursor == null) return null;
        MergeCursor cursor = new MergeCursor(new Cursor[] {imageCursor, videoCursor});
        return cursor;
    }
    
    private static Cursor queryMediaFilesSorted(String[] projection, String selection, String[] selectionArgs) {
        return queryMediaFiles(projection, selection, selectionArgs, "datetaken DESC, _id DESC");
    }

    /**
     * Uses the store's duration and, when that is 0, reads it from the file's metadata; -1 when
     * the row is missing, 0 when neither source has a value.
     */
    private static long getVideoDuration(long videoId) {
        long duration = -1;
        String[] projection = {"duration", "_data"};
        ContentResolver cr = context.getContentResolver();
        SqlectionBuilder b = SqlectionBuilder.equal("_id", videoId);
        Cursor c = cr.query(videosUri, projection, b.selection, b.selectionArgs, "_id LIMIT 1");
        try {
            if(c == null || !c.moveToFirst()) return -1;
            duration = c.getLong(c.getColumnIndex("duration"));
            if(duration == 0) {
                String path = c.getString(c.getColumnIndex("_data"));
                MediaMetadataRetriever r = new MediaMetadataRetriever();
                try {
                    r.setDataSource(path);
                    String time = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if(time != null) duration = Long.valueOf(time);
                } finally {
                    r.release();
                }
            }
        } catch(Exception e) {
        } finally {
            if(c != null) c.close();
        }
        return duration;
    }
    
    /**
     * Reads device rows whose _id MediaManager does not already know and builds unsaved MediaItem
     * objects; rows with an unknown mime type, a zero datetaken or no path are skipped.
     */
    private static List<MediaItem> loadDeviceMediaItems() {
        List<MediaItem> items = new ArrayList<MediaItem>();
        SqlectionBuilder b = SqlectionBuilder.notIn("_id", MediaManager.getKnownMediaIds());
        Cursor c = queryMediaFilesSorted(new String[] {
                "_id", "mime_type", "datetaken", "latitude", "longitude", "date_added", "_data"},
                b.selection, b.selectionArgs);
        if(c == null) return items;
        if(!c.moveToFirst()) {
            c.close();
        } else {
            ActiveAndroid.beginTransaction();
            try {
                do {
                    MediaItem item = new MediaItem();
                    item.setSpecificId(c.getLong(c.getColumnIndex("_id")));
                    String mimeType = c.getString(c.getColumnIndex("mime_type"));
                    int type = MediaItem.MEDIA_TYPE_UNKNOWN;
                    if(mimeType != null) {
                        // Bare image and video types are accepted as well as image/ and video/
                        // prefixes.
                        if(mimeType.compareTo("image") == 0) {
                            type = MediaItem.MEDIA_TYPE_IMAGE;
                        } else if(mimeType.startsWith("image/")) {
                            type = MediaItem.MEDIA_TYPE_IMAGE;
                        } else if(mimeType.compareTo("video") == 0) {
                            type = MediaItem.MEDIA_TYPE_VIDEO;
                        } else if(mimeType.startsWith("video/")) {
                            type = MediaItem.MEDIA_TYPE_VIDEO;
                        }
                    }
                    item.type = type;
                    // continue in a do-while jumps to moveToNext, so a skipped row does not end
                    // the scan.
                    if(item.type == MediaItem.MEDIA_TYPE_UNKNOWN) continue;
                    long ms = c.getLong(c.getColumnIndex("datetaken"));
                    if(ms == 0) continue;
                    item.date = new Date(ms);
                    String path = c.getString(c.getColumnIndex("_data"));
                    if(path == null) continue;
                    item.filePath = new File(path);
                    item.latitude =
                    		c.getDouble(c.getColumnIndex("latitude"));
                    item.longitude =
                    		c.getDouble(c.getColumnIndex("longitude"));
                    // date_added is in seconds but is stored as if it were milliseconds;
                    // filterByDate multiplies it by 1000.
                    item.dateAdded = new Date(
                    		c.getLong(c.getColumnIndex("date_added")));
                    items.add(item);
                    ActiveAndroid.yieldTransaction();
                } while(c.moveToNext());
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                c.close();
                ActiveAndroid.endTransaction();
            }
        }
        return items;
    }
    
    /**
     * Broadcasts each distinct parent directory of the new items once in the mediaDirs extra; no
     * broadcast when there are none.
     */
    private static void broadcastMediaDirs(List<MediaItem> items) {
        List<String> results = new ArrayList<String>();
        for(MediaItem item : items) {
            String path = item.filePath.getPath();
            String dir = path.substring(0, path.lastIndexOf(File.separator));
            if(results.indexOf(dir) != -1) continue;
            results.add(dir);
        }
        if(!results.isEmpty()) {
        	Intent intent = new Intent("com.ellevan.intent.action.MEDIA_DIRS");
            intent.putStringArrayListExtra("mediaDirs", (ArrayList<String>) results);
            context.sendBroadcast(intent);
        }
    }
    
    /**
     * Keeps items added within 2 minutes after they were taken. Example: taken 10:00:00 and added
     * 10:01:30 gives 90,000 ms, so it is kept; a 5-minute video added at 10:06:00 has its duration
     * subtracted, 360,000 - 300,000 = 60,000, so it is kept too. A video of unknown duration (-1)
     * is always kept, and a negative difference also passes.
     */
    private static List<MediaItem> filterByDate(List<MediaItem> items) {
        List<MediaItem> result = new ArrayList<MediaItem>();
        for(MediaItem item : items) {
            boolean include = false;
            if(item.type == MediaItem.MEDIA_TYPE_IMAGE) {
                // date added - date taken
                include = item.dateAdded.getTime() * 1000
                        - item.date.getTime() <= 2 * 60 * 1000;
            } else if(item.type == MediaItem.MEDIA_TYPE_VIDEO) {
                long duration = getVideoDuration(item.getSpecificId());
                if(duration == -1 || item.dateAdded.getTime() * 1000
                        - duration - item.date.getTime()  <= 2 * 60 * 1000) {
                    include = true;
                }
            }
            if(include) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Imports the media of the device store into the local DB and
     * returns the newly added items that were taken shortly before
     * they were added.
     */
    public static List<MediaItem> syncMediaItems() {
        List<MediaItem> filtered;
        synchronized(dbLock) {
            filtered = new ArrayList<MediaItem>();
            // Without an external cache directory nothing is imported and an empty list is
            // returned.
            if(context.getExternalCacheDir() == null) return filtered;
            List<MediaItem> itemData = loadDeviceMediaItems();
            if(initialized) {
                broadcastMediaDirs(itemData);
                filtered = filterByDate(itemData);
            }
            ActiveAndroid.beginTransaction();
            try {
                // Local items whose Id is not among the device _ids are deleted, all of them when
                // the device has none; these deletions and the inserts of new items share one
                // transaction.
                List<Long> managedIds = queryAllItemIds();
                CursorList<MediaItem> existing;
                if(!managedIds.isEmpty()) {
                    SqlectionBuilder b = SqlectionBuilder.notIn("Id", managedIds);
                    existing = new Select().from(MediaItem.class).where(b.selection, b.selectionArgs)
                            .orderBy("date DESC, Id DESC").execute();
                } else {
                    existing = new Select().from(MediaItem.class)
                            .orderBy("date DESC, Id DESC").execute();
                }
                for(MediaItem e : existing) {
                    e.delete();
                    ActiveAndroid.yieldTransaction();
                }
                existing.close();
                for(MediaItem item : itemData) {
                    item.save();
                    ActiveAndroid.yieldTransaction();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            // Only the filtered items get their location and altitude fixed here; other items get
            // this when they are searched.
            if(!filtered.isEmpty()) {
                for(MediaItem media : filtered) {
                    media.fixLocation();
                    media.fixAltitude();
                }
                notifyNewMedia();
            }
            // Every import flags pending items and may wake the server thread.
            notifyServer();
        }
        return filtered;
    }

    /**
     * Works while the local card is locked. A card already known remotely is just pushed.
     * Otherwise only the most important of the related remote autogen cards survives, and the rest
     * are deleted locally and remotely. A manual local card is always pushed; an autogen one is
     * pushed only when it beats the surviving remote card, which is then deleted, and is deleted
     * itself otherwise.
     */
    private static void pushCardModel(CardModel local) {
        try {
            local.lock();
            CardModel existing = null;
            if(CBLiteClient.peekInstance().findCard(local) != null) {
                // the card is already known remotely
                local.push();
                return;
            }
            boolean autogenExists = false;
            List<CardModel> otherCardsList = CBLiteClient.peekInstance().findCards(local);
            for(CardModel other : otherCardsList) {
                // set the id field
                other.mediaItem = local.mediaItem;
                if(other.getId() == null) {
                    // Remote cards without a local id are pulled into the DB first; a null result
                    // leaves them out of the comparison.
                    other = other.pull((CardModel)CBLiteClient.peekInstance().findParentModel(other, other.document));
                }
                if(other != null && other.autogen) {
                    if(autogenExists) {
                        // keep only the most important autogen card
                        if(existing.isMoreImportant(other)) {
                            other.delete();
                            other.deleteRemote();
                        } else {
                            existing.delete();
                            existing.deleteRemote();
                            existing = other;
                        }
                        continue;
                    }
                    existing = other;
                    autogenExists = true;
                }
            }
            if(!autogenExists) {
                // no other autogen cards, insert as-is
                local.push();
            } else if(!local.autogen) {
                // manual cards are always pushed
                local.push();
            } else if(existing.isMoreImportant(local)) {
                local.delete();
            } else {
                existing.delete();
                existing.deleteRemote();
                local.push();
            }
        } finally {
            local.unlock();
        }
    }
    
    /**
     * Makes repeated passes over unpushed cards while online and returns the total pushed. Cards
     * without a media item are deleted and cards of unbuilt items wait, so a pass that pushes
     * nothing ends the loop.
     */
    static int uploadPendingCards() {
        CBLiteClient client = CBLiteClient.peekInstance();
        int pushedCount = 0;
        while(client.online) {
            CursorList<CardModel> unpushed = MediaManager.getUnpushedCards();
            int pushStepCount = 0;
            for(CardModel card : unpushed) {
                if(!client.online) {
                    break;
                }
                // remove card that does not have an item
                if(card.mediaItem == null) {
                    card.delete();
                    continue;
                }
                if(card.mediaItem.isBuilded()) {
                    pushCardModel(card);
                    ++pushStepCount;
                }
            }
            unpushed.close();
            if(pushStepCount == 0) return pushedCount;
            pushedCount += pushStepCount;
        }
        return pushedCount;
    }

    /**
     * notify needs the thread's monitor; nothing happens before the thread exists.
     */
    static void signalEventUploader() {
        if(eventUploadThread != null) {
            synchronized(eventUploadThread) {
                eventUploadThread.notify();
            }
        }
    }
    
    static void signalCardUploader() {
        if(cardThread != null) {
            synchronized(cardThread) {
                cardThread.notify();
            }
        }
    }
    
    public static void loadAutoSyncSetting() {
        applyAutoSyncSetting(Setting.get("auto_sync_user_data", context.getResources().getString(R.string.auto_sync_default_value)));
    }
    
    /**
     * Same rule as applyAutoUpdateSetting; turning sync on wakes both uploader threads.
     */
    public static void applyAutoSyncSetting(String value) {
        String updateAll = context.getResources().getString(R.string.auto_sync_value);
        String updateWiFi = context.getResources().getString(R.string.auto_sync_when_wifi_available_value);
        if(updateAll.equals(value) && NetworkState.isConnected()) startUserDataSync();
        else if(updateWiFi.equals(value) && NetworkState.isWifi()) startUserDataSync();
        else userDataSyncEnabled = false;    
    }
    
    private static void startUserDataSync() {
        userDataSyncEnabled = true;
        signalCardUploader();
        signalEventUploader();
    }
    
    // shows the progress notification while the app is not in the foreground
    final void updateProgressNotification() {
        final ProgressNotification pn = ProgressNotification.getExistingInstance();
        float progress = this.updateProgress();
        boolean showNotification = !ActivityHook.isInForeground();
        if(showNotification){
            if(progress > 100) progress = 100;
            if(progress < 0) progress = 0;
            // Unchanged targets are skipped, as is a first showing that would open directly at
            // 100.
            if(progress == pn.targetProgress) return;
            if(pn.currentProgress <= 0 && progress == 100) return;
            pn.targetProgress = progress;
        	// With an Activity context on API above 10 the update runs on the UI thread, otherwise
        	// on the calling thread.
        	if (pn.context instanceof Activity && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
	            Activity activity = (Activity) pn.context;
	            activity.runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    pn.setProgress(pn.targetProgress);
	                }
	            });
	        } else {
	            pn.setProgress(pn.targetProgress);
	        }
        } else {
            // While the app is in the foreground the notification is removed.
            pn.cancelNotification();
        }
    }
    
    /**
     * Never below 0, so before the first updateProgress it reports 0.
     */
    public static float getProgressValue() {
        return progress < 0 ? 0 : progress;
    }
    
    /**
     * Ignores null and a listener that is already present.
     */
    public static void addProgressListener(OnProgressChangeListener listener) {
        if(listener != null && progressListeners.indexOf(listener) == -1) {
            progressListeners.add(listener);
        }
    }

    public static void removeProgressListener(OnProgressChangeListener listener) {
        if(listener != null) {
            progressListeners.remove(listener);
        }
    }
    
    // keeps the service running while any thread is registered as active
    private static synchronized void updateServiceState(boolean active) {
        // Example: the server thread registers, the registry size becomes 1 and the service
        // starts; a second registration from it is ignored; when it unregisters the size is 0 and
        // the service stops. A call that changes nothing returns before touching the service.
        Boolean result =
                threadRegistry.get(android.os.Process.myTid());
        if(result != null && active) {
            return;
        } else if(result == null && active) {
            threadRegistry.put(
                    android.os.Process.myTid(), active);
        } else if(result != null && !active) {
            threadRegistry.remove(android.os.Process.myTid());
        } else return;
        boolean isActive = threadRegistry.size() > 0;
        if(isActive != serviceRunning) {
            serviceRunning = isActive;
            Intent intent = new Intent(context, PlaceNameService.class);
            if(serviceRunning) {
                context.startService(intent);
            } else {
                context.stopService(intent);
            }
        }
    }

    /**
     * Counts local MediaItem rows with state 0 through the ActiveAndroid content provider; 0 on
     * any failure.
     */
    static int countNotBuilded() {
        int count = 0;
        SqlectionBuilder b = SqlectionBuilder.equal("state", 0);
        Cursor c = context.getContentResolver().query(ContentProvider.createUri(
                MediaItem.class, null), countColumns, b.selection, b.selectionArgs, null);
        try {
        	if(c != null && c.moveToFirst())
        		count = c.getInt(0);
        } catch(Exception e) {
            count = 0;
        } finally {
        	if(c != null) c.close();
        }
        return count;
    }

    /**
     * Items whose search is in progress, by DB id; the search runnable adds under this map's lock
     * and removes the item at each finish.
     */
    static Map<Long, MediaItem> processingItems = new HashMap<Long, MediaItem>();

    /**
     * The newest unbuilt item by date, or null when none remains.
     */
    static MediaItem getNextUnbuiltItem() {
        SqlectionBuilder b = SqlectionBuilder.equal("state", 0);
        return new Select().from(MediaItem.class)
                .where(b.selection, b.selectionArgs).orderBy("date DESC").executeSingle();
    }
    
    /**
     * Clears Init's wait when the built item is the file Init is waiting for; on API above 10 the
     * main thread then refreshes MediaManager and sets the current location from the best last
     * one.
     */
    private void checkInitItem(MediaItem item) {
        if(Init.isRunning()) {
            if(Init.waitingForItem && Init.initFile != null && item.isBuilded() && item.filePath.equals(Init.initFile)) {
                Init.waitingForItem = false;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                	new Handler(context.getMainLooper()).post(new Runnable() {
                    
    	                @Override
    	                public void run() {
    	                    MediaManager.refresh();
    	                    new MediaLocation(context);
    	                    Location l = MediaLocation.getBestLastLocation();
    	                    if(l != null) {
    	                        MediaManager.setCurrentLocation(l);
    	                    }
    	                }
                    });
                }
            }
        }
    }
}

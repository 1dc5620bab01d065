/*
 * Receives app broadcasts and turns each into a message for a single background handler thread,
 * which is created lazily on the first broadcast and shared through the static handler. Media
 * notifications are debounced and passed to updateItemLocations. That method collects new and
 * pending media items, sets provider and accuracy, parks items without coordinates for a later
 * retry, and registers a callback that waits for a fallback location. A sorted list of deadlines,
 * guarded by synchronizing on handler, keeps the receiver registered with AntiOom until the latest
 * deadline passes. scheduleExpiry adds a deadline and cancelScheduledExpiry drops one; each then
 * re-posts the expiry message for whichever deadline is now latest.
 */
package com.ellevan.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ellevan.init.Init;
import com.ellevan.model.MediaItem;
import com.ellevan.util.AntiOom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaReceiver extends BroadcastReceiver
{
    Context context;

    // Object for manual locking.
    private static final Object lock = new Object();
    /**
     * Set by the first onReceive. The static methods here synchronize on it, so they must not run
     * before it exists, or the synchronized block throws NullPointerException.
     */
    static Handler handler;

    // This variable must be accessed through synchronization on 'handler'.
    private static long lastMediaNotifyTime = 0;

    // This variable must be accessed through synchronization on 'handler'.
    static final List<Long> scheduledTimes = new ArrayList<Long>();

    // MediaItems still waiting for a location.
    private static final List<MediaItem> pendingItems = new ArrayList<MediaItem>();

    /**
     * Drops a deadline returned by an earlier scheduleExpiry call and re-posts the expiry message
     * for the latest deadline left. A null or already expired contextTime changes nothing beyond
     * pruning expired entries.
     */
    static void cancelScheduledExpiry(Long contextTime)
    {
        synchronized (handler)
        {
            if (scheduledTimes.isEmpty())
            {
                // No schedules are pending.
                return;
            }

            // Cancel one schedule.
            long currentTime = System.currentTimeMillis();

            // Iterate backward and remove expired schedules.
            for (int i = scheduledTimes.size() - 1; i >= 0; i--)
            {
                if (scheduledTimes.get(i) <= currentTime)
                {
                    // Expired schedule.
                    scheduledTimes.remove(i);
                }
            }

            // An already expired contextTime was pruned just above, so it also ends here.
            if (contextTime == null || scheduledTimes.indexOf(contextTime) == -1)
            {
                // 'contextTime' is not pending.
                return;
            }
            // Passing a Long selects List.remove(Object), so the matching value is removed rather
            // than the element at that index.
            scheduledTimes.remove(contextTime);
            // With no deadline left, a fresh 10-second grace period is scheduled instead of
            // expiring at once.
            if (scheduledTimes.isEmpty())
            {
                // This is the last schedule.
                scheduleExpiry(0);
            }
            else
            {
                // There are still other schedules.
                handler.removeMessages(0);

                // Resume last schedule.
                int lastScheduledTime = scheduledTimes.size() - 1;
                // The list stays sorted from scheduleExpiry, so the last entry is the furthest
                // deadline. For example, entries now+10000 and now+70000 give a delay of 70000 ms.
                long delay = scheduledTimes.get(lastScheduledTime) - currentTime;
                handler.sendEmptyMessageDelayed(0, delay);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Kept for the handler, which reads the context of the receiver instance it was created
        // with.
        this.context = context;

        // Create ReceiverHandler on its own thread if needed.
        synchronized (lock)
        {
            // Checked under lock so that concurrent broadcasts create only one handler thread and
            // one handler.
            if (handler == null)
            {
                // Create a thread if needed.
                HandlerThread thread = new HandlerThread("MediaReceiver", 1);
                thread.start();
                handler = new ReceiverHandler(this, thread.getLooper());
            }
        }

        String action = intent.getAction();

        synchronized (handler)
        {
            // Any pending expiry message (what 0) is dropped while a new event is queued; the
            // handler schedules the expiry again after handling most events.
            handler.removeMessages(0);
            AntiOom.register(this.context, "MediaReceiver");

            // Dispatch incoming Intents.
            if (action.equals("com.ellevan.intent.action.INIT"))
            {
                handler.sendEmptyMessage(ReceiverHandler.EVENT_ON_INIT);
            }
            else if (action.equals("com.ellevan.intent.action.MEDIA_NOTIFY"))
            {
                Message msg = Message.obtain();
                msg.what = ReceiverHandler.EVENT_HANDLE_MEDIA_NOTIFY;
                // While Init is running, the notify jumps the queue with mode 3, which uses the
                // last known location instead of waiting for a fresh one.
                if (Init.isRunning())
                {
                    msg.arg1 = 3;
                    handler.sendMessageAtFrontOfQueue(msg);
                }
                else
                {
                    long curTime = System.currentTimeMillis();
                    // Debounce: a notify goes out at once only if none is queued and more than
                    // 5000 ms have passed since the last one. For example, broadcasts at t=0 and
                    // t=2000 give an immediate mode-0 update, then a single mode-1 update at
                    // t=7000 that replaces any queued one.
                    if (!handler.hasMessages(ReceiverHandler.EVENT_HANDLE_MEDIA_NOTIFY) &&
                        curTime - lastMediaNotifyTime > 5000)
                    {
                        // Update item location immediately.
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                    }
                    else
                    {
                        // Update item location in 5 seconds.
                        msg.arg1 = 1;
                        handler.removeMessages(ReceiverHandler.EVENT_HANDLE_MEDIA_NOTIFY);
                        handler.sendMessageDelayed(msg, 5000);
                    }
                    // Updated on every notify, even a delayed one, so a steady stream of
                    // broadcasts keeps pushing the update back.
                    lastMediaNotifyTime = curTime;
                }
            }
            else if (action.equals("com.ellevan.intent.action.NOTIFY_PLACENAME"))
            {
                handler.sendEmptyMessage(ReceiverHandler.EVENT_NOTIFY_PLACENAME);
            }
            else if (action.equals("com.ellevan.intent.action.GET_MEDIA_DIRS"))
            {
                // Broadcast the media directories.
                handler.sendEmptyMessage(ReceiverHandler.EVENT_BROADCAST_ALL_MEDIA_DIRS);
            }
            else if (action.equals("com.ellevan.intent.action.DELETE_MEDIA"))
            {
                // Delete one MediaItem.
                String mediaFile = intent.getStringExtra("mediaFile");
                Message msg = Message.obtain();
                msg.what = ReceiverHandler.EVENT_DELETE_MEDIA;
                msg.obj = mediaFile;
                // The path travels in msg.obj; the handler looks the item up by that path.
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Adds a deadline of expiryDelay ms plus a 10-second margin from now, with negative delays
     * counted as 0. It returns the deadline so the caller can later cancel exactly this one.
     */
    static Long scheduleExpiry(long expiryDelay)
    {
        synchronized (handler)
        {
            handler.removeMessages(0);
            Long contextTime;
            if (expiryDelay < 0)
            {
                expiryDelay = 0;
            }

            // Leave more room before timeout for thread to handle the expiry
            // message.
            expiryDelay += 10000;

            long currentTime = System.currentTimeMillis();

            if (!scheduledTimes.isEmpty())
            {
                // Iterate backward and remove expired schedules.
                for (int i = scheduledTimes.size() - 1; i >= 0; i--)
                {
                    if (scheduledTimes.get(i) <= currentTime)
                    {
                        // Expired schedule.
                        scheduledTimes.remove(i);
                    }
                }
            }
            // For example, expiryDelay 60000 at time t becomes 70000, giving a deadline of
            // t+70000.
            contextTime = currentTime + expiryDelay;
            scheduledTimes.add(contextTime);

            // Sort list in ascending order to get the latest one later.
            Collections.sort(scheduledTimes);

            // Resume last schedule.
            int lastScheduledTime = scheduledTimes.size() - 1;
            // Only one expiry message is kept, and it fires at the latest deadline, so a shorter
            // new deadline never cuts an existing longer one short.
            long delay = scheduledTimes.get(lastScheduledTime) - currentTime;
            handler.sendEmptyMessageDelayed(0, delay);
            return contextTime;
        }
    }

    /**
     * @param mode 0  :new MediaItems
     *             1  :pending and new MediaItems
     *             2  :pending MediaItems only
     *             3  :new MediaItems, using the last known location
     * @return true if a location update job was scheduled.
     */
    boolean updateItemLocations(int mode)
    {
        // True only when a location wait was set up. The handler then skips its own
        // scheduleExpiry(0), because the 60-second deadline already covers the wait.
        boolean scheduled = false;
        PlaceNameProvider placeNameProvider = PlaceNameProvider.getInstance();
        List<MediaItem> items = new ArrayList<MediaItem>();
        if (mode == 0)
        {
            items.addAll(PlaceNameProvider.syncMediaItems());
        }
        else if (mode == 1)
        {
            // Pending items are moved out and the list is cleared, so each is processed once per
            // pass; mode 0 may put some back.
            items.addAll(pendingItems);
            items.addAll(PlaceNameProvider.syncMediaItems());
            pendingItems.clear();
        }
        else if (mode == 2)
        {
            items.addAll(pendingItems);
            pendingItems.clear();
        }
        else if (mode == 3)
        {
            // Mode 3 finishes in this branch. Each item gets the last known fix's provider and
            // accuracy, takes its coordinates only if it had none, and is saved. Nothing is
            // scheduled, so the method returns false.
            items.addAll(PlaceNameProvider.syncMediaItems());
            if (!items.isEmpty())
            {
                new MediaLocation(context);
                Location location = MediaLocation.getBestLastLocation();
                boolean locationUpdate = false;
                for (MediaItem item : items)
                {
                    if (location != null)
                    {
                        try
                        {
                            item.lock();
                            item.locationProvider = getProviderType(location);
                            item.accuracy = location.getAccuracy();
                            if (item.latitude == 0 && item.longitude == 0)
                            {
                                item.latitude = location.getLatitude();
                                item.longitude = location.getLongitude();
                                item.setStateSafety(MediaItem.STATE_NOT_BUILDED);
                                locationUpdate = true;
                            }
                            item.save();
                        }
                        finally
                        {
                            item.unlock();
                        }
                    }
                }
                if (locationUpdate)
                {
                    PlaceNameProvider.notifyServer();
                }
            }
            return scheduled;
        }

        if (items.isEmpty())
        {
            return scheduled;
        }

        // Update provider and accuracy of items that already have a location.
        MediaLocation mediaLocation = new MediaLocation(context);
        Location gpsLocation = MediaLocation.getFreshProviderLocation(1);
        Location networkLocation = MediaLocation.getFreshProviderLocation(2);
        // Walks the items backward. For each item that already has coordinates, the provider is
        // set to network when either its coordinates equal the fresh network fix or its altitude
        // is 0, and to GPS otherwise. Accuracy comes from the matching fix when one exists.
        int index = items.size();
        for (index--; index >= 0; index--)
        {
            MediaItem item = items.get(index);
            try
            {
                item.lock();
                // Coordinates of exactly 0,0 mean "no location" throughout this code.
                if (item.latitude == 0 && item.longitude == 0)
                {
                    // No location yet.
                } else if (networkLocation != null &&
                        item.latitude == networkLocation.getLatitude() &&
                        item.longitude == networkLocation.getLongitude() ||
                        item.altitude == 0)
                {
                    item.locationProvider = MediaItem.LOCATION_NETWORK_PROVIDER;
                    if (networkLocation != null)
                    {
                        item.accuracy = networkLocation.getAccuracy();
                    }
                    item.save();
                } else
                {
                    item.locationProvider = MediaItem.LOCATION_GPS_PROVIDER;
                    if (gpsLocation != null)
                    {
                        item.accuracy = gpsLocation.getAccuracy();
                    }
                    item.save();
                }
            }
            finally
            {
                item.unlock();
            }
        }
        // In mode 0, items still without coordinates are parked in pendingItems, and a retry
        // notify is posted for 5 seconds later. It uses mode 1 if it replaces an already queued
        // notify, so new items are collected too, and mode 2 otherwise, for the parked items only.
        if (mode == 0)
        {
            // Items without a location are retried later.
            index = items.size();
            // Iterating backward keeps the indices of unvisited items valid while items are
            // removed.
            for (index--; index >= 0; index--)
            {
                MediaItem item = items.get(index);
                if (item.latitude == 0 && item.longitude == 0)
                {
                    // No good location, pending this item.
                    MediaReceiver.pendingItems.add(item);
                    items.remove(index);
                }
            }

            synchronized (handler)
            {
                Message msg = Message.obtain();
                msg.what = ReceiverHandler.EVENT_HANDLE_MEDIA_NOTIFY;
                if (handler.hasMessages(ReceiverHandler.EVENT_HANDLE_MEDIA_NOTIFY))
                {
                    msg.arg1 = 1;
                    handler.removeMessages(ReceiverHandler.EVENT_HANDLE_MEDIA_NOTIFY);
                }
                else
                {
                    msg.arg1 = 2;
                }
                handler.sendMessageDelayed(msg, 5000);
            }
        }

        // Keep the receiver alive while waiting for a "fallback" location.
        long expiryDelay = 60000;
        // The returned deadline goes to the callback, which cancels it once a location outcome
        // arrives.
        Long scheduledTime = scheduleExpiry(expiryDelay);
        MediaItemLocationCallback callback =
                new MediaItemLocationCallback(
                        this,
                        items, scheduledTime, placeNameProvider);

        // Without an enabled provider, no callback is registered, so nothing cancels the deadline
        // and the expiry fires about 70 seconds later.
        if (MediaLocation.isAnyProviderEnabled())
        {
            // fallbackCallbacks is shared, so additions synchronize on the list itself.
            synchronized (MediaLocation.fallbackCallbacks)
            {
                MediaLocation.fallbackCallbacks.add(
                        mediaLocation.new LocationCallbackWrapper(callback));
            }
            mediaLocation.startListening();
        }
        scheduled = true;

        return scheduled;
    }

    /**
     * Maps the fix's provider string to the item's provider constants; any provider other than GPS
     * or network gives the unknown constant.
     */
    static int getProviderType(Location location)
    {
        String locationProvider = location.getProvider();
        if (locationProvider.compareTo(LocationManager.GPS_PROVIDER) == 0)
        {
            return MediaItem.LOCATION_GPS_PROVIDER;
        }
        else if (locationProvider.compareTo(LocationManager.NETWORK_PROVIDER) == 0)
        {
            return MediaItem.LOCATION_NETWORK_PROVIDER;
        }
        return MediaItem.LOCATION_UNKNOWN_PROVIDER;
    }

}

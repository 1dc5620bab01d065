/*
 * Receives the outcome of a location wait that MediaReceiver.updateItemLocations starts for a
 * fixed list of media items. With no fix, it fills coordinates only for items that lack them,
 * using a stored location looked up by item id. With a fix, it writes the fix to the items that
 * need it and notifies the place-name server if any item changed. Every path ends by cancelling
 * the expiry deadline that was scheduled for this wait.
 */
package com.ellevan.media;

import android.location.Location;

import com.ellevan.model.MediaItem;

import java.util.List;

class MediaItemLocationCallback implements MediaLocation.LocationCallback
{
    final MediaReceiver receiver;
    final List<MediaItem> items;
    /**
     * The deadline returned by scheduleExpiry for this wait; cancelling it lets the receiver
     * expire sooner once no later deadline remains.
     */
    final Long expiryTime;
    final PlaceNameProvider placeNameProvider;

    MediaItemLocationCallback(MediaReceiver receiver, List<MediaItem> items, Long expiryTime,
            PlaceNameProvider placeNameProvider)
    {
        this.receiver = receiver;
        this.items = items;
        this.expiryTime = expiryTime;
        this.placeNameProvider = placeNameProvider;
    }

    @Override
    public final void onLocation(Location location, boolean cachedLocation)
    {
        if (!items.isEmpty() && location == null)
        {
            // No location came; fall back to the stored locations.
            MediaReceiver.cancelScheduledExpiry(expiryTime);
            for (MediaItem item : items)
            {
                try
                {
                    boolean save = false;
                    // Each item is locked while it is read and changed, and the finally block
                    // unlocks it even if saving throws.
                    item.lock();
                    // On this path, items that already have coordinates are left unchanged.
                    if (item.latitude == 0 && item.longitude == 0)
                    {
                        Location locationFromArc = PlaceNameProvider.getLocationById(item.getId());
                        if (locationFromArc != null)
                        {
                            item.latitude = locationFromArc.getLatitude();
                            item.longitude = locationFromArc.getLongitude();
                            item.setStateSafety(MediaItem.STATE_NOT_BUILDED);
                            save = true;
                        }
                    }
                    if (save)
                    {
                        item.save();
                    }
                }
                finally
                {
                    item.unlock();
                }
            }
        }
        else if (!items.isEmpty() && location != null)
        {
            // Got location from a "fallback" listener; attach it to the items
            // that need it.
            int locationProviderType = MediaReceiver.getProviderType(location);
            boolean save = false;
            for (MediaItem item : items)
            {
                try
                {
                    item.lock();
                    // An item already located by the same kind of provider as this fix is kept as
                    // it is; an item located by another provider is overwritten.
                    if ((item.latitude != 0 || item.longitude != 0) &&
                            item.locationProvider == locationProviderType)
                    {
                        continue;
                    }
                    // Images with no coordinates whose file has no EXIF date and time are skipped
                    // rather than given this fix.
                    if (item.latitude == 0 && item.longitude == 0 &&
                            item.type == MediaItem.MEDIA_TYPE_IMAGE &&
                            !placeNameProvider.hasExifDateTime(item.filePath.toString()))
                    {
                        continue;
                    }
                    item.locationProvider = locationProviderType;
                    item.accuracy = location.getAccuracy();
                    item.latitude = location.getLatitude();
                    item.longitude = location.getLongitude();
                    item.altitude = location.getAltitude();
                    item.setStateSafety(MediaItem.STATE_NOT_BUILDED);
                    item.save();
                }
                finally
                {
                    item.unlock();
                }
                // Reached only for items that were written: a continue inside the try block still
                // runs finally but skips this line.
                save = true;
            }
            // notifyServer runs at most once per callback, not once per item.
            if (save)
            {
                placeNameProvider.notifyServer();
            }
            MediaReceiver.cancelScheduledExpiry(expiryTime);
        } else
        {
            // 'items' is empty.
            MediaReceiver.cancelScheduledExpiry(expiryTime);
        }
    }
}

package com.ellevan.media;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The device location through LocationManager. The manager is kept in static state, so a plain
 * new MediaLocation(context) readies the static calls. A waiting callback is added to callbacks
 * or fallbackCallbacks as a wrapper of the instance that then listens; that instance answers its
 * own wrappers on the thread that started it, with (fix, false), or with (null, true) when no fix
 * comes in time.
 */
public class MediaLocation {
    /**
     * A fix younger than this counts as fresh.
     */
    static final long FRESH_AGE = 2 * 60 * 1000;
    /**
     * How long a listening instance waits for a fix. MediaReceiver gives up after 60 s.
     */
    static final long TIMEOUT = 50 * 1000;

    public static final List<LocationCallbackWrapper> callbacks = new ArrayList<LocationCallbackWrapper>();
    public static final List<LocationCallbackWrapper> fallbackCallbacks = new ArrayList<LocationCallbackWrapper>();

    static LocationManager locationManager;
    /**
     * The last fix a listener received; written under the callbacks lock.
     */
    static Location latestLocation;

    private Handler handler;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            deliver(null, true);
        }
    };

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location, false);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public interface LocationCallback {
        /**
         * @param cachedLocation true when location is not a fresh fix (null when none came)
         */
        void onLocation(Location location, boolean cachedLocation);
    }

    public class LocationCallbackWrapper {
        final LocationCallback callback;

        public LocationCallbackWrapper(LocationCallback callback) {
            this.callback = callback;
        }

        boolean belongsTo(MediaLocation mediaLocation) {
            return MediaLocation.this == mediaLocation;
        }
    }

    public MediaLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last-known fix of all providers; of two fixes less than FRESH_AGE apart, the more
     * accurate one.
     */
    public static Location getBestLastLocation() {
        Location best;
        synchronized (callbacks) {
            best = latestLocation;
        }
        for (String provider : locationManager.getAllProviders()) {
            best = better(best, locationManager.getLastKnownLocation(provider));
        }
        return best;
    }

    private static Location better(Location best, Location location) {
        if (best == null) {
            return location;
        }
        if (location == null) {
            return best;
        }
        long newer = location.getTime() - best.getTime();
        if (Math.abs(newer) < FRESH_AGE) {
            return location.getAccuracy() < best.getAccuracy() ? location : best;
        }
        return newer > 0 ? location : best;
    }

    private static Location fresh(Location location) {
        return location != null && System.currentTimeMillis() - location.getTime() < FRESH_AGE ? location : null;
    }

    public static Location getFreshLocation() {
        return fresh(getBestLastLocation());
    }

    /**
     * The fix a listener received last, while it is fresh.
     */
    public static Location getLatestLocation() {
        synchronized (callbacks) {
            return fresh(latestLocation);
        }
    }

    /**
     * @param provider 1 for GPS, 2 for the network provider
     */
    public static Location getFreshProviderLocation(int provider) {
        String name = provider == 1 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        return fresh(locationManager.getLastKnownLocation(name));
    }

    public static boolean isAvailable() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isAnyProviderEnabled() {
        return isAvailable();
    }

    /**
     * Listens on every enabled provider, on this thread's looper (or the main one), until the first
     * fix or the timeout.
     */
    public void startUpdates() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(looper);
        for (String provider : locationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, listener, looper);
            }
        }
        handler.postDelayed(timeout, TIMEOUT);
    }

    public void startListening() {
        startUpdates();
    }

    void deliver(Location location, boolean cachedLocation) {
        locationManager.removeUpdates(listener);
        handler.removeCallbacks(timeout);
        List<LocationCallbackWrapper> own = new ArrayList<LocationCallbackWrapper>();
        synchronized (callbacks) {
            if (location != null) {
                latestLocation = location;
            }
            take(callbacks, own);
        }
        synchronized (fallbackCallbacks) {
            take(fallbackCallbacks, own);
        }
        for (LocationCallbackWrapper wrapper : own) {
            wrapper.callback.onLocation(location, cachedLocation);
        }
    }

    private void take(List<LocationCallbackWrapper> from, List<LocationCallbackWrapper> to) {
        Iterator<LocationCallbackWrapper> it = from.iterator();
        while (it.hasNext()) {
            LocationCallbackWrapper wrapper = it.next();
            if (wrapper.belongsTo(this)) {
                to.add(wrapper);
                it.remove();
            }
        }
    }
}

package com.ellevan.model;

import android.location.Location;

/**
 * Loads media near loc with no cap on count (Integer.MAX_VALUE) and limit 200.
 */
final class MediaManager$3 extends Thread {
    final Location loc;
    final int maxCount;
    final int limit;
    final boolean refresh;

    MediaManager$3(String name, Location loc, boolean refresh) {
        super(name);

        this.loc = loc;
        maxCount = Integer.MAX_VALUE;
        limit = 200;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        MediaManager.loadMediaNear(loc, maxCount, limit, refresh);
    }
}

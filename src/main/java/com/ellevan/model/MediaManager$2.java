package com.ellevan.model;

/**
 * Thread that loads media with limit 200 and refresh on.
 */
final class MediaManager$2 extends Thread {
    final int limit;
    final boolean refresh;

    MediaManager$2(String name) {
        super(name);

        limit = 200;
        refresh = true;
    }

    @Override
    public final void run() {
        MediaManager.loadMedia(limit, refresh);
    }
}

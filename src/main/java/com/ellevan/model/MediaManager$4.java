package com.ellevan.model;

import java.util.Comparator;

// orders albums from the largest to the smallest
final class MediaManager$4 implements Comparator {
    MediaManager$4() {
        super();
    }

    @Override
    public final int compare(Object o, Object o1) {
        Album album = (Album) o;
        Album other = (Album) o1;
        // Equal sizes return 0, so a stable sort keeps the existing order of same-size albums.
        return album.size() > other.size() ? -1 : album.size() < other.size() ? 1 : 0;
    }
}

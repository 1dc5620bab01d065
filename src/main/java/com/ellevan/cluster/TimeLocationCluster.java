package com.ellevan.cluster;

import android.location.Location;

import com.ellevan.model.Album;
import com.ellevan.model.FastCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts a new album where the time gap to the previous card, or the distance to the previous card
 * with a location, is larger than the zoom level allows. Zoom 20000 is one day: a level stands for
 * level * 4320 ms of gap and level metres of distance (833 is an hour and 833 m, 600000 a month and
 * 600 km).
 */
public class TimeLocationCluster implements Cluster {
    static final long MILLIS_PER_LEVEL = 24 * 60 * 60 * 1000L / 20000;

    final long maxGap;
    final float maxDistance;

    public TimeLocationCluster(int zoomLevel) {
        maxGap = zoomLevel * MILLIS_PER_LEVEL;
        maxDistance = zoomLevel;
    }

    @Override
    public List<Album> cluster(List<FastCard> cards) {
        // newest first
        Collections.sort(cards);
        List<Album> albums = new ArrayList<Album>();
        Album album = null;
        FastCard previous = null;
        FastCard located = null;
        float[] distance = new float[1];
        for (FastCard card : cards) {
            boolean hasLocation = card.latitude != 0 || card.longitude != 0;
            boolean split = album == null || previous.timestamp - card.timestamp > maxGap;
            if (!split && hasLocation && located != null) {
                Location.distanceBetween(located.latitude, located.longitude, card.latitude, card.longitude, distance);
                split = distance[0] > maxDistance;
            }
            if (split) {
                album = new Album();
                albums.add(album);
                located = null;
            }
            album.add(card);
            previous = card;
            if (hasLocation) {
                located = card;
            }
        }
        return albums;
    }
}

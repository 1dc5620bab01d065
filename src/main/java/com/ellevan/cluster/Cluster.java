package com.ellevan.cluster;

import com.ellevan.model.Album;
import com.ellevan.model.FastCard;

import java.util.List;

/**
 * Groups cards into albums. MediaManager.cluster loads the cards and hands them in.
 */
public interface Cluster {

    List<Album> cluster(List<FastCard> cards);

    interface ClusterCallback {
        void onClustered(List<Album> albums);
    }
}

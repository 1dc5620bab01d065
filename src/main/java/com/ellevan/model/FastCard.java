/*
 * A small card record holding an id, coordinates, a timestamp and a position, ordered by timestamp
 * descending. For example, timestamp 200 sorts before 100, and equal timestamps compare as 0.
 */
package com.ellevan.model;

public class FastCard implements Comparable {

    public long id;
    public double latitude;
    public double longitude;
    public long timestamp;
    public long position;

    // newest first
    @Override
    public int compareTo(Object another) {
        long quantity = ((FastCard) another).timestamp;
        int result = 0;
        if (timestamp > quantity)
            result = -1;
        if (timestamp < quantity)
            result = 1;
        return result;
    }

}

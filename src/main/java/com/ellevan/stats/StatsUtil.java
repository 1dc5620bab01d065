package com.ellevan.stats;

/**
 * Numbers the analytics events of this process: 1, 2, 3...
 */
public class StatsUtil {
    private static long events;

    public static synchronized long getEventValue() {
        return ++events;
    }
}

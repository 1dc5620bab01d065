/*
 * Each call returns a new, distinct object for use as a monitor.
 */
package com.ellevan.util;

public final class SharedLocks {
    private SharedLocks() {
    }

    public static Object createLock() {
        return new Object();
    }
}

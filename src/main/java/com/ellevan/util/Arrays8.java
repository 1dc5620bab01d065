/*
 * Converts between long[] and Long[] element by element, and turns a List<Long> into a long[] by
 * way of a Long[].
 */
package com.ellevan.util;

import java.util.List;

public final class Arrays8 {
    private Arrays8() {
    }

    public static long[] unboxLongArray(Long[] values) {
        long[] result = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            // A null element throws NullPointerException when it is unboxed here.
            result[i] = values[i];
        }
        return result;
    }

    public static Long[] boxLongArray(long[] values) {
        Long[] result = new Long[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    public static long[] listToLongArray(List<Long> values) {
        return unboxLongArray(values.toArray(new Long[values.size()]));
    }
}

/*
 * Collects the name of each place in iteration order, and joins strings with a separator through
 * the platform TextUtils.
 */
package com.ellevan.util;

import android.text.TextUtils;

import com.ellevan.model.Place;

import java.util.ArrayList;
import java.util.List;

public final class TextUtils8 {
    private TextUtils8() {
    }

    /**
     * The places' names, in order.
     */
    public static List<String> toLocations(Iterable<? extends Place> places) {
        List<String> names = new ArrayList<String>();
        for (Place place : places) {
            names.add(place.name);
        }
        return names;
    }

    public static String join(String glue, List<String> parts) {
        return TextUtils.join(glue, parts);
    }
}

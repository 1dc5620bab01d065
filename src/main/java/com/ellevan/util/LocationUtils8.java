/*
 * Formats a distance in metres as a pluralised string through DateUtils8.quantity, cutting it to a
 * whole count of the chosen unit.
 */
package com.ellevan.util;

import android.content.res.Resources;

import com.ellevan.R;

public final class LocationUtils8 {
    private LocationUtils8() {
    }

    /**
     * Centimetres below 1 m, metres below 1 km, else kilometres.
     */
    public static String formatDistance(Resources res, float meters) {
        if (meters < 1) {
            return DateUtils8.quantity(res, R.plurals.num_cm_distence, (long) (meters * 100));
        } else if (meters < 1000) {
            return DateUtils8.quantity(res, R.plurals.num_m_distence, (long) meters);
        }
        // The casts truncate: 0.456 m gives 45 cm, and 1999 m gives 1 km.
        return DateUtils8.quantity(res, R.plurals.num_km_distence, (long) (meters / 1000));
    }
}

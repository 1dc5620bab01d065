/*
 * Formats an elapsed time as a pluralised resource string in the largest whole unit;
 * LocationUtils8 reuses the quantity helper for distances.
 */
package com.ellevan.util;

import android.content.res.Resources;

import com.ellevan.R;

import java.util.Date;

public final class DateUtils8 {
    private DateUtils8() {
    }

    /**
     * The time from then to now in its largest whole unit, e.g. "3 hours ago".
     */
    public static CharSequence relativeTime(Resources res, Date then, Date now) {
        // A then later than now clamps to 0 seconds instead of going negative, and the integer
        // division truncates, so 119 s gives 1 minute.
        long seconds = Math.max(0, (now.getTime() - then.getTime()) / 1000);
        long days = seconds / (24 * 60 * 60);
        if (seconds < 60) {
            return quantity(res, R.plurals.num_secs_ago, seconds);
        } else if (seconds < 60 * 60) {
            return quantity(res, R.plurals.num_mins_ago, seconds / 60);
        } else if (days < 1) {
            return quantity(res, R.plurals.num_hours_ago, seconds / (60 * 60));
        } else if (days < 7) {
            return quantity(res, R.plurals.num_days_ago, days);
        } else if (days < 30) {
            // Weeks and months use fixed 7 and 30 day units, so 29 days reads as 4 weeks and 364
            // days as 12 months.
            return quantity(res, R.plurals.num_weeks_ago, days / 7);
        } else if (days < 365) {
            return quantity(res, R.plurals.num_months_ago, days / 30);
        }
        return quantity(res, R.plurals.num_years_ago, days / 365);
    }

    public static CharSequence formatRelativeDate(Resources res, Date then, Date now) {
        return relativeTime(res, then, now);
    }

    static String quantity(Resources res, int id, long count) {
        // The count is passed twice: first to choose the plural form, then as the format argument.
        return res.getQuantityString(id, (int) count, (int) count);
    }
}

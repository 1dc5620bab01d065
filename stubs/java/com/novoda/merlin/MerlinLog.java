// Stand-in for novoda's MerlinLog (not served): logs connectivity changes when enabled.
package com.novoda.merlin;

import android.util.Log;

public class MerlinLog {
    /** logging enabled */
    public static boolean LOGGING;

    public static void d(String message) {
        if (LOGGING) {
            Log.d("Merlin", message);
        }
    }
}

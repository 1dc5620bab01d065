package com.ellevan.stats;

import android.content.Context;

import com.ellevan.util.Log8;

/**
 * Notes each long-lived object the app sets up.
 */
public class Logger {

    public static void register(Context context, Object object) {
        Log8.debug("registered", object.getClass().getName(), "in", context.getPackageName());
    }
}

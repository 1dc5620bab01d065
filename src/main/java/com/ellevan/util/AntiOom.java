/*
 * Binds PlaceNameService through the application context when the first tag is registered, and
 * unbinds it when the last tag is removed, so the binding lasts exactly as long as the tag set is
 * non-empty. Both methods lock the class, which keeps the set and the single bind and unbind pair
 * consistent across threads.
 */
package com.ellevan.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ellevan.service.PlaceNameService;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the process alive while any tag is registered, by binding PlaceNameService. A binding
 * does not stop the service that PlaceNameProvider starts.
 */
public final class AntiOom {
    /**
     * Duplicate tags count once: registering "a" twice and then unregistering it once unbinds,
     * because the second add returns false.
     */
    private static final Set<String> tags = new HashSet<String>();

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private AntiOom() {
    }

    public static synchronized void register(Context context, String tag) {
        if (tags.add(tag) && tags.size() == 1) {
            Context app = context.getApplicationContext();
            app.bindService(new Intent(app, PlaceNameService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public static synchronized void unregister(Context context, String tag) {
        if (tags.remove(tag) && tags.isEmpty()) {
            context.getApplicationContext().unbindService(connection);
        }
    }
}

// Stand-in for novoda's MerlinServiceBinder (not served): what binding MerlinService needs; the code binds and
// unbinds through these fields.
package com.novoda.merlin.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.novoda.merlin.registerable.connection.Connector;
import com.novoda.merlin.registerable.disconnection.Disconnector;

public class MerlinServiceBinder {
    public final Context context;
    public final Connector connector;
    public Connection connection;
    public final Disconnector disconnector;

    public MerlinServiceBinder(Context context, Connector connector, Disconnector disconnector, String hostname) {
        this.context = context;
        this.connector = connector;
        this.disconnector = disconnector;
    }

    /** Hands the listeners to the bound service. */
    public static class Connection implements ServiceConnection {
        private final Connector connector;
        private final Disconnector disconnector;

        public Connection(Connector connector, Disconnector disconnector) {
            this.connector = connector;
            this.disconnector = disconnector;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Under a test host the binder may be none (Robolectric hands null unless a service is set).
            if (binder instanceof MerlinService.LocalBinder) {
                ((MerlinService.LocalBinder) binder).getService().setListeners(connector, disconnector);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}

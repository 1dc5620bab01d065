// Stand-in for novoda's MerlinService (not served): while bound, watches ConnectivityManager's broadcasts and
// calls the connect or disconnect listeners when the connection state changes.
package com.novoda.merlin.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.novoda.merlin.MerlinLog;
import com.novoda.merlin.registerable.connection.Connector;
import com.novoda.merlin.registerable.disconnection.Disconnector;

public class MerlinService extends Service {
    private Connector connector;
    private Disconnector disconnector;
    private Boolean connected;

    public class LocalBinder extends Binder {
        MerlinService getService() {
            return MerlinService.this;
        }
    }

    @SuppressWarnings("deprecation")
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connected here means only that the active network reports isConnected, and no host
            // is pinged, while Merlin also checks that a hostname answers.
            NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            onConnectivityChanged(info != null && info.isConnected());
        }
    };

    @Override
    @SuppressWarnings("deprecation")
    public IBinder onBind(Intent intent) {
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unregisterReceiver(receiver);
        connected = null;
        return false;
    }

    synchronized void setListeners(Connector connector, Disconnector disconnector) {
        this.connector = connector;
        this.disconnector = disconnector;
    }

    synchronized void onConnectivityChanged(boolean isConnected) {
        if (connected != null && connected == isConnected) {
            return;
        }
        connected = isConnected;
        MerlinLog.d(isConnected ? "connected" : "disconnected");
        if (isConnected && connector != null) {
            connector.onConnect();
        } else if (!isConnected && disconnector != null) {
            disconnector.onDisconnect();
        }
    }
}

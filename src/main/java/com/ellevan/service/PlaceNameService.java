package com.ellevan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ellevan.media.PlaceNameProvider;

/**
 * Keeps the process running while PlaceNameProvider works (it starts and stops this service) or
 * while AntiOom binds it. Restarted by the system, it brings PlaceNameProvider back.
 */
public class PlaceNameService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PlaceNameProvider.getInstance(getApplicationContext());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

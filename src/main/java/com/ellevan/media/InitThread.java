/*
 * Thread started for the init event. It runs NotificationEvent.notifyEventIfNeeded with the
 * receiver's context, then schedules the receiver's expiry itself.
 */
package com.ellevan.media;

import android.content.Context;

import com.ellevan.app.NotificationEvent;

class InitThread extends Thread
{
    final MediaReceiver receiver;
    final Context context;

    InitThread(MediaReceiver receiver, String name, Context context)
    {
        super(name);
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run()
    {
        NotificationEvent.notifyEventIfNeeded(context);

        MediaReceiver.scheduleExpiry(0);
    }
}

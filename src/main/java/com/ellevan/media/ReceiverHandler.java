/*
 * Runs on the receiver's HandlerThread and carries out each queued event: expiry, startup, media
 * notify, place-name notify, directory broadcast and media deletion. After most events it calls
 * MediaReceiver.scheduleExpiry(0), which gives the receiver at least another 10 seconds. Three
 * events return early instead: the expiry event itself, the startup event (whose thread schedules
 * the expiry), and a media notify that set up a location wait.
 */
package com.ellevan.media;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellevan.util.AntiOom;

import java.util.ArrayList;
import java.util.List;

class ReceiverHandler extends Handler
{
    /**
     * The expiry code must stay 0, because MediaReceiver removes and posts it using the literal
     * what value 0.
     */
    static final int EVENT_EXPIRE = 0;
    static final int EVENT_ON_INIT = 1;
    static final int EVENT_HANDLE_MEDIA_NOTIFY = 2;
    static final int EVENT_NOTIFY_PLACENAME = 3;
    static final int EVENT_BROADCAST_ALL_MEDIA_DIRS = 4;
    static final int EVENT_DELETE_MEDIA = 5;

    final MediaReceiver receiver;

    ReceiverHandler(MediaReceiver receiver, Looper looper)
    {
        super(looper);
        this.receiver = receiver;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Called with the receiver's context on every message, before any branch uses the
        // no-argument getInstance.
        PlaceNameProvider.getInstance(receiver.context);
        switch (msg.what)
        {
            case EVENT_EXPIRE:
            {
                // Synchronizes on this handler, the same object MediaReceiver locks to guard
                // scheduledTimes.
                synchronized (this)
                {
                    MediaReceiver.scheduledTimes.clear();
                    AntiOom.unregister(receiver.context, "MediaReceiver");
                    return;
                }
            }

            case EVENT_ON_INIT:
            {
                // Startup work runs on its own thread so it does not block this looper.
                InitThread thread = new InitThread(receiver,
                                                   "MediaReceiver.onInit",
                                                   receiver.context);
                thread.start();
                return;
            }

            case EVENT_HANDLE_MEDIA_NOTIFY:
            {
                if (receiver.updateItemLocations(msg.arg1))
                {
                    return;
                }
                break;
            }

            case EVENT_NOTIFY_PLACENAME:
            {
                PlaceNameProvider placeNameProvider = PlaceNameProvider.getInstance();
                placeNameProvider.notifyServer();
                break;
            }

            case EVENT_BROADCAST_ALL_MEDIA_DIRS:
            {
                PlaceNameProvider placeNameProvider = PlaceNameProvider.getInstance();
                List<String> mediaDirs = placeNameProvider.getBucketNames();
                // An empty list sends no broadcast. The extra needs an ArrayList, so the cast
                // relies on getBucketNames returning one.
                if (!mediaDirs.isEmpty())
                {
                    Intent mediaDirsIntent = new Intent("com.ellevan.intent.action.MEDIA_DIRS");
                    mediaDirsIntent.putStringArrayListExtra("mediaDirs",
                                                            (ArrayList<String>) mediaDirs);
                    receiver.context.sendBroadcast(mediaDirsIntent);
                }
                break;
            }

            case EVENT_DELETE_MEDIA:
            {
                PlaceNameProvider placeNameProvider = PlaceNameProvider.getInstance();
                String filepath = (String) msg.obj;
                placeNameProvider.deleteMediaItem(placeNameProvider.getMediaItemIdByPath(filepath));
                break;
            }

            default:
                break;
        }

        // Each handled event pushes the expiry to at least 10 seconds from now.
        MediaReceiver.scheduleExpiry(0);
    }
}

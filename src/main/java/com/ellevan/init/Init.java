package com.ellevan.init;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.provider.MediaStore;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.model.Setting;
import com.drasavo.android.gallery8.app.CardImageLoader;
import com.ellevan.media.BundleTracer;
import com.ellevan.media.ImageLoader8;
import com.ellevan.model.Feedback;
import com.ellevan.model.Post;
import com.ellevan.network.OctoryActivity;
import com.ellevan.util.Encoder8;
import com.parse.Parse;
import com.parse.ParseObject;

import java.io.File;

/**
 * The app's start. Until the welcome is done, Init runs: it waits for the newest photo to get its
 * place (PlaceNameProvider clears waitingForItem then and refreshes the cards).
 */
public class Init extends Application {
    public static boolean isFromTourActivity;
    public static volatile boolean waitingForItem;
    public static File initFile;
    private static Context context;
    private static boolean started;

    /** Android runs this at the process's start, before whatever opens the app. */
    @Override
    public void onCreate() {
        super.onCreate();
        initialize(this);
    }

    /**
     * Sets up what the app shares: the database, Parse, the card image loader and the bundle trace to OctoryClient.
     */
    public static synchronized void initialize(Context c) {
        if (context == null) {
            context = c.getApplicationContext();
            ActiveAndroid.initialize(context);
            ParseObject.registerSubclass(Post.class);
            ParseObject.registerSubclass(Feedback.class);
            Parse.initialize(new Parse.Configuration.Builder(context).applicationId(Encoder8.setting("parse.appId"))
                    .clientKey(Encoder8.setting("parse.clientKey")).server(Encoder8.setting("parse.url")).build());
            CardImageLoader.getInstance(context);
            ImageLoader8.getInstance(context);
            BundleTracer.tracer.addTracer(new OctoryActivity());
            BundleTracer.enabled = true;
        } else if (context != c.getApplicationContext()) {
            // a new application in this process (Robolectric gives each test one): its own first run
            context = c.getApplicationContext();
            ActiveAndroid.initialize(context);
            started = false;
        }
    }

    /**
     * Once a process: on the first run picks the item to wait for, then sends INIT, on which
     * MediaReceiver starts PlaceNameProvider.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        if (!Setting.getBoolean("hasWelcomeProvision", false)) {
            initFile = newestPhoto();
            waitingForItem = initFile != null;
        }
        context.sendBroadcast(new Intent("com.ellevan.intent.action.INIT").setPackage(context.getPackageName()));
    }

    public static boolean isRunning() {
        return waitingForItem;
    }

    public static boolean isDeveloperMode(Context c) {
        return (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static File newestPhoto() {
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_data"}, null, null, "datetaken DESC, _id DESC");
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? new File(c.getString(0)) : null;
        } finally {
            c.close();
        }
    }
}

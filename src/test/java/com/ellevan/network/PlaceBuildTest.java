package com.ellevan.network;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.model.Setting;
import com.activeandroid.query.Select;
import com.drasavo.android.gallery8.app.GallerySettingsActivity;
import com.ellevan.app.ActivityHook;
import com.ellevan.app.ProgressNotification;
import com.ellevan.media.MediaReceiverTest;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.facebook.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import mediastore.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PlaceNameProvider's worker names the places of imported photos, with its notifications, trace and rate limit, and uploads the cards it builds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaceBuildTest extends StandIn {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private ShadowNotificationManager notifications;

    /** The process-wide state of earlier tests' apps (Robolectric runs them all in one process) goes. */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("media.dir", new File(folder.getRoot(), "media").getPath());
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
        for (String name : new String[] {"instance", "context", "serverThread", "handler"}) {
            set(PlaceNameProvider.class, name, null);
        }
        set(ProgressNotification.class, "instance", null);
        set(MediaManager.class, "sItems", null);
        set(NetworkState.class, "handler", null);
        Session.setActiveSession(null);
        while (ActivityHook.isInForeground()) ActivityHook.onPause(); // the app is in the background
        LocationManager locations = app.getSystemService(LocationManager.class); // no location source here
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // on Wi-Fi, where the default setting lets places be named
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        System.clearProperty("media.dir");
    }


    private static CardModel card(String name) {
        MediaItem item = new Select().from(MediaItem.class).where("file_path LIKE ?", "%" + name).executeSingle();
        return MediaManager.getItemCards(item).get(0);
    }

    private int icon(String name) {
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    @Test(timeout = 60000)
    public void theWorkerNamesEachPhotosPlaceShowingItsProgressThenTheMoment() throws Exception {
        MediaReceiverTest.photo(folder.getRoot(), "Camera", "a.jpg", "2014:05:03 10:00:00", "48/1,51/1,3024/100", "2/1,17/1,4020/100");  // at the Eiffel Tower
        MediaReceiverTest.photo(folder.getRoot(), "Camera", "b.jpg", "2014:05:02 10:00:00", "48/1,51/1,3168/100", "2/1,17/1,4020/100");  // 45 m away, a day before
        MediaReceiverTest.photo(folder.getRoot(), "Camera", "c.jpg", "2014:04:20 10:00:00", "25/1,2/1,2292/1000", "121/1,33/1,52344/1000"); // at Taipei 101
        Session session = new Session(app); // signed in to Facebook: the Graph places search
        session.openForRead(null);
        Session.setActiveSession(session);
        final int traced = bundles().size();
        Location here = new Location(LocationManager.NETWORK_PROVIDER); // the device is at a and b, so they come first
        here.setLatitude(48.8584);
        here.setLongitude(2.2945);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        PlaceNameProvider.getInstance(app);
        set(PlaceNameProvider.class, "searchPermits", 1); // one search now, the next after 3.3 s
        set(PlaceNameProvider.class, "lastSearchTime", System.currentTimeMillis());
        assertTrue(StandIn.await(15, new Callable<Boolean>() { // imported, waiting for the welcome
            public Boolean call() {
                return new Select().from(MediaItem.class).where("state = 0").execute().size() == 3;
            }
        }));
        Setting.set("hasWelcomeProvision", true); // the welcome screen is done

        // while it builds, the notification shows the share of items done, its icon nn_<pct>
        Notification progress = StandIn.await(20, new Callable<Notification>() {
            public Notification call() {
                Notification n = notifications.getNotification(0);
                return n != null && n.extras.getInt(Notification.EXTRA_PROGRESS) > 0 ? n : null;
            }
        });
        int pct = progress.extras.getInt(Notification.EXTRA_PROGRESS);
        assertTrue(pct == 33 || pct == 66);
        assertEquals(icon("nn_" + pct), progress.getSmallIcon().getResId());

        Notification moment = StandIn.await(20, new Callable<Notification>() {
            public Notification call() {
                return notifications.getNotification(0) == null ? notifications.getNotification(3) : null;
            }
        }); // and the progress notification is cancelled at 100%
        for (String near : new String[] {"a.jpg", "b.jpg"}) { // each built once, though both near and new
            List<String> places = card(near).getLocations();
            assertEquals("Eiffel Tower", places.get(0));
            assertEquals(places.size(), MediaManager.findCardToPlaces(card(near)).size()); // each place linked once
        }
        assertEquals(1, card("b.jpg").locationSource); // copied from a, the nearby card, with no search
        assertEquals("Taipei 101", card("c.jpg").getLocations().get(0));
        assertEquals("Share", moment.actions[0].title.toString());
        assertEquals("Post", moment.actions[1].title.toString());
        assertEquals("2014/05/03 Eiffel Tower", moment.extras.getString(Notification.EXTRA_TITLE));
        // the Graph answers were traced to the backend
        StandIn.await(15, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return bundles().toString().contains("Taipei 101");
            }
        });
        assertTrue(bundles().get(traced).contains("Eiffel Tower"));
    }

    @Test(timeout = 60000)
    public void startedFromAScreenTheWorkerCancelsItsProgressNotificationAt100() throws Exception {
        MediaReceiverTest.photo(folder.getRoot(), "Camera", "e.jpg", "2014:05:03 10:00:00", "48/1,51/1,3024/100", "2/1,17/1,4020/100");  // at the Eiffel Tower
        MediaReceiverTest.photo(folder.getRoot(), "Camera", "f.jpg", "2014:04:20 10:00:00", "25/1,2/1,2292/1000", "121/1,33/1,52344/1000"); // at Taipei 101
        Session session = new Session(app);
        session.openForRead(null);
        Session.setActiveSession(session);
        PlaceNameProvider.getInstance(Robolectric.buildActivity(Activity.class).setup().get()); // as the home page does; the app is in the background
        set(PlaceNameProvider.class, "searchPermits", 1); // one search now, the next after 3.3 s
        set(PlaceNameProvider.class, "lastSearchTime", System.currentTimeMillis());
        Setting.set("hasWelcomeProvision", true);
        assertTrue(StandIn.await(20, new Callable<Boolean>() {
            public Boolean call() {
                Notification n = notifications.getNotification(0);
                return n != null && n.extras.getInt(Notification.EXTRA_PROGRESS) == 50;
            }
        }));
        assertTrue(StandIn.await(20, new Callable<Boolean>() {
            public Boolean call() {
                return notifications.getNotification(0) == null;
            }
        }));
    }

    @Test(timeout = 90000)
    public void withSettingsOpenABuiltCardIsPushedOnceAndAnotherDevicesRevisionIsPulledIntoIt() throws Exception {
        Setting.set("hasWelcomeProvision", true);
        set(CBLiteClient.class, "instance", null); // an earlier test's client (process-wide) is not this app's
        PlaceNameProvider.getInstance(app); // on without signing in, then Settings signs in and stays open
        CBLiteClientTest.signIn(Robolectric.buildActivity(GallerySettingsActivity.class).setup().get());
        MediaReceiverTest.photo(folder.getRoot(), "Camera", "d.jpg", "2014:04:20 10:00:00", "25/1,2/1,2292/1000", "121/1,33/1,52344/1000"); // at Taipei 101
        PlaceNameProvider.syncMediaItems(); // as MEDIA_NOTIFY has it
        final CardModel card = StandIn.await(20, new Callable<CardModel>() {
            public CardModel call() { // built: its places named, then its address looked up
                return new Select().from(CardModel.class).where("address IS NOT NULL").executeSingle();
            }
        });
        assertTrue(StandIn.await(20, new Callable<Boolean>() {
            public Boolean call() { // the replication's online state settles a minute after its last change
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
                return CBLiteClient.peekInstance().online;
            }
        }));
        JSONObject doc = CBLiteClientTest.gatewayDoc("id", card.getId());
        assertTrue(doc.getString("_rev").startsWith("1-")); // pushed once
        assertEquals("Taipei 101", doc.getJSONObject("object").getJSONArray("places").getJSONObject(0).getString("name"));

        // the other device names the card: the next revision of the same document
        final String rev = "2-b";
        doc.put("_rev", rev).getJSONObject("object").put("title", "remote");
        CBLiteClientTest.sendToGateway(doc);
        assertTrue(StandIn.await(20, new Callable<Boolean>() {
            public Boolean call() {
                return "remote".equals(CardModel.load(CardModel.class, card.getId()).title);
            }
        }));
        // and nothing changes it again
        assertFalse(StandIn.await(5, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !rev.equals(CBLiteClientTest.gatewayDoc("id", card.getId()).getString("_rev"));
            }
        }));
    }

    private static List<String> bundles() throws Exception {
        File f = new File(StandIn.data, "bundles.jsonl");
        return f.exists() ? Files.readAllLines(f.toPath()) : new ArrayList<String>();
    }

    /** Seconds a search waits with an empty permit bucket. */
    private double waitForAPermit(Activity activity, long id) throws Exception {
        set(PlaceNameProvider.class, "serverThread", new Thread()); // no worker: it would outlive this test
        final PlaceNameProvider provider = PlaceNameProvider.getInstance(activity);
        final MediaItem item = new MediaItem(id, 1, new Date(), 25.03397, 121.56454, new File("/photos/" + id + ".jpg"));
        item.save();
        item.setStateLocked(1); // built: its search answers from the database
        set(PlaceNameProvider.class, "searchPermits", 0);
        set(PlaceNameProvider.class, "lastSearchTime", System.currentTimeMillis());
        final long start = System.currentTimeMillis();
        final Object[] result = new Object[2];
        new Thread() { // as the worker searches: its answer comes through the main thread
            public void run() {
                result[0] = provider.searchPlace(item, false);
                result[1] = System.currentTimeMillis();
            }
        }.start();
        StandIn.await(20, new Callable<Object>() {
            public Object call() {
                return result[1];
            }
        });
        assertEquals(PlaceNameProvider.PlaceNameSearch.OK, result[0]);
        return ((Long) result[1] - start) / 1000.0;
    }

    @Test(timeout = 60000)
    public void anEmptyBucketRefillsAPermitEvery10sSignedOutAndEvery3Point3sSignedIn() throws Exception {
        Session session = new Session(app);
        session.openForRead(null);
        Session.setActiveSession(session);
        double signedIn = waitForAPermit(Robolectric.buildActivity(Activity.class).setup().get(), 7);
        assertEquals(3.334, signedIn, 1);
        session.closeAndClearTokenInformation();
        double signedOut = waitForAPermit(Robolectric.buildActivity(Activity.class).setup().get(), 8);
        assertEquals(10, signedOut, 1);
    }
}

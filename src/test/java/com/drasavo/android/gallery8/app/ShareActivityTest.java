package com.drasavo.android.gallery8.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.content.ContentProvider;
import com.drasavo.android.gallery8.R;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaManager;
import com.ellevan.model.Post;
import com.ellevan.network.ParseUtil;
import com.ellevan.util.Encoder8;
import com.facebook.Session;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import mediastore.MediaStoreProvider;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * a and b are the photo files; data is the server's working copy, set only by startSignedOut
     * and read by published, graphFile and backendPhoto.
     */
    private File a, b, data;
    /**
     * Stays null unless startSignedOut ran.
     */
    private HttpServer server;

    @Before
    public void startDatabase() throws Exception {
        // Android creates the manifest's providers when the app starts; ActiveAndroid's sets up the database
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
        // Different colors give the two files different bytes and so different content hashes.
        a = photo("a.jpg", 0xFFFF0000);
        b = photo("b.jpg", 0xFF0000FF);
    }

    /** The device's two photos, imported as the app does (in the context of this test's app). */
    private long[] importPhotos() {
        // media.dir is set before the media provider is registered; tearDown clears it so it does
        // not carry into other tests.
        System.setProperty("media.dir", a.getParent());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A PlaceNameProvider instance is made with a throwaway Activity as its Context before
        // syncMediaItems is called.
        PlaceNameProvider.getInstance(Robolectric.buildActivity(Activity.class).get());
        PlaceNameProvider.syncMediaItems();
        List<CardModel> cards = MediaManager.getAutogenCards();
        // Only the first two cards are used, in the order getAutogenCards returns them; the tests
        // compare photos as sets, so that order does not matter.
        return new long[]{cards.get(0).getId(), cards.get(1).getId()};
    }

    /** The app started as its launcher does, signed out, with the stand-in server on a copy of its data. */
    private void startSignedOut() throws Exception {
        // Both sessions are cleared so that sending must ask to sign in, which signIn then
        // answers.
        if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
        ParseUser.logOut();
        // The server writes into data, so copying the stub files leaves the checked-in ones
        // unchanged; only top-level files are copied, and subfolders are skipped.
        data = folder.newFolder("server");
        for (File f : new File("stubs/server/data").listFiles()) {
            if (f.isFile()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        server = StandInServer.start(Integer.parseInt(Encoder8.setting("port")), data);
    }

    /** Opens the screen as the moment notification's action does, writes the text, picks a target and sends. */
    private ShareActivity send(Intent intent, String text, int target) {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ShareActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.title)).setText(text);
        // the avatar's target list: the default (Facebook, or the app itself for "post") first, then the other apps
        activity.findViewById(R.id.avatar).performClick();
        // The target list is shown as a popup, found as the application's latest popup window,
        // whose content view is the ListView.
        ListView targets = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        targets.performItemClick(null, target, target);
        activity.findViewById(R.id.send).performClick();
        return activity;
    }

    /** "Yes" in the "sign-in?" dialog that the send asks first. */
    private void signIn() throws Exception {
        // Waits until any dialog exists, since the sign-in prompt appears only after the send's
        // queued work runs.
        await(new Callable<Object>() {
            public Object call() {
                return ShadowDialog.getLatestDialog();
            }
        });
        // The button id belongs to the modal dialog library's own R class.
        ShadowDialog.getLatestDialog().findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button1).performClick();
    }

    /** Runs the main looper until the condition gives a value, at most 20 s. */
    private static <T> T await(Callable<T> condition) throws Exception {
        T result = null;
        // 400 tries of 50 ms make the 20 s. Each try sleeps so other threads can progress, idles
        // the main looper so posted results land, then asks the condition.
        for (int i = 0; i < 400 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            result = condition.call();
        }
        // A null after the last try fails the test with "timed out".
        assertNotNull("timed out", result);
        return result;
    }

    private static Notification success() throws Exception {
        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = await(new Callable<Notification>() {
            public Notification call() {
                return shadowOf(notifications).getNotification(5);
            }
        });
        // Cancelling id 5 after reading it makes the next success() wait for a new notification,
        // as the Facebook test sends twice.
        notifications.cancel(5);
        return n;
    }

    @Test
    public void sharesTwoPhotosToAnotherApp() throws Exception {
        long[] ids = importPhotos();
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.name = "Compose";
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "org.example.mail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*"), mail);

        final ShareActivity activity = send(new Intent("share").putExtra("media_ids", ids), "Our walk", 1);

        // The intent starts only after the photos are prepared, so it is awaited rather than read
        // at once.
        Intent sent = await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("org.example.mail", sent.getPackage());
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // The streams are Uri.fromFile of the original files, in either order.
        assertTrue(streams.containsAll(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Our walk"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void postsTwoPhotosToTheAppAfterSignIn() throws Exception {
        long[] ids = importPhotos();
        startSignedOut();
        // nanoTime makes the caption unique, so no post already in the copied server data can
        // match it.
        final String caption = "Our walk " + System.nanoTime();

        send(new Intent("post").putExtra("media_ids", ids), caption, 0);
        signIn();

        // success() waits for the notification before any backend query is made.
        assertEquals("Published", success().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // the main post and a sub-post a photo, each photo stored on the backend
        CardModel post = await(new Callable<CardModel>() {
            public CardModel call() {
                // Looks for a main post with this caption and exactly two entries in posts;
                // returning null keeps await polling.
                for (CardModel post : ParseUtil.getMainPosts()) {
                    List<Object> subPosts = post.post.getList("posts");
                    if (caption.equals(post.post.getString("message")) && subPosts != null && subPosts.size() == 2) return post;
                }
                return null;
            }
        });
        assertEquals(ParseUser.getCurrentUser().getObjectId(), post.post.getParseUser("user").getObjectId());
        Set<String> stored = new HashSet<String>();
        // Each sub-post's image path is reduced to its file name and hashed from photos/o in the
        // server data.
        for (CardModel subPost : ParseUtil.getSubPosts(post.post)) stored.add(backendPhoto(subPost.post.getString("image")));
        assertEquals(new HashSet<String>(Arrays.asList(content(a), content(b))), stored);
        // The main post's own image must be one of the two photos.
        assertTrue(stored.contains(backendPhoto(post.post.getString("image"))));
    }

    @Test
    public void publishesOnePhotoToFacebookAndSeveralAsAnAlbum() throws Exception {
        long[] ids = importPhotos();
        startSignedOut();

        // One id, put as a single long rather than a long[], takes the one-photo route.
        send(new Intent("share").putExtra("media_ids", ids[0]), "Our walk", 0);
        // Only the first send asks to sign in; the second send in this test does not call signIn.
        signIn();
        assertEquals("Published", success().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        JSONObject photo = published("photos").get(0);
        assertEquals("100001", photo.getString("target")); // "me"
        assertEquals("Our walk", photo.getString("message"));
        // graphFile hashes the file named by source, so this checks that the upload is one of the
        // two photos.
        assertTrue(Arrays.asList(content(a), content(b)).contains(graphFile(photo)));

        send(new Intent("share").putExtra("media_ids", ids), "Two photos", 0);
        success();
        JSONObject album = published("albums").get(0);
        assertEquals("100001", album.getString("target"));
        assertEquals("Two photos", album.getString("message"));
        // The album name must start with four digits, a slash, two digits, a slash and two digits,
        // then anything.
        assertTrue(album.getString("name"), album.getString("name").matches("\\d{4}/\\d\\d/\\d\\d.*"));
        Set<String> inAlbum = new HashSet<String>();
        for (JSONObject p : published("photos")) {
            // Photos whose target is the album's id are its contents; the earlier single photo
            // targets 100001 and is left out.
            if (p.getString("target").equals(album.getString("id"))) inAlbum.add(graphFile(p));
        }
        assertEquals(new HashSet<String>(Arrays.asList(content(a), content(b))), inAlbum);
    }

    /** A post notification opens the screen in a new process (a sandbox of its own), where no other screen ran first. */
    @Test
    @Config(instrumentedPackages = "com.ellevan.init")
    public void opensAPostInANewProcess() throws Exception {
        Post post = ParseObject.create(Post.class);
        post.put("message", "From a notification");
        post.put("photoDate", new Date());
        post.save();
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, new Intent("post").putExtra("post_id", post.getObjectId())
                .setClass(RuntimeEnvironment.getApplication(), ShareActivity.class)).setup().get();
        // Not finishing means the screen found what it needs without any earlier screen having set
        // it up.
        assertFalse(activity.isFinishing());
    }

    /** What the Graph stand-in stored as published, of one type. */
    private List<JSONObject> published(String type) throws Exception {
        List<JSONObject> objects = new ArrayList<JSONObject>();
        // Each file under graph/objects holds one JSON object, kept here when its type field
        // matches.
        for (File f : new File(data, "graph/objects").listFiles()) {
            JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            if (type.equals(o.getString("type"))) objects.add(o);
        }
        return objects;
    }

    private String graphFile(JSONObject photo) throws Exception {
        // source names a file under graph/files in the server data.
        return content(new File(data, "graph/files/" + photo.getString("source")));
    }

    private String backendPhoto(String path) throws Exception {
        // Only the part after the last slash is kept, so a path ending in /x.jpg maps to
        // photos/o/x.jpg.
        return content(new File(data, "photos/o/" + path.substring(path.lastIndexOf('/') + 1)));
    }

    private static String content(File file) throws Exception {
        // The hex of Arrays.hashCode over the bytes, so files with equal bytes give equal strings.
        return Integer.toHexString(Arrays.hashCode(Files.readAllBytes(file.toPath())));
    }

    @After
    public void tearDown() {
        System.clearProperty("media.dir");
        // Null when the test never called startSignedOut.
        if (server != null) server.stop(0);
    }

    private File photo(String name, int color) throws Exception {
        // Both photos share one media folder, whose path importPhotos passes as media.dir.
        File dir = new File(folder.getRoot(), "media");
        dir.mkdirs();
        File file = new File(dir, name);
        // An 8x8 bitmap filled with one ARGB color, saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}

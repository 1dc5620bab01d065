/*
 * Drives MediaReceiver through broadcasts against a per-test media folder and reads the results
 * back from the database. setUp points the media.dir property at that folder and creates the
 * database and media store providers. photo() drops JPEGs with chosen EXIF dates and positions
 * into it. send() broadcasts an action, then runs the main looper and the receiver's handler
 * looper until the work settles. The tests then check the imported MediaItem and CardModel rows,
 * or the reply intent among the app's recorded broadcasts.
 */
package com.ellevan.media;

import android.app.Application;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Looper;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import mediastore.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos put into the device's media folder, imported and handled through MediaReceiver's broadcasts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaReceiverTest {
    /**
     * A new temporary folder for each test, so photos and media folders never carry over from one
     * test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private File media;

    @Before
    public void setUp() {
        // photo() builds the same root/media/dir path, so the files it moves land where the
        // media.dir property points.
        media = new File(folder.getRoot(), "media");
        System.setProperty("media.dir", media.getPath());
        // Android creates the manifest's providers when the app starts; ActiveAndroid's sets up the database
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new app in the same process: the process-wide state follows it.
        PlaceNameProvider.getInstance(app);
        // Assigned after getInstance, so the static context is this test's app whatever
        // getInstance does with an instance made for an earlier test.
        PlaceNameProvider.context = app;
        MediaReceiver.handler = null;
    }

    @After
    public void tearDown() {
        // The property is process-wide, so it is cleared to keep a later test from pointing at
        // this test's removed folder.
        System.clearProperty("media.dir");
    }

    /**
     * Puts a JPEG into root's media folder under dir, taken at `taken` (EXIF date) when given, with an EXIF GPS position
     * when lat is given: written beside the media folder and moved in whole, as a camera does, since the store reads a
     * file's EXIF when it first sees it.
     */
    public static File photo(File root, String dir, String name, String taken, String lat, String lng) throws Exception {
        File f = new File(root, name);
        // A blank 8x8 JPEG; its pixels do not matter, only the EXIF tags added to it next.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
        ExifInterface exif = new ExifInterface(f.getPath());
        if (taken != null) {
            // EXIF dates use colons in the date part, as in 2014:05:01 10:00:00.
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, taken);
        }
        if (lat != null) {
            // GPS values are degree, minute and second rationals: 25/1,3/1,0/1 is 25 degrees 3
            // minutes, which the import test expects as 25.05.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, lat);
            // The refs are fixed to N and E, so every located photo written here has a positive
            // latitude and longitude.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, lng);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        }
        // The tags reach the file only when saveAttributes rewrites it.
        exif.saveAttributes();
        File put = new File(root, "media/" + dir + "/" + name);
        put.getParentFile().mkdirs();
        // The assert fails the test at once if the finished file cannot be moved into the media
        // folder.
        assertTrue(f.renameTo(put));
        return put;
    }

    private void send(Intent intent) {
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        // Idling the main looper delivers the broadcast; MediaReceiver.handler must exist once it
        // is delivered, since the next step reads its looper.
        shadowOf(Looper.getMainLooper()).idle();
        // a notify within 5 s of the last one waits 5 s
        shadowOf(MediaReceiver.handler.getLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void mediaNotifyImportsThePhotosWithTheirExifDateAndLocation() throws Exception {
        // a.jpg is dated 2014-05-01 at 25.05, 121.5, and b.jpg a day later has no position, so
        // date order puts a.jpg first.
        photo(folder.getRoot(), "Camera", "a.jpg", "2014:05:01 10:00:00", "25/1,3/1,0/1", "121/1,30/1,0/1");
        photo(folder.getRoot(), "Camera", "b.jpg", "2014:05:02 09:00:00", null, null);

        send(new Intent("com.ellevan.intent.action.MEDIA_NOTIFY"));

        // Sorted by date, so index 0 is a.jpg and index 1 is b.jpg whatever order the import
        // stored them in.
        List<MediaItem> items = new Select().from(MediaItem.class).orderBy("date ASC").execute();
        assertEquals(2, items.size());
        MediaItem located = items.get(0);
        assertEquals(1, located.type);
        assertEquals("a.jpg", located.filePath.getName());
        // 121/1,30/1,0/1 gives 121 + 30/60 = 121.5; the tolerance covers rounding in the rational
        // conversion.
        assertEquals(25.05, located.latitude, 1e-4);
        assertEquals(121.5, located.longitude, 1e-4);
        // The EXIF time has no zone, so it is compared with the same wall-clock time parsed in the
        // default zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2014-05-01 10:00"), located.date);
        // A photo without GPS tags is stored with latitude 0.
        assertEquals(0.0, items.get(1).latitude, 0);
        // each item gets its autogen card
        assertEquals(2, MediaManager.getAutogenCards().size());
    }

    @Test
    public void getMediaDirsListsTheFoldersAndDeleteMediaRemovesTheItem() throws Exception {
        File camera = photo(folder.getRoot(), "Camera", "a.jpg", "2014:05:01 10:00:00", null, null);
        File trip = photo(folder.getRoot(), "Trip", "b.jpg", "2014:05:02 10:00:00", null, null);
        // Imports the folder directly, without a broadcast, so the broadcasts below only ask for
        // the folders and delete.
        PlaceNameProvider.syncMediaItems();
        // Clears the recorded broadcasts, so the list read after the next send holds only this
        // test's traffic.
        shadowOf(app).clearBroadcastIntents();

        send(new Intent("com.ellevan.intent.action.GET_MEDIA_DIRS"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The reply is taken as the last recorded broadcast, since the GET_MEDIA_DIRS request
        // itself is recorded before it.
        Intent reply = sent.get(sent.size() - 1);
        assertEquals("com.ellevan.intent.action.MEDIA_DIRS", reply.getAction());
        // Copied and sorted because the reply's folder order is not fixed; sorted, Camera comes
        // before Trip.
        List<String> dirs = new ArrayList<String>(reply.getStringArrayListExtra("mediaDirs"));
        java.util.Collections.sort(dirs);
        assertEquals(Arrays.asList(camera.getParent(), trip.getParent()), dirs);

        // The item is named by its file path; its card goes with it, leaving only Trip's item and
        // card.
        send(new Intent("com.ellevan.intent.action.DELETE_MEDIA").putExtra("mediaFile", camera.getPath()));
        List<MediaItem> items = new Select().from(MediaItem.class).execute();
        assertEquals(1, items.size());
        assertEquals(trip, items.get(0).filePath);
        List<CardModel> cards = new Select().from(CardModel.class).execute();
        assertEquals(1, cards.size());
        // Compared by id because the card's mediaItem and the selected item are separate objects.
        assertTrue(cards.get(0).mediaItem.getId().equals(items.get(0).getId()));
    }
}

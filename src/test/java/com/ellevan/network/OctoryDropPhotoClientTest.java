/*
 * Follows one photo from the device's media through a drop, a nearby listing, a guarded download
 * and a take-back. The test imports a geotagged JPEG from a temporary folder, names its place,
 * opens a Facebook session and simulates a GPS fix at the same spot, then taps the drop wheel on
 * the detail screen. Afterwards it calls the backend directly through DropPhotoService as a second
 * user, and Answer turns Retrofit's asynchronous replies into plain values. A second tap on the
 * same wheel undoes the drop both in the local database and on the backend.
 */
package com.ellevan.network;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.EditMediaActivity;
import com.ellevan.media.MediaReceiverTest;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.CardModel;
import com.ellevan.model.DroppedCard;
import com.ellevan.model.MediaManager;
import com.facebook.Session;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import mediastore.MediaStoreProvider;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo dropped from its detail screen through the backend's drop_photo API, picked near its place, and taken back. */
@RunWith(RobolectricTestRunner.class)
public class OctoryDropPhotoClientTest extends StandIn {
    /**
     * Holds the photo and the media directory, and is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A callback whose answer the test waits for on the main thread, where Retrofit delivers it. */
    static class Answer<T> implements Callback<T> {
        /**
         * Set by success.
         */
        T value;
        /**
         * Set by failure; get() and the refused-download check read it.
         */
        RetrofitError error;

        public void success(T t, Response response) {
            value = t;
        }

        public void failure(RetrofitError e) {
            error = e;
        }

        /**
         * Waits up to 10 seconds for either callback, fails with the error's text if failure came,
         * and otherwise returns the value, which is null if neither callback arrived in time.
         */
        T get() throws Exception {
            StandIn.await(10, new Callable<Boolean>() {
                public Boolean call() {
                    return value != null || error != null;
                }
            });
            assertNull(String.valueOf(error), error);
            return value;
        }
    }

    @After
    public void tearDown() {
        // Without this, later tests would still see media.dir pointing into a temporary folder
        // that has already been deleted.
        System.clearProperty("media.dir");
    }

    @Test
    public void aPhotoDroppedFromItsDetailScreenIsPickedNearItsPlaceUntilItIsTakenBack() throws Exception {
        // a photo of mine taken by the Eiffel Tower, named "Champ de Mars" (no other test looks that name up on
        // Wikipedia); signed in, I am there too
        Application app = RuntimeEnvironment.getApplication();
        // Registers ActiveAndroid's provider and the media store provider under their authorities
        // so that model and media queries resolve under Robolectric.
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The EXIF rationals give 48 + 51/60 + 30.24/3600 = 48.8584 and 2 + 17/60 + 40.20/3600 =
        // 2.2945, the same spot as the fix below.
        File photo = MediaReceiverTest.photo(folder.getRoot(), "Camera", "a.jpg", null, "48/1,51/1,3024/100", "2/1,17/1,4020/100");
        System.setProperty("media.dir", new File(folder.getRoot(), "media").getPath());
        PlaceNameProvider.getInstance(Robolectric.buildActivity(Activity.class).get());
        PlaceNameProvider.syncMediaItems();
        CardModel card = MediaManager.getAutogenCards().get(0);
        card.addPlaceToMedia("Champ de Mars");
        Session session = new Session(app);
        session.openForRead(null);
        // An opened, active Facebook session counts as signed in for the drop.
        Session.setActiveSession(session);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8584);
        here.setLongitude(2.2945);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        EditMediaActivity detail = Robolectric.buildActivity(EditMediaActivity.class,
                new Intent().putExtra("media_id", card.getId())).setup().get();
        // Runs pending main-thread work so the pager has its first page before the wheel is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        View wheel = ((ViewPager) detail.findViewById(R.id.edit_media_pager)).getChildAt(0).findViewById(R.id.drop_pw);
        wheel.performClick();
        // Polls until the drop is stored locally and returns that row.
        DroppedCard drop = StandIn.await(10, new Callable<DroppedCard>() {
            public DroppedCard call() {
                return new Select().from(DroppedCard.class).executeSingle();
            }
        });
        assertEquals(card.getId(), drop.cardId);
        assertTrue(drop.expireTime.after(new Date()));
        assertTrue(Model.reload(CardModel.class, card.getId()).dropped);

        // another user 70 m away finds it
        OctoryDropPhotoClient.DropPhotoService service = OctoryDropPhotoClient.getService();
        Answer<List<OctoryDropPhotoClient.PickablePhoto>> near = new Answer<List<OctoryDropPhotoClient.PickablePhoto>>();
        // 0.0006° of latitude is about 67 m and 0.0005° of longitude about 37 m here, so the
        // caller is close to the dropped photo.
        service.listPickablePhotos(48.859, 2.295, 20f, "ada-token", near);
        OctoryDropPhotoClient.PickablePhoto pickable = near.get().get(0);
        assertEquals(drop.remoteId, pickable.id);
        assertEquals("Champ de Mars", pickable.place_name);
        assertEquals(card.latitude, pickable.photo_lat, 1e-6);
        // The listed date is the card's time in epoch milliseconds.
        assertEquals(card.date.getTime(), pickable.date.longValue());

        // the original is served only to a registered pick
        Answer<Response> refused = new Answer<Response>();
        // A token that no registration issued is refused, so this waits on refused.error rather
        // than calling get(), which would fail on the error.
        service.getOriginal(pickable.filename, "unregistered", refused);
        StandIn.await(10, new Callable<Boolean>() {
            public Boolean call() {
                return refused.error != null;
            }
        });
        assertEquals(403, refused.error.getResponse().getStatus());
        Answer<OctoryDropPhotoClient.RegResponse> reg = new Answer<OctoryDropPhotoClient.RegResponse>();
        // regDownload issues the token that getOriginal accepts below.
        service.regDownload(pickable.filename, "ada-token", reg);
        Answer<Response> picked = new Answer<Response>();
        service.getOriginal(pickable.filename, reg.get().token, picked);
        // The downloaded bytes must match the imported file exactly.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), picked.get().getBody().in().readAllBytes());

        // taken back: gone from the backend and no longer dropped
        wheel.performClick();
        // await hands back the callable's last value, so it can be asserted directly.
        assertTrue(StandIn.await(10, new Callable<Boolean>() {
            public Boolean call() {
                return new Select().from(DroppedCard.class).executeSingle() == null;
            }
        }));
        assertFalse(Model.reload(CardModel.class, card.getId()).dropped);
        Answer<List<OctoryDropPhotoClient.PickablePhoto>> gone = new Answer<List<OctoryDropPhotoClient.PickablePhoto>>();
        service.listPickablePhotos(48.859, 2.295, 20f, "ada-token", gone);
        assertTrue(gone.get().isEmpty());
    }
}

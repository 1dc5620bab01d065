/*
 * Drives the gallery's card screens under Robolectric on photos written into a temporary folder
 * that setUp publishes as the media directory through the "media.dir" system property. Each test
 * writes JPEGs with photo, lets PlaceNameProvider.syncMediaItems import them, then builds
 * activities and waits for their card lists with showing. showing polls the main looper because
 * the lists' loaders finish on another thread. The other helpers find visible fragments at any
 * depth, pick from a card's header menu, swipe rows and count the device's image rows, so each
 * test can follow the started Intents from one screen into the next.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.activeandroid.model.Setting;
import com.activeandroid.query.Select;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.CardlistMapActivity;
import com.drasavo.android.gallery8.app.EditMediaActivity;
import com.drasavo.android.gallery8.app.EventItemPage;
import com.drasavo.android.gallery8.app.HomeActivity;
import com.drasavo.android.gallery8.app.ItemMapPage;
import com.drasavo.android.gallery8.app.PhotoView;
import com.drasavo.android.gallery8.app.ShareActivity;
import com.drasavo.android.gallery8.app.TmpPolaroidCardActivity;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.Album;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaEvent;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.model.Post;
import com.parse.ParseObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;
import it.gmariotti.cardslib.library.view.CardView;
import mediastore.MediaStoreProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card screens, on cards made by the app's own import of the device's photos. */
@RunWith(RobolectricTestRunner.class)
public class CardListTest {
    /**
     * Each test gets a fresh folder, deleted after it; both the scratch JPEGs and the media
     * directory live under it, so no photo carries over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private File media;

    @Before
    public void setUp() {
        media = new File(folder.getRoot(), "media");
        // Set as a system property so code outside the test can find the media folder; tearDown
        // clears it again.
        System.setProperty("media.dir", media.getPath());
        // Android creates the manifest's providers when the app starts; ActiveAndroid's sets up the database
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
        // "media" is the authority of MediaStore URIs, so deviceRows' query on
        // EXTERNAL_CONTENT_URI reaches this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
        // each test has its own app: an activity of it hands the importer its context
        PlaceNameProvider.getInstance(Robolectric.buildActivity(FragmentActivity.class).get());
    }

    @After
    public void tearDown() {
        System.clearProperty("media.dir");
    }

    /** A photo put into the device's camera folder, taken (file time) `ago` ms back; located ones carry EXIF GPS. */
    private File photo(String name, long ago, boolean located) throws Exception {
        // The JPEG is first written outside the media folder and moved in only when it is
        // complete, as the comment below says.
        File f = new File(folder.getRoot(), name);
        // A small blank RGB image is enough for ImageIO to produce a valid JPEG.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
        if (located) {
            // The GPS tags use EXIF's rational "degrees,minutes,seconds" form plus hemisphere
            // refs; saveAttributes rewrites the file in place before the move.
            ExifInterface exif = new ExifInterface(f.getPath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "25/1,3/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "121/1,30/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.saveAttributes();
        }
        // A negative `ago` dates the file in the future: recordEvent passes -50 and -100, so a.jpg
        // and b.jpg are 50 and 100 ms after now, inside the recording window.
        f.setLastModified(System.currentTimeMillis() - ago);
        // the device's media scanner sees only the finished file
        File put = new File(media, "Camera/" + name);
        put.getParentFile().mkdirs();
        // renameTo moves the file within the same temporary root; the assert fails the test at
        // once instead of leaving a missing photo to show up later as a wrong count.
        assertTrue(f.renameTo(put));
        return put;
    }

    /**
     * One hour is 3,600,000 ms; the long literal keeps products such as 72 * HOUR in long
     * arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    /** Records an event over two new photos with the Events tab's record and stop. */
    private MediaEvent recordEvent() throws Exception {
        // Recording starts before either photo exists, so both file times fall after the start.
        EventDrawerFragment.toggleRecording(true, "Trip");
        photo("a.jpg", -50, true);
        photo("b.jpg", -100, true);
        // The import runs while recording is still on, before stop is pressed.
        PlaceNameProvider.syncMediaItems();
        Thread.sleep(150); // stop comes after the photos' times
        EventDrawerFragment.toggleRecording(false, null);
        // Both photos carry GPS, which the map assertions of the card menu test depend on.
        return MediaManager.getCurrentEvent();
    }

    /** Lets the list's loader finish on its thread and the list show `count` cards. */
    private static CardListView showing(ListPolaroidCardFragment list, int count) throws Exception {
        // At most 500 rounds of 30 ms, about 15 s; each round idles the main looper to deliver
        // loader results, and the loop ends early once the list exists and shows `count` cards.
        for (int i = 0; i < 500 && (list.cardList == null || cards(list.cardList) != count); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Asserted after the loop so a timeout fails with the expected and actual counts.
        assertEquals(count, cards(list.cardList));
        return list.cardList;
    }

    private static int cards(CardListView list) {
        // A list with headers wraps its adapter so the count includes header rows; one header plus
        // two cards gives 3 - 1 = 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The card at a position below the list's header, if any. */
    private static Card card(CardListView list, int position) {
        // Positions start after the header rows: with one header, position 0 is list item 1.
        return (Card) list.getItemAtPosition(list.getHeaderViewsCount() + position);
    }

    /** The shown fragment of that class, at any depth. */
    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        // A null fragment list is treated as empty, and null entries in it are skipped.
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            if (f == null) {
                continue;
            }
            // Only a fragment with a view and a true user-visible hint matches, so off-screen
            // pager pages of the same class are passed over.
            if (type.isInstance(f) && f.getView() != null && f.getUserVisibleHint()) {
                return type.cast(f);
            }
            // Search is depth-first in manager order; a fragment with no host is not attached, so
            // its child manager is not read.
            T inner = f.getHost() == null ? null : find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static <T> T find(FragmentActivity activity, Class<T> type) {
        // Idling first commits pending fragment transactions, so fragments just added are in the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    /** Opens a card's header menu and picks an item; returns the menu. */
    private static Menu pick(CardListView list, int position, int item) {
        // Child views are indexed from the first visible row, so the first visible position is
        // subtracted from the adapter position, header rows included.
        CardView card = CardArrayAdapter.find(list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition()));
        ((ViewGroup) card.getChildAt(0)).getChildAt(2).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item, as a tap on it would; idling then runs
        // anything it posted.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is returned so callers can check an item's visibility after the pick.
        return popup.getMenu();
    }

    private static long[] ids(List<CardModel> cards) {
        // Ids keep the cards' order, so they compare with long-array extras element by element.
        long[] ids = new long[cards.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = cards.get(i).getId();
        }
        return ids;
    }

    private int deviceRows() {
        // Only _id is projected; just the row count is needed, and the cursor is closed before
        // returning.
        Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, null, null, null);
        int n = rows.getCount();
        rows.close();
        return n;
    }

    private static void swipe(CardListView list, int position) {
        // `position` is a raw list position, header rows included, unlike card and pick.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The touch runs along the row's vertical middle, starting 10 px from the left edge.
        float y = row.getTop() + row.getHeight() / 2f, x = 10;
        long t = SystemClock.uptimeMillis();
        // Down, a 100 px move, then up at 80% of the list's width within 20 ms: a fast horizontal
        // drag long enough to dismiss the row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + list.getWidth() * 0.8f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView undoBar(CardListView list) {
        // The undo bar is looked up among the list's siblings by its "Undo" text; null means no
        // bar is shown.
        ViewGroup parent = (ViewGroup) list.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof TextView && "Undo".contentEquals(((TextView) v).getText())) {
                return (TextView) v;
            }
        }
        return null;
    }

    private static ActivityController<EventItemPage> eventPage(MediaEvent event) {
        // setup takes the activity through create, start and resume, so its fragments are attached
        // when this returns.
        return Robolectric.buildActivity(EventItemPage.class,
                new Intent().putExtra("EventId", event.getId()).putExtra("EventName", event.name)).setup();
    }

    @Test
    public void swipedCardIsRestoredByUndoAndLeavesTheEventWhenThePageCloses() throws Exception {
        MediaEvent event = recordEvent();
        ActivityController<EventItemPage> controller = eventPage(event);
        ListEventItemFragment photos = find(controller.get(), ListEventItemFragment.class);
        CardListView list = showing(photos, 2);

        swipe(list, 0);
        // The adapter count is read directly, header rows included, and drops from 2 to 1.
        assertEquals(1, list.getAdapter().getCount());
        undoBar(list).performClick();
        assertEquals(2, list.getAdapter().getCount());
        // Undo leaves no swiped card pending, so nothing can be committed later.
        assertTrue(photos.swipedCards.isEmpty());

        swipe(list, 0);
        assertEquals(1, list.getAdapter().getCount());
        controller.pause(); // the page goes away: the swipe is committed
        // an event's card is its own copy: the photo stays on the device
        assertEquals(1, MediaManager.getEventCards(event).size());
        // Both photos remain in the device's image table.
        assertEquals(2, deviceRows());
    }

    @Test
    public void eventsTabRecordsThePhotosTakenUntilStopAndItsCardOpensThem() throws Exception {
        Setting.set("hasEventGuideProvisioned", true);
        // Taken an hour earlier and imported before recording, this photo must not join the event;
        // the linked count of 2 below checks it.
        photo("before.jpg", HOUR, false);
        PlaceNameProvider.syncMediaItems();
        // setup resumes the activity before any of its views are clicked.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("BDL_SELFRG", 3)).setup().get();
        rename(home, "Early"); // nothing recorded yet: no event takes the name
        assertEquals(null, MediaManager.getCurrentEvent());

        // The camera button is pressed while recording, and must start the still-image camera.
        home.findViewById(R.id.event_record_button).performClick();
        home.findViewById(R.id.event_camera_button).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(home).getNextStartedActivity().getAction());
        // Renaming while recording names the event, checked after stop as "Beach".
        rename(home, "Beach");
        photo("a.jpg", -50, false);
        photo("b.jpg", -100, false);
        PlaceNameProvider.syncMediaItems();
        Thread.sleep(150); // stop comes after the photos' times
        home.findViewById(R.id.event_stop_button).performClick();
        MediaEvent event = MediaManager.getCurrentEvent();
        assertEquals("Beach", event.name);
        List<CardModel> linked = MediaManager.getEventCards(event);
        assertEquals(2, linked.size());

        // The Events tab shows one card for the one recorded event.
        CardListView events = showing(find(home, EventPolaroidCardFragment.class), 1);
        events.getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(EditMediaActivity.class.getName(), open.getComponent().getClassName());
        // The card opens with the event's own card as media_id and all linked card ids, in
        // getEventCards' order, as "cards".
        assertEquals(event.card.longValue(), open.getLongExtra("media_id", 0));
        assertArrayEquals(ids(linked), open.getLongArrayExtra("cards"));
    }

    /** Taps the Events tab's title and confirms a new name. */
    private static void rename(HomeActivity home, String name) {
        home.findViewById(R.id.event_bottom_bar_title).performClick();
        // The latest dialog is the one the title click just opened.
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.event_rename)).setText(name);
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardMenuSharesEditsAndMapsTheCardWhoseDetailOpensTheFullPhoto() throws Exception {
        MediaEvent event = recordEvent();
        EventItemPage page = eventPage(event).get();
        CardListView list = showing(find(page, ListEventItemFragment.class), 2);
        CardModel card = (CardModel) ((Card) list.getItemAtPosition(0)).data;

        // Each pick starts one activity, read back with getNextStartedActivity before the next
        // pick.
        pick(list, 0, R.id.porlaroid_share);
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(card.getId().longValue(), share.getLongExtra("media_ids", 0));
        Menu menu = pick(list, 0, R.id.polaroid_location);
        assertTrue(menu.findItem(R.id.polaroid_location).isVisible());
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(ItemMapPage.class.getName(), map.getComponent().getClassName());
        assertEquals(card.getId().longValue(), map.getLongExtra("ItemId", 0));
        pick(list, 0, R.id.polaroid_edit);
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(EditMediaActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(card.getId().longValue(), edit.getLongExtra("media_id", 0));

        // the card's map shows its photo at its place
        ItemMapPage mapPage = Robolectric.buildActivity(ItemMapPage.class, map).setup().get();
        assertEquals(1, find(mapPage, PhotoMapFragment.class).markers.size());
        // the detail screen shows the photo; a tap opens it full-screen with its date
        EditMediaActivity detail = Robolectric.buildActivity(EditMediaActivity.class, edit).setup().get();
        // Idling lets the pager's adapter fill before its pages are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.edit_media_pager);
        // The edit Intent carried one media id, so the pager has one page.
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).findViewById(R.id.pager_image).performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoView.class.getName(), full.getComponent().getClassName());
        assertArrayEquals(new long[] { card.getId() }, full.getLongArrayExtra("cards"));
        PhotoView photo = Robolectric.buildActivity(PhotoView.class, full).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Formatted in the JVM's default zone and locale; the full-screen title must start with
        // this date.
        String date = new SimpleDateFormat("yyyy/MM/dd").format(card.date);
        assertTrue(((TextView) photo.findViewById(R.id.photo_view_title)).getText().toString().startsWith(date));
    }

    @Test
    public void momentsAlbumOpensItsCardSetAndItsDeleteTakesThePhotosOffTheDevice() throws Exception {
        // Three days old, this photo stays out of today's album; the two taken one and two hours
        // back form the album at card 0.
        photo("old.jpg", 72 * HOUR, false);
        photo("a.jpg", 2 * HOUR, true);
        photo("b.jpg", HOUR, true);
        PlaceNameProvider.syncMediaItems();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ListView) home.findViewById(R.id.home_drawer_list)).performItemClick(null, 4, 4);
        CardListView albums = showing(find(home, AlbumPolaroidCardFragment.class), 2);
        Album today = (Album) card(albums, 0).data;
        assertEquals(2, today.size());

        // The first child after the header rows is the first album card.
        albums.getChildAt(albums.getHeaderViewsCount()).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(TmpPolaroidCardActivity.class.getName(), open.getComponent().getClassName());
        long[] cards = open.getLongArrayExtra("cards");
        assertEquals(2, cards.length);
        TmpPolaroidCardActivity set = Robolectric.buildActivity(TmpPolaroidCardActivity.class, open).setup().get();
        TmpPolaroidCardFragment viewer = find(set, TmpPolaroidCardFragment.class);
        CardListView shown = showing(viewer, 2);
        // The viewer lists its cards in the order of the Intent's "cards" extra.
        assertEquals(cards[0], ((CardModel) card(shown, 0).data).getId().longValue());
        // its map holds both photos; paging the photos moves the map to the photo shown
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, viewer.mapFragment.markers.size());
        // Paging to the second photo moves the map's current index to 1.
        viewer.pagerFragment.selectPage(1);
        assertEquals(1, viewer.mapFragment.currentIndex);

        // the album's map shows both its photos
        pick(albums, 0, R.id.polaroid_location);
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(CardlistMapActivity.class.getName(), map.getComponent().getClassName());
        // Both photos carry GPS, so the map Intent holds two locations.
        assertEquals(2, map.getParcelableArrayListExtra("map_location").size());
        CardlistMapActivity mapPage = Robolectric.buildActivity(CardlistMapActivity.class, map).setup().get();
        assertEquals(2, find(mapPage, PhotoMapFragment.class).markers.size());

        // Deleting today's album removes its two photos from the device, 3 rows down to 1, and
        // leaves one MediaItem row.
        pick(albums, 0, R.id.polaroid_delete);
        assertEquals(1, deviceRows());
        assertEquals(1, new Select().from(MediaItem.class).execute().size());
    }

    /** A post's map, as a post card opens it, for a post with no photos and for one that is gone: no map, no crash. */
    @Test
    public void mapOfAPostWithoutPhotosOrOfAPostThatIsGoneShowsNothing() throws Exception {
        Post post = ParseObject.create(Post.class);
        // The post is saved with an empty "posts" list; the loop then tries its real id and
        // "gone", which matches no saved post.
        post.put("posts", new ArrayList<Post>());
        post.save();
        for (String id : new String[] { post.getObjectId(), "gone" }) {
            Intent open = new Intent(app, CardlistMapActivity.class).putExtra("map_title", "Walk").putExtra("post_id", id);
            CardlistMapActivity map = Robolectric.buildActivity(CardlistMapActivity.class, open).setup().get();
            // 40 rounds of 50 ms, about 2 s, idling each round so an answer delivered on the main
            // thread is handled.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50); // the fetch answers on the main thread
                shadowOf(Looper.getMainLooper()).idle();
            }
            // In both cases no map fragment is shown.
            assertNull(find(map, PhotoMapFragment.class));
        }
    }
}

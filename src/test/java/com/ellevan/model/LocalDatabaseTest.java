/*
 * Exercises the ActiveAndroid models against a real database that startDatabase creates through
 * the provider. Saving a MediaItem makes its autogen CardModel. The tests reach that card through
 * MediaManager.getItemCards and then add places to it, link it to an event, search it or delete
 * it. Most checks reload rows from the database instead of trusting objects in memory. Content
 * observers, the item map activity and the unique id written into a JPEG are checked where the
 * models drive them.
 */
package com.ellevan.model;

import android.content.Intent;
import android.database.ContentObserver;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.ItemMapPage;
import com.drasavo.android.gallery8.ui.fragment.EventDrawerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The models stored in the local database as the app's code stores, links and reads them. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    @Before
    public void startDatabase() {
        // Android creates the manifest's providers when the app starts; ActiveAndroid's sets up the database
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
    }

    /**
     * One fixed time for every item, so stored and reloaded dates can be compared exactly.
     */
    private static final long T0 = 1398909600000L; // 2014-05-01 02:00 UTC

    /**
     * Saves an image item at T0 with longitude 121.5 and returns the card its save made; only the
     * latitude varies, which the place tests use to put cards near each other.
     */
    private static CardModel cardOf(String name, double latitude) {
        MediaItem item = new MediaItem(null, MediaItem.MEDIA_TYPE_IMAGE, new Date(T0), latitude, 121.5, new File("/photos/" + name));
        item.save();
        return MediaManager.getItemCards(item).get(0);
    }

    @Test
    public void savedItemGetsACardThatObserversHearAndAReloadFinds() {
        // as RecentPolaroidCardFragment and AlbumPolaroidCardFragment listen
        final List<Uri> heard = new ArrayList<Uri>();
        // Registered before the save with descendants on, so changes to a single card's URI are
        // heard, not only changes to the table URI.
        Model.registerContentObserver(CardModel.class, true, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                heard.add(uri);
            }
        });
        MediaItem item = new MediaItem(null, MediaItem.MEDIA_TYPE_IMAGE, new Date(T0), 25.0, 121.5, new File("/photos/a.jpg"));
        item.save();
        // The id comes from the item's card list, and reloading by it makes the assertions see
        // stored columns.
        long id = MediaManager.getItemCards(item).get(0).getId();
        CardModel card = CardModel.reload(CardModel.class, id);
        assertEquals(item.getId(), card.mediaItem.getId());
        assertEquals(new File("/photos/a.jpg"), card.filePath);
        assertEquals(new Date(T0), card.date);
        assertEquals(25.0, card.latitude, 0);
        assertTrue(card.autogen);
        // Observer callbacks run through the Handler on the main looper, so it is idled before
        // heard is read.
        shadowOf(Looper.getMainLooper()).idle();
        Uri uri = ContentProvider.createUri(CardModel.class, id);
        assertTrue(heard.contains(uri));

        heard.clear();
        // Deleting the item deletes its card too: exactly one change is heard, for the card's URI,
        // and both rows are gone.
        item.delete();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(uri), heard);
        assertNull(CardModel.reload(CardModel.class, id));
        assertNull(MediaItem.reload(MediaItem.class, item.getId()));
    }

    @Test
    public void anItemIsStoredOnceByItsDigestAndNotAtAllWithoutAType() {
        // Both items share this digest, so the second save is refused and returns -1 instead of an
        // id.
        byte[] digest = {1, 2, 3};
        new MediaItem(null, MediaItem.MEDIA_TYPE_IMAGE, new Date(T0), 0, 0, digest, new File("/photos/a.jpg")).save();
        MediaItem copy = new MediaItem(null, MediaItem.MEDIA_TYPE_IMAGE, new Date(T0), 0, 0, digest, new File("/photos/copy.jpg"));
        assertEquals(-1L, (long) copy.save());
        // An unknown type is also refused with -1, leaving one item and its single card.
        MediaItem unknown = new MediaItem(null, MediaItem.MEDIA_TYPE_UNKNOWN, new Date(T0), 0, 0, new File("/photos/b.txt"));
        assertEquals(-1L, (long) unknown.save());
        assertEquals(1, new Select().from(MediaItem.class).execute().size());
        assertEquals(1, new Select().from(CardModel.class).execute().size());
    }

    @Test
    public void namedPlacesLinkToTheCardInOrderAndTitleItsMap() {
        CardModel card = cardOf("a.jpg", 25.0);
        // Later places come first in location, one per line, so adding Harbour and then Pier
        // stores Pier above Harbour.
        card.addPlaceToMedia("Harbour");
        card.addPlaceToMedia("Pier");
        assertEquals("Pier\nHarbour", CardModel.reload(CardModel.class, card.getId()).location);
        // Adding a place that is already linked moves it to the front instead of adding a
        // duplicate.
        card.addPlaceToMedia("Harbour");
        assertEquals("Harbour\nPier", CardModel.reload(CardModel.class, card.getId()).location);
        Place8 pier = (Place8) MediaManager.getPlacesByName("Pier").get(0);
        // A place given only by name is stored as a Place8 with category Local business.
        assertEquals("Local business", pier.category);

        // a card within 1 km shares the named place; deleting the first card leaves it in place
        CardModel near = cardOf("b.jpg", 25.001);
        // b.jpg is 0.001 degrees, about 110 m, north of a.jpg, so the existing cached Pier row is
        // returned instead of a new one.
        CachePlace shared = near.addPlaceToMedia("Pier");
        assertEquals(MediaManager.cachePlaces("Pier").get(0).getId(), shared.getId());
        // Harbour was linked only to the deleted card, so its cached place goes with it, while
        // Pier stays linked to near.
        card.delete();
        assertEquals(Arrays.asList("Pier"), near.getLocations());
        assertEquals(0, MediaManager.cachePlaces("Harbour").size());

        // the card's map page (the card menu's "location")
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemMapPage.class).putExtra("ItemId", (long) near.getId());
        // The activity finds the card by the id in ItemId and titles its action bar with the
        // card's place.
        ItemMapPage page = Robolectric.buildActivity(ItemMapPage.class, intent).setup().get();
        assertEquals("Pier", page.getActionBar().getTitle());
        assertNotNull(page.getSupportFragmentManager().findFragmentById(R.id.fragment_item_map));
    }

    @Test
    public void aCachedPlaceWithoutLocationIsDroppedWithItsLinks() {
        CardModel card = cardOf("a.jpg", 25.0);
        // A cached place with a name, id and provider but no location set.
        CachePlace broken = new CachePlace();
        broken.name = "Pier";
        broken.placeId = 7L;
        broken.cacheProvider = Place8.PROVIDER;
        broken.save();
        new CardToPlace(card, broken, 0).save();

        CardModel other = cardOf("b.jpg", 25.0);
        // Adding Pier to another card drops the location-less row and its link to card, and other
        // still ends up with a Pier.
        other.addPlaceToMedia("Pier");
        assertTrue(card.getLocations().isEmpty());
        assertNull(CachePlace.reload(CachePlace.class, broken.getId()));
        assertEquals("Pier", other.getPlaceName());
    }

    @Test
    public void linkRowsLeadToTheRowsTheyJoin() {
        // a Graph places page as PlaceNameProvider saves it
        GraphPlace page = GraphPlace.loadFromJson("{\"data\":[{\"id\":\"7\",\"name\":\"Pier\"}],\"paging\":{\"next\":\"p2\"}}");
        // Saving the page also saves its one place and the link row between them, which the select
        // below finds.
        page.save();
        GraphPlaceToPlace placeLink = new Select().from(GraphPlaceToPlace.class).executeSingle();
        assertEquals(page.getId(), placeLink.graphPlaces().get(0).getId());
        assertEquals("Pier", placeLink.places().get(0).name);

        // a recording event's cards, as the event drawer links them
        CardModel card = cardOf("a.jpg", 25.0);
        // The event starts one second before T0, so the card taken at T0 falls after the event's
        // start.
        MediaEvent event = new MediaEvent("Trip", new Date(T0 - 1000), null);
        event.next();
        EventDrawerFragment.saveEventCards(event);
        // The links the drawer saved are read back for this event; the first one joins the event
        // and the card.
        MediaEventToCard link = MediaManager.getLinksToFork(event).get(0);
        assertEquals(event.getId(), link.mediaEvents().get(0).getId());
        assertEquals(card.getId(), link.cards().get(0).getId());
    }

    @Test
    public void aBuiltCardIsSearchedByItsLatestTitleAndPlaces() {
        CardModel card = cardOf("a.jpg", 25.0);
        // Saved as built with title Sunset, then changed to Sunrise only in memory before
        // addPlaceToMedia.
        card.state = MediaItem.STATE_BUILDED;
        card.title = "Sunset";
        card.save();
        card.title = "Sunrise";
        card.addPlaceToMedia("Pier");
        // GalleryActionBar's keyword search
        assertEquals(1, new Select().from(FtsCard.class).execute().size());
        // Only one search row exists, and it has been updated: the old title no longer matches,
        // while the new title and the place both find the card.
        assertTrue(MediaManager.searchByKeyword("Sunset").isEmpty());
        assertEquals(Arrays.asList(card.getId()), MediaManager.getIds(MediaManager.searchByKeyword("Sunrise")));
        assertEquals(Arrays.asList(card.getId()), MediaManager.getIds(MediaManager.searchByKeyword("Pier")));
    }

    @Test
    public void aPhotosUniqueIdIsWrittenIntoTheJpegAndReadBackAsTheSameUuid() throws Exception {
        // The file sits in the app's files folder because updateUUID writes into the JPEG itself.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "uid.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        MediaItem item = new MediaItem(null, MediaItem.MEDIA_TYPE_IMAGE, new Date(T0), 25.0, 121.5, file);
        item.save();
        byte[] uid = item.updateUUID();
        // 16 bytes, the size of a UUID's two longs.
        assertEquals(16, uid.length);
        UUID id = MediaItem.toUUID(uid);
        // The EXIF unique id holds the UUID as 32 hex digits without dashes.
        assertEquals(id.toString().replace("-", ""), new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_IMAGE_UNIQUE_ID));
        assertArrayEquals(uid, MediaItem.reload(MediaItem.class, item.getId()).uuid);
        // the same file imported again keeps its id
        MediaItem again = new MediaItem(null, MediaItem.MEDIA_TYPE_IMAGE, new Date(T0), 0, 0, file);
        // updateUUID on an unsaved item for the same file returns the UUID already in the EXIF
        // tag.
        assertEquals(id, MediaItem.toUUID(again.updateUUID()));
        // toByteArray reverses toUUID: converting the UUID back gives the stored bytes.
        assertArrayEquals(uid, MediaItem.toByteArray(id));
    }
}

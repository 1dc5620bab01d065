/*
 * Robolectric tests of the Gallery activity. They cover keyword search pushing a state and storing
 * recent queries, drop-down navigation starting cluster states even with an entry hidden, and menu
 * rebuilds leaving the count of pending main-looper messages unchanged.
 */
package com.drasavo.android.gallery.app;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.SearchView;

import com.activeandroid.content.ContentProvider;
import com.drasavo.android.gallery.R;
import com.drasavo.android.gallery.data.DataManager;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaItem;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * This runs before each test, so every test starts with the provider registered under this
     * authority.
     */
    @Before
    public void setUp() {
        // Android creates the manifest's providers when the process starts; Robolectric only on first use.
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
    }

    @Test
    public void keywordSearchFindsCardsAndSavesTheQuery() throws Exception {
        // The card is saved before the activity starts, and "harbour" appears nowhere in its
        // title, which lets the test tell a matching search from an empty one.
        CardModel card = new CardModel();
        card.title = "Sunset at the pier";
        card.type = MediaItem.MEDIA_TYPE_IMAGE;
        card.state = MediaItem.STATE_BUILDED;
        card.save();
        ActivityController<Gallery> controller = Robolectric.buildActivity(Gallery.class).setup();
        Gallery gallery = controller.get();
        // Advances the main looper 100 ms of virtual time so work posted during setup runs before
        // the options menu is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SearchView search = (SearchView) shadowOf(gallery).getOptionsMenu().findItem(R.id.action_search).getActionView();

        search.setQuery("harbour", true);
        // A query with no match shows a toast echoing the query and pushes no keyword state.
        assertEquals("harbour", GalleryActionBar.toast.getText().toString());
        assertEquals(-1, gallery.getStateManager().findStateIndex("keyword", "harbour"));

        search.setQuery("sunset", true);
        assertNotEquals(-1, gallery.getStateManager().findStateIndex("keyword", "sunset"));
        // Both submitted queries, including the one that found nothing, are expected in the
        // suggestions provider.
        Uri recent = Uri.parse("content://com.ellevan.provider.SearchSuggestionsProvider8/suggestions");
        int saved = 0;
        // Polls every 50 ms for up to 10 s of real time, and stops early once two rows are
        // present.
        for (long end = System.currentTimeMillis() + 10000; saved < 2 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            Cursor c = gallery.getContentResolver().query(recent, new String[] {"query"}, null, null, null);
            saved = c.getCount();
            c.close();
        }
        assertEquals(2, saved);

        // a recent query picked from the suggestions comes back to the searchable activity
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "pier"));
        assertNotEquals(-1, gallery.getStateManager().findStateIndex("keyword", "pier"));
    }

    @Test
    public void choosingAClusterStartsItsState() {
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        // Builds the cluster path for kind 4, which the hidden-entry test labels locations; -1
        // shows that no such state exists before the selection.
        String locations = FilterUtils.newClusterPath(DataManager.getTopSetPath(3), 4);
        assertEquals(-1, gallery.getStateManager().findStateIndex("media-path", locations));

        // Drop-down position 1 should start the locations cluster as the second state on the
        // stack, at index 1, once the posted work has run.
        gallery.getActionBar().setSelectedNavigationItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, gallery.getStateManager().findStateIndex("media-path", locations));
    }

    /** With an entry hidden, the drop-down's positions count only the shown ones. */
    @Test
    public void choosingAClusterBelowAHiddenOneStartsAndShowsIt() {
        // This changes static state that every test shares, so the finally block restores it even
        // when an assertion fails.
        GalleryActionBar.setItemVisible(4, false); // locations
        try {
            Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
            gallery.getActionBar().setSelectedNavigationItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            // With locations hidden, position 1 maps to cluster kind 2 instead, and the drop-down
            // keeps 1 as its selected index.
            String times = FilterUtils.newClusterPath(DataManager.getTopSetPath(3), 2);
            assertEquals(1, gallery.getStateManager().findStateIndex("media-path", times));
            assertEquals(1, gallery.getActionBar().getSelectedNavigationIndex());
        } finally {
            GalleryActionBar.setItemVisible(4, true);
        }
    }

    /** The search icon blinks until first used; a rebuilt menu blinks its new icon instead of adding a blink. */
    @Test
    public void rebuildingTheMenuKeepsOneBlink() {
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        // The first 600 ms lets the initial blink get scheduled, and the queue size after that is
        // the baseline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The cast holds only in Robolectric's paused looper mode, where the queue's shadow
        // exposes its size.
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        int pending = queue.internalGetSize();
        for (int i = 0; i < 3; i++) {
            gallery.invalidateOptionsMenu();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // Three rebuilds, each followed by 600 ms of idling, must leave the count unchanged; each
        // rebuild replaces the blink instead of adding another.
        assertEquals(pending, queue.internalGetSize());
    }
}

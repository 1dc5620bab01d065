/*
 * Robolectric tests of the Moments card list. The first saves two images, 74 hours and just over 2
 * hours old, hosts an AlbumPolaroidCardFragment with no pager, and checks the relative-time
 * subtitles and that a pinch changes nothing. The second opens Moments from the home drawer and
 * checks that pinching out moves the pager from Day to Week and pinching in moves it back. Hidden,
 * Day drops its loader, and content observers on stored cards grow by only one. showing polls
 * until the loader fills the list, and pinch sends a two-finger gesture built by fingers, placed
 * on both sides of x 160.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;

import com.activeandroid.content.ContentProvider;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.HomeActivity;
import com.drasavo.android.gallery8.ui.cards.PolaroidCard;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumPolaroidCardFragmentTest {
    /**
     * A long, so multiples such as 74 * HOUR are computed in long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void momentsShowEachAlbumWithHowLongAgoItWasTaken() throws Exception {
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
        long now = System.currentTimeMillis();
        // 74 hours is 3 days and 2 hours, shown as "3 days ago".
        new MediaItem(null, MediaItem.MEDIA_TYPE_IMAGE, new Date(now - 74 * HOUR), 25.0, 121.5, new File("/photos/a.jpg")).save();
        // 2 hours and 1 minute old, shown as "2 hours ago".
        new MediaItem(null, MediaItem.MEDIA_TYPE_IMAGE, new Date(now - 2 * HOUR - 60000), 25.0, 121.5, new File("/photos/b.jpg")).save();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlaceNameProvider.getInstance(host); // as the home page does before its tabs
        // built as a tab is, but with no swipe target
        AlbumPolaroidCardFragment moments = AlbumPolaroidCardFragment.Builder.newInstance().build();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, moments).commit();
        // executePendingTransactions runs the commit now, so the fragment's views exist before
        // resumeCards.
        host.getSupportFragmentManager().executePendingTransactions();

        moments.resumeCards(); // as the Moments tab shows its page
        ListAdapter cards = showing(moments, 2);
        // Newest first: index 0 is the 2-hour item, index 1 the 74-hour one.
        assertEquals("2 hours ago", ((PolaroidCard) cards.getItem(0)).subtitle);
        assertEquals("3 days ago", ((PolaroidCard) cards.getItem(1)).subtitle);
        pinch(moments.cardList, 100, 300); // nothing to switch to: the list stays
        assertEquals(2, moments.cardList.getAdapter().getCount());
    }

    @Test
    public void pinchingTheMomentsListSwitchesDayWeekMonth() throws Exception {
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
        new MediaItem(null, MediaItem.MEDIA_TYPE_IMAGE, new Date(System.currentTimeMillis() - 2 * HOUR), 25.0, 121.5, new File("/photos/a.jpg")).save();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ListView) home.findViewById(R.id.home_drawer_list)).performItemClick(null, 4, 4); // the drawer's Moments
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) home.findViewById(R.id.fragment_pager);
        // instantiateItem returns the fragment the adapter already holds for position 0, the Day
        // page.
        AlbumPolaroidCardFragment day = (AlbumPolaroidCardFragment) ((FragmentPagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        showing(day, 1);
        // A null id gives the URI of the CardModel table as a whole.
        Uri stored = ContentProvider.createUri(CardModel.class, null);
        // Observer count before any pinch, the baseline for the final check.
        int observers = shadowOf(home.getContentResolver()).getContentObservers(stored).size();

        pinch(day.cardList, 100, 300); // fingers apart
        assertEquals("Week", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // Day was told it is hidden: it dropped its loader (and committed its swiped cards)
        assertNull(day.getLoaderManager().getLoader(0));
        pinch(day.cardList, 300, 100); // together
        assertEquals("Day", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // Day's new loader replaced its observer of stored cards; only Week's was added
        assertEquals(observers + 1, shadowOf(home.getContentResolver()).getContentObservers(stored).size());
    }

    /** Lets the page's loader finish on its thread until its list shows at least `count` cards. */
    private static ListAdapter showing(AlbumPolaroidCardFragment page, int count) throws InterruptedException {
        ListAdapter cards = null;
        // Up to 300 tries of 50 ms, about 15 s, stopping once the adapter has count rows; on
        // timeout it returns null or a shorter list, and showing itself asserts nothing.
        for (int i = 0; i < 300 && (cards == null || cards.getCount() < count); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            cards = page.cardList == null ? null : page.cardList.getAdapter();
        }
        return cards;
    }

    /** Two fingers on the list, moved from one span to another and lifted. */
    private static void pinch(View list, float from, float to) {
        // All events share one down time t, and each move comes 10 ms after the last.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, from, 1));
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the action puts the second finger
        // down.
        list.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from, 2));
        for (int step = 1; step <= 5; step++) {
            // Five even steps; from 100 to 300 they give spans of 140, 180, 220, 260 and 300.
            list.dispatchTouchEvent(fingers(t + step * 10, MotionEvent.ACTION_MOVE, from + (to - from) * step / 5, 2));
        }
        // Pointer 1 lifts first, then the last finger ends the gesture with ACTION_UP.
        list.dispatchTouchEvent(fingers(t + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to, 2));
        list.dispatchTouchEvent(fingers(t + 70, MotionEvent.ACTION_UP, to, 1));
        // Idling runs whatever the gesture posted, such as the page switch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent fingers(long time, int action, float span, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits at 160 - span/2 and finger 1 at 160 + span/2, both at y 200; a span of
            // 100 gives x 110 and 210.
            coords[i].x = 160 + (i == 0 ? -span : span) / 2;
            coords[i].y = 200;
        }
        // Down time equals event time, and pressure and size are both 1.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}

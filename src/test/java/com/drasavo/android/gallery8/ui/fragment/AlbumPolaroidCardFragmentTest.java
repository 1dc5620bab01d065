package com.drasavo.android.gallery8.ui.fragment;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;

import com.activeandroid.content.ContentProvider;
import com.drasavo.android.gallery8.ui.cards.PolaroidCard;
import com.ellevan.init.Init;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumPolaroidCardFragmentTest {
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void momentsShowEachAlbumWithHowLongAgoItWasTaken() throws Exception {
        Robolectric.setupContentProvider(ContentProvider.class, "com.drasavo.android.gallery");
        long now = System.currentTimeMillis();
        new MediaItem(null, MediaItem.MEDIA_TYPE_IMAGE, new Date(now - 74 * HOUR), 25.0, 121.5, new File("/photos/a.jpg")).save();
        new MediaItem(null, MediaItem.MEDIA_TYPE_IMAGE, new Date(now - 2 * HOUR - 60000), 25.0, 121.5, new File("/photos/b.jpg")).save();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Init.initialize(host); // as the launcher does
        PlaceNameProvider.getInstance(host); // as the home page does before its tabs
        AlbumPolaroidCardFragment moments = AlbumPolaroidCardFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, moments).commit();
        host.getSupportFragmentManager().executePendingTransactions();

        moments.resumeCards(); // as the Moments tab shows its page
        ListAdapter cards = null;
        for (int i = 0; i < 200 && (cards == null || cards.getCount() < 2); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            cards = moments.cardList == null ? null : moments.cardList.getAdapter();
        }
        assertEquals("2 hours ago", ((PolaroidCard) cards.getItem(0)).subtitle);
        assertEquals("3 days ago", ((PolaroidCard) cards.getItem(1)).subtitle);
    }
}

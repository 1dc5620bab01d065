/*
 * Shows media albums as a list of polaroid cards, grouped by time and location at the current
 * zoomLevel. The loader's background task runs MediaManager.cluster, and its callback stores the
 * albums and posts message 1 to a main-thread handler, which passes a placeholder cursor to
 * handleLoadResult. loadCards then wraps the albums in an AdapterList whose marshaller builds each
 * card on demand. A content observer only sets reloadPending, and onResume forces the reload.
 * zoomLevel survives re-creation through Icepick, and pinch gestures become swipe calls on the
 * swipeable.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.astuetz.PagerSlidingTabStrip;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.ellevan.cluster.Cluster;
import com.ellevan.cluster.TimeLocationCluster;
import com.ellevan.model.Album;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.model.MediaStory;
import com.ellevan.util.AdapterList;
import com.ellevan.util.DateUtils8;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.CardImageLoader;
import com.drasavo.android.gallery8.ui.cards.PolaroidAlbum;
import com.drasavo.android.gallery8.ui.cards.PolaroidCard;

import icepick.Icepick;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AlbumPolaroidCardFragment extends ListPolaroidCardFragment {
  public static final List<Integer> scaleLevels = new ArrayList<>(Arrays.asList(833, 2499, 9996, 20000, 140000, 600000, 1800000, 7300000));
  /**
   * Scale handed to TimeLocationCluster on every load; it is also the value saved and restored
   * through Icepick under "mLevelValue".
   */
  protected int zoomLevel = 20000;
  PagerSlidingTabStrip tabStrip;
  List<Album> albums;
  Loader<Cursor> loader;
  Swipeable swipeable = new Swipeable.SimpleSwipeable();
  /**
   * Set by the content observer and cleared by onResume once that forces a load.
   */
  boolean reloadPending = false;
  /**
   * Bound to the main looper, so the clustering result reaches handleLoadResult on the UI thread
   * whatever thread the callback runs on.
   */
  Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message message) {
      switch(message.what) {
        // clustering finished, hand a placeholder cursor to the loader callbacks
        case 1:
          handleLoadResult(loader, new MatrixCursor(new String[]{"null"}));
          break;
      }
    }
  };
  /**
   * Turns the album at a position into a card when AdapterList asks for it; the first item's id
   * selects the CardModel that supplies the title, dates, image and listeners.
   */
  private AdapterList.Marshaller<Card> marshaller = new AdapterList.Marshaller<Card>() {
    @Override
    public Card marshal(List list, int position) {
      PolaroidCard card;
      Album album = (Album) list.get(position);
      CardModel cardModel = CardModel.load(CardModel.class, album.get(0).id);
      // An album with more than one item becomes a PolaroidAlbum showing the count and the album
      // menu; a single item becomes a plain PolaroidCard backed by its CardModel.
      if (album.size() > 1) {
        card = new PolaroidAlbum(context, R.layout.card_polaroid_inner_content);
        card.data = album;
        card.photoCount = album.size();
        card.headerMenuRes = R.menu.polaroid_album;
      } else {
        card = new PolaroidCard(context, R.layout.card_polaroid_inner_content);
        card.data = cardModel;
      }
      // Without a CardModel the card is built with only its type-specific data: no header, image
      // or listeners.
      if (cardModel == null) {
        card.buildCard();
      } else {
        card.setId(String.valueOf(cardModel.getId()));
        card.setHeaderResId(R.layout.card_polaroid_inner_base_header);
        List<String> locations = cardModel.getLocations();
        // The title falls back to the first location, and a non-empty story title overrides it.
        if (!locations.isEmpty()) {
          card.title = locations.get(0);
        }
        MediaStory story = MediaManager.getStory(cardModel);
        if (story != null && !TextUtils.isEmpty(story.title)) {
          card.title = story.title;
        }
        // The subtitle is measured against the moment the card is built, so it changes only when
        // the card is marshalled again; a null result leaves it unset.
        CharSequence timestamp = DateUtils8.relativeTime(context.getResources(), cardModel.date, new Date());
        if (timestamp != null) {
          card.subtitle = timestamp.toString();
        }
        // The description is the absolute date in year/month/day form and doubles as the card
        // title through getCardTitle.
        card.description = new SimpleDateFormat("yyyy/MM/dd").format(cardModel.date.getTime());
        card.imagePath = cardModel.getContentUri().toString();
        // Only videos get a userName, which is set to the file path.
        if (cardModel.type == MediaItem.MEDIA_TYPE_VIDEO) {
          card.userName = cardModel.filePath.getPath();
        }
        card.setImageLoader(CardImageLoader.peekInstance());
        card.location = cardModel.getLocation();
        card.headerMenuListener = headerPopupListener;
        card.setOnClickListener(cardClickListener);
        card.backgroundResourceId = R.drawable.polaroid_selector;
        card.setOnSwipeListener(swipeListener);
        card.setOnUndoSwipeListListener(undoSwipeListener);
        card.setOnUndoHideSwipeListListener(undoHideSwipeListener);
        card.shadow = false;
        card.buildCard();
      }
      return card;
    }
  };
  private AbsListView.OnScrollListener scrollListener;
  private CardListView.PinchListener pinchListener;

  private AlbumPolaroidCardFragment(byte ignored) {
    super(0);
  }

  public final void setZoomLevel(final int levelValue) {
    zoomLevel = levelValue;
  }

  public static AlbumPolaroidCardFragment newInstance() {
    return new AlbumPolaroidCardFragment();
  }

  /**
   * The framework uses this public no-arg constructor when it re-creates the fragment; tabStrip
   * and a Builder-supplied swipeable are then not set again, while zoomLevel comes back through
   * Icepick.
   */
  public AlbumPolaroidCardFragment() {
    this((byte) 0);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads deferred from content changes happen here, so changes made while the fragment was
    // paused show up on return.
    if (reloadPending && loader != null) {
      loader.forceLoad();
      reloadPending = false;
    }
  }

  @Override
  public final String getTitle() {
    return getString(R.string.moments);
  }

  @Override
  public final CardListView.PinchListener getPinchListener() {
    if (pinchListener == null) {
      pinchListener = new CardListView.SimplePinchListener() {
        @Override
        public final void onPinch(float pinchratio) {
          // A zero ratio does nothing; a negative ratio (pinch in) calls onSwipeRight and a
          // positive one calls onSwipeLeft.
          if (pinchratio != 0.0F) {
            boolean pinchIn = pinchratio < 0.0F;
            if (pinchIn) {
              swipeable.onSwipeRight();
            } else {
              swipeable.onSwipeLeft();
            }
          }
        }
      };
    }
    return pinchListener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setHasOptionsMenu(false);
    // context is assigned here and later read by the loader and the marshaller.
    context = getActivity();
    return inflater.inflate(R.layout.album_polaroid_card_fragment, container, false);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
    // loadInBackground returns null; the albums arrive through the clustering callback instead of
    // as a loader result.
    loader = new AsyncTaskLoader(context) {
      @Override
      public Object loadInBackground() {
        MediaManager.cluster(new TimeLocationCluster(zoomLevel), new Cluster.ClusterCallback() {
          @Override
          public final void onClustered(List<Album> albums) {
            AlbumPolaroidCardFragment.this.albums = albums;
            handler.sendMessage(Message.obtain(handler, 1));
          }
        });
        return null;
      }
    };
    // Each call replaces the observer of the previous call. Changes only mark a reload as pending;
    // nothing reloads until onResume.
    observeCards(new ContentObserver(new Handler()) {
      @Override
      public void onChange(boolean selfChange, Uri uri) {
        reloadPending = true;
      }

      @Override
      public void onChange(boolean selfChange) {
        onChange(selfChange, null);
      }
    });
    return loader;
  }

  @Override
  protected final List<Card> createCards() {
    return loadCards();
  }

  @Override
  protected final List<Card> loadCards() {
    // Each call wraps the albums list stored by the latest clustering callback.
    return new AdapterList<>(albums, marshaller);
  }

  @Override
  public final AbsListView.OnScrollListener getScrollListener() {
    // The listener is built once, and only after tabStrip is set; until then this returns null.
    // The header slides up by at most the strip's height as read on that first call.
    if (scrollListener == null && tabStrip != null) {
      scrollListener =
          new QuickReturnListViewOnScrollListener.Builder(QuickReturnViewType.HEADER).header(tabStrip)
              .minHeaderTranslation(-tabStrip.getHeight()).isSnappable(true).build();
    }
    return scrollListener;
  }

  @Override
  protected final String getCardTitle(PolaroidCard card) {
    return card.description;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Restore the saved fields of this fragment
    Icepick.restoreInstanceState(this, savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Save the state of this class in the given bundle
    Icepick.saveInstanceState(this, outState);
  }

  public static class Builder {
    int zoomLevel = 20000;
    PagerSlidingTabStrip tabStrip;
    Swipeable swipeable;

    public static Builder newInstance() {
      return new Builder();
    }

    public final AlbumPolaroidCardFragment build() {
      AlbumPolaroidCardFragment fragment = AlbumPolaroidCardFragment.newInstance();
      fragment.tabStrip = tabStrip;
      // A zoomLevel of zero or below is ignored, so 0 leaves the fragment at its default of 20000;
      // tabStrip is copied even when it is null.
      if (zoomLevel > 0) {
        fragment.setZoomLevel(zoomLevel);
      }
      // Without a builder value the fragment keeps its default SimpleSwipeable.
      if (swipeable != null) {
        fragment.swipeable = swipeable;
      }
      return fragment;
    }
  }

}

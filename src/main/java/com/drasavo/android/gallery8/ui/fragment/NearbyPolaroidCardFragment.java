/*
 * Shows a page of polaroid-style cards for posts near the device, with distance, like and comment
 * counts. A load runs in stages: the loader fetches nearby posts into cardModels off the main
 * thread, message 1 on a main-thread handler asks for a location, a pooled task fetches nearby
 * media for that location, and handleLoadResult is then called with a placeholder cursor so the
 * card list is rebuilt. Cards come from an AdapterList that turns each CardModel into a card
 * through cardMarshaller. Network events arrive through EventBus while the page is shown: a
 * disconnect empties the list, a reconnect forces a reload.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.github.mrengineer13.snackbar.SnackBar;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.ellevan.app.OctoryThreadPoolExecutor;
import com.ellevan.listener.SimpleOnLoginListener;
import com.ellevan.media.MediaLocation;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaEvent;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.network.LoginManager;
import com.ellevan.network.NetworkState;
import com.ellevan.network.ParseUtil;
import com.ellevan.parseutil.QueryCallback;
import com.ellevan.util.AdapterList;
import com.ellevan.util.Log8;
import com.ellevan.util.LocationUtils8;
import com.ellevan.util.Encoder8;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.CardImageLoader;
import com.drasavo.android.gallery8.app.LoginDialog;
import com.drasavo.android.gallery8.ui.cards.PolaroidAlbum;
import com.drasavo.android.gallery8.ui.cards.PolaroidCard;
import com.drasavo.android.gallery8.ui.cards.PolaroidCardView;

import de.greenrobot.event.EventBus;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields here are shared by the loader's worker thread, the main-thread handler, the location and
 * media callbacks, and the card marshaller.
 */
public class NearbyPolaroidCardFragment extends ListPolaroidCardFragment {

    /**
     * Set by onCreateLoader. While it is null, the network handlers and onPageHidden skip their
     * loader work.
     */
    Loader<Cursor> loader;
    SnackBar snackBar;

    /**
     * Set by the content observer installed in handleLoadResult. onResume reads it, replays
     * onPageShown once and then clears it.
     */
    boolean pendingRefresh = false;
    /**
     * Replaced as a whole by the result of the nearby-media task, never changed in place.
     */
    List<MediaEvent> mediaEvents = new ArrayList();
    /**
     * Replaced by the loader's background fetch. deleteCard and the disconnect handler change it
     * in place, and loadCards wraps this same list.
     */
    List<CardModel> cardModels = new ArrayList();

    /**
     * Reference point for every card's distance. The marshaller calls distanceTo on it, so cards
     * with models need this set by the location callback first.
     */
    Location location;
    PlaceNameProvider placeNameProvider;

    /**
     * Always passes 0 to the superclass; the byte argument is not read.
     */
    public NearbyPolaroidCardFragment(byte ignored) {
        super(0);
    }

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public NearbyPolaroidCardFragment() {
        this((byte) 0);
    }

    /**
     * The loader returns no cursor. loadInBackground stores the posts in cardModels and starts the
     * next stage, so onLoadFinished gets null, and the usable result arrives later through
     * handleLoadResult.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return loader = new AsyncTaskLoader<Cursor>(context) {
            @Override
            public Cursor loadInBackground() {
                // Runs on the loader's worker thread and swaps in a new list rather than filling
                // the old one.
                cardModels = ParseUtil.getNearbyPosts(getActivity());
                // Hands control to the main thread, where the location request is made.
                handler.sendMessage(Message.obtain(handler, 1));
                return null;
            }

        };
    }

    // Message 1: the posts are loaded, now resolve the current location and the nearby media
    Handler handler = new Handler(Looper.getMainLooper()) {
        // Only what == 1 is handled; any other message is ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    MediaLocation.LocationCallback callback = new MediaLocation.LocationCallback() {
                        @Override
                        public void onLocation(Location location, boolean fromLastKnownLocation) {
                            // The location can arrive after the fragment is detached; returning
                            // here keeps the code from touching context or the loader.
                            if (!isAdded()) {
                                return;
                            }
                            // A cached or missing fix is swapped for MediaLocation's best last
                            // location. The MediaLocation instance is created before that static
                            // call, and only the callback's parameter is reassigned here.
                            if (fromLastKnownLocation || location == null) {
                                new MediaLocation(context);
                                location = MediaLocation.getBestLastLocation();
                            }
                            // With no location at all the chain stops here, and the card list is
                            // not refreshed.
                            if (location != null) {
                                // Saved on the fragment so the marshaller can measure distances
                                // from it.
                                NearbyPolaroidCardFragment.this.location = location;
                                new AsyncTask() {
                                    @Override
                                    protected Object doInBackground(Object[] modifiedPosts) {
                                        return MediaManager.getNearbyMedia(NearbyPolaroidCardFragment.this.location);
                                    }

                                    @Override
                                    protected void onPostExecute(Object result) {
                                        // Unchecked cast of the task result, which getNearbyMedia
                                        // supplies.
                                        mediaEvents = (List<MediaEvent>) result;
                                        // The one-column MatrixCursor only marks the load as
                                        // finished; this class builds its cards from cardModels.
                                        handleLoadResult(loader, new MatrixCursor(new String[]{"null"}));
                                    }
                                }.executeOnExecutor(OctoryThreadPoolExecutor.getInstance(), new Void[0]);
                            }

                        }
                    };
                    // The provider is looked up once and reused on later messages.
                    if (NearbyPolaroidCardFragment.this.placeNameProvider == null) {
                        NearbyPolaroidCardFragment.this.placeNameProvider = PlaceNameProvider.getInstance(NearbyPolaroidCardFragment.this.context);
                    }
                    NearbyPolaroidCardFragment.this.placeNameProvider.requestLocation(callback);
                    break;
            }
        }
    };

    /**
     * Reached through EventBus, and called directly by onPageShown when no network is active. It
     * shows a snackbar, empties cardModels and republishes the empty list, but only once a loader
     * exists.
     */
    public void onEvent(NetworkState.OnDisconnected event) {
        Log8.logEvent();
        SnackBar.Builder snack = new SnackBar.Builder(getActivity()).withMessage("No network!").withStyle(SnackBar.Style.DEFAULT);
        snackBar = snack.show();
        if (loader != null) {
            cardModels.clear();
            handleLoadResult(loader, new MatrixCursor(new String[]{"null"}));
        }
    }

    /**
     * forceLoad reruns the whole chain of posts, location, media and rebuild, and then the
     * snackbar is cleared.
     */
    public void onEvent(NetworkState.OnConnected event) {
        Log8.logEvent();
        if (loader != null) {
            loader.forceLoad();
        }
        getSnackBar().clear(true);
    }

    /**
     * Creates a snackbar on first use, so clear can be called even if no disconnect message was
     * ever shown.
     */
    private SnackBar getSnackBar() {
        if (snackBar == null) {
            snackBar = new SnackBar(getActivity());
        }
        return snackBar;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.nearby);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the page-shown steps once for a change seen while the page was away.
        if (pendingRefresh) {
            onPageShown();
            pendingRefresh = false;
        }
    }

    @Override
    public final void onPageShown() {
        super.onPageShown();
        // Guarded so that repeated page shows do not register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // When a network is connected, any snackbar is cleared and nothing is reloaded here.
        // Otherwise the page is handled like a disconnect event.
        NetworkInfo networkInfo = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            getSnackBar().clear(false);
            return;
        }
        onEvent(new NetworkState.OnDisconnected());
    }

    @Override
    public final void onPageHidden() {
        // Unregistering stops network events from reaching a hidden page, and reset drops the
        // loader's state, so a reconnect while hidden triggers no load.
        EventBus.getDefault().unregister(this);
        if (loader != null) {
            loader.reset();
        }
        super.onPageHidden();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cardModelLoader, Cursor cursor) {
        // The cursor from this fragment's loader is always null; the base class handling runs
        // anyway.
        handleLoadResult(cardModelLoader, cursor);
    }

    /**
     * Builds the card for one position. A post whose "posts" list has more than one entry becomes
     * a PolaroidAlbum with photoCount set to that size. For example, 3 entries gives an album of
     * 3, while 1 entry or no list gives a single PolaroidCard.
     */
    private AdapterList.Marshaller<Card> cardMarshaller = new AdapterList.Marshaller<Card>() {
        @Override
        public Card marshal(List list, int position) {
            final CardModel cardModel = (CardModel) list.get(position);
            final PolaroidCard card;
            if (cardModel.post.getList("posts") != null && cardModel.post.getList("posts").size() > 1) {
                card = new PolaroidAlbum(context, R.layout.card_polaroid_inner_content);
                card.data = cardModel;
                card.photoCount = cardModel.post.getList("posts").size();
            } else {
                card = new PolaroidCard(context, R.layout.card_polaroid_inner_content);
                card.data = cardModel;
            }
            if (cardModel == null) {
                card.buildCard();
                cardModels.remove(cardModel);
                setCards(createCards());
            } else {
                // The model id becomes the card id.
                card.setId(String.valueOf(cardModel.getId()));
                card.setHeaderResId(R.layout.card_polaroid_inner_base_header);
                // The title starts as the place name, when the post has one.
                if (!TextUtils.isEmpty(cardModel.post.getString("placeName"))) {
                    card.title = cardModel.post.getString("placeName");
                }
                // distanceTo gives metres. The raw value is kept in distance, and the formatted
                // text goes into subtitle.
                Location postLocation = new Location("");
                postLocation.setLongitude(cardModel.longitude);
                postLocation.setLatitude(cardModel.latitude);
                float distance = location.distanceTo(postLocation);
                card.subtitle = LocationUtils8.formatDistance(context.getResources(), distance);
                card.distance = distance;

                String message = cardModel.post.getString("message");
                // A message takes over the title and moves the place name into locationText. For
                // example, message "Sunset" with place "Pier" gives the title "Sunset" and the
                // text " — Pier". With no message the title stays "Pier" and no locationText is
                // set.
                if (!TextUtils.isEmpty(message)) {
                    card.title = message;
                    if (!TextUtils.isEmpty(cardModel.post.getString("placeName"))) {
                        card.locationText = " — " + cardModel.post.getString("placeName");
                    }
                }
                card.imagePath = cardModel.getContentUri().toString();
                if (cardModel.type == MediaItem.MEDIA_TYPE_VIDEO) {
                    card.userName = cardModel.filePath.getPath();
                }
                card.imagePath = cardModel.thumbUrl;
                if (cardModel.type == MediaItem.MEDIA_TYPE_VIDEO) {
                    card.userName = cardModel.filePath.getPath();
                }
                card.setImageLoader(CardImageLoader.peekInstance());
                card.location = cardModel.getLocation();
                // The writable menu is used only when the model is writable and a user is logged
                // in; every other case gets the plain menu.
                if (cardModel.isWritable()) {
                    if (LoginManager.getInstance().isLoggedIn((Activity) context)) {
                        card.headerMenuRes = R.menu.polaroid_post_writable;
                    } else {
                        card.headerMenuRes = R.menu.polaroid_post;
                    }
                } else {
                    card.headerMenuRes = R.menu.polaroid_post;
                }

                card.headerMenuListener = headerPopupListener;

                card.setOnClickListener(cardClickListener);
                card.backgroundResourceId = R.drawable.polaroid_selector;
                card.setOnSwipeListener(swipeListener);
                card.setOnUndoSwipeListListener(undoSwipeListener);
                card.setOnUndoHideSwipeListListener(undoHideSwipeListener);
                // Swipe listeners are attached, but the card is marked as not swipeable.
                card.swipeable = false;

                card.showSocial = true;

                card.favorSelectedRes = R.drawable.ic_favorite_red_shadow;
                card.favorIconSelectedRes = R.drawable.ic_favorite_pink;
                card.favorRes = R.drawable.ic_favorite_outline_white_shadow;
                card.favorIconRes = R.drawable.ic_favorite_gray;
                card.commentIconActiveRes = R.drawable.ic_insert_comment;
                card.commentIconRes = R.drawable.ic_mode_comment;

                // A card is favored exactly when likeFeedback is set. The count is the liker list
                // size, or 0 when that list is null.
                card.favored = cardModel.likeFeedback != null;
                card.favorCount = cardModel.liker != null ? cardModel.liker.size() : 0;
                card.commentCount = cardModel.commentCount;
                // Built from a configured base setting, the posting user's stored id field, and a
                // fixed 400x400 size query. The post must have a user.
                card.avatarUrl = Encoder8.setting("graph.url") + cardModel.post.getParseUser("user").getString("facebookId") + "/picture?width=400&height=400";

                card.favorClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on favor first requires a login, and the toggle runs only after a
                        // successful login.
                        LoginDialog.requireLogin((Activity) context, new SimpleOnLoginListener() {
                            @Override
                            public void onLoginSuccess() {
                                if (!card.favored) {
                                    // likePost's return value is kept at once as the like
                                    // feedback. After the save, loadFeedback reloads the real
                                    // state and refreshes the view.
                                    cardModel.likeFeedback = ParseUtil.likePost(cardModel.post, new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            ParseUtil.loadFeedback(cardModel, new QueryCallback() {
                                                @Override
                                                public void onQueryResult(ParseException e) {
                                                    card.favored = cardModel.likeFeedback != null;
                                                    card.favorCount = cardModel.liker != null ? cardModel.liker.size() : 0;
                                                    card.commentCount = cardModel.commentCount;
                                                    PolaroidCardView cardView = (PolaroidCardView) card.cardView;
                                                    if (cardView != null) {
                                                        cardView.refreshState();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else if (cardModel.likeFeedback != null) {
                                    // Unliking sends a request only when there is feedback to
                                    // delete. Either way, the reload after the request sets the
                                    // card's state from the model.
                                    ParseUtil.removeFeedback(cardModel.likeFeedback, new DeleteCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            ParseUtil.loadFeedback(cardModel, new QueryCallback() {
                                                @Override
                                                public void onQueryResult(ParseException e) {
                                                    card.favored = cardModel.likeFeedback != null;
                                                    card.favorCount = cardModel.liker != null ? cardModel.liker.size() : 0;
                                                    card.commentCount = cardModel.commentCount;
                                                    PolaroidCardView cardView = (PolaroidCardView) card.cardView;
                                                    if (cardView != null) {
                                                        cardView.refreshState();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                                // optimistic update until the feedback query returns
                                card.favored = !card.favored;
                                // Example: an unfavored card with 4 likes shows as favored with 5
                                // until the feedback query overwrites both values.
                                card.favorCount += (card.favored ? 1 : -1);
                                // cardView stays null until the card has a view, so the refresh is
                                // skipped for cards never shown.
                                PolaroidCardView cardView = (PolaroidCardView) card.cardView;
                                if (cardView != null) {
                                    cardView.refreshState();
                                }
                            }
                        });
                    }
                };

                // The card is built with the model's current counts first. loadFeedback then
                // updates them when its query returns.
                card.buildCard();
                ParseUtil.loadFeedback(cardModel, new QueryCallback() {
                    @Override
                    public void onQueryResult(ParseException e) {
                        card.favored = cardModel.likeFeedback != null;
                        card.favorCount = cardModel.liker != null ? cardModel.liker.size() : 0;
                        card.commentCount = cardModel.commentCount;
                        PolaroidCardView cardView = (PolaroidCardView) card.cardView;
                        if (cardView != null) {
                            cardView.refreshState();
                        }
                    }
                });
            }
            return card;
        }
    };

    @Override
    protected final void deleteCard(Card card) {
        // The card disappears from the list at once, before the remote delete finishes.
        CardModel cardModel = (CardModel) card.data;
        cardModels.remove(cardModel);
        setCards(loadCards());
        ParseUtil.deletePost(cardModel.post, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                // When the delete callback fires, loader 0 is reloaded without checking the
                // exception.
                final Loader loader = getLoaderManager().getLoader(0);
                if (loader != null) {
                    loader.forceLoad();
                }
            }
        });
    }

    @Override
    protected final List<Card> createCards() {
        return loadCards();
    }

    /**
     * Each call returns a new AdapterList over the same cardModels list, so later changes to that
     * list show through it.
     */
    @Override
    protected final List<Card> loadCards() {
        return new AdapterList(cardModels, cardMarshaller);
    }

    @Override
    public final void handleLoadResult(final Loader<Cursor> loader, Cursor cursor) {
        super.handleLoadResult(loader, cursor);

        // a change to the stored cards triggers a refresh on the next resume; the observer of the
        // previous result is replaced
        observeCards(new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Only marks the page for refresh; the reload happens on the next onResume.
                pendingRefresh = true;
            }

            @Override
            public void onChange(boolean selfChange) {
                // Forwards to the two-argument overload with no URI, so both paths only set the
                // same flag.
                onChange(selfChange, null);
            }
        });
    }
}

/*
 * Shows recent posts as polaroid cards that are loaded from Parse on a background loader. The
 * loader returns an empty cursor that only signals completion, while the posts themselves land in
 * the shared cards list. An AdapterList wraps that list, and a marshaller turns each CardModel
 * into a PolaroidCard or PolaroidAlbum with menus, favor handling and a feedback query. Merlin
 * tracks network state: it is built in onCreateView, then bound and registered in onPageShown and
 * unbound in onPageHidden. onCreateView must therefore run before onPageShown. A disconnect
 * empties the list and a reconnect forces a reload.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.novoda.merlin.Merlin;
import com.novoda.merlin.MerlinException;
import com.novoda.merlin.MerlinLog;
import com.novoda.merlin.registerable.MerlinRegisterer;
import com.novoda.merlin.registerable.Registerer;
import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.connection.Connector;
import com.novoda.merlin.registerable.disconnection.Disconnectable;
import com.novoda.merlin.registerable.disconnection.Disconnector;
import com.novoda.merlin.service.MerlinService;
import com.novoda.merlin.service.MerlinServiceBinder;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.ellevan.listener.SimpleOnLoginListener;
import com.ellevan.model.CardModel;
import com.ellevan.model.Feedback;
import com.ellevan.model.MediaEvent;
import com.ellevan.model.MediaItem;
import com.ellevan.network.LoginManager;
import com.ellevan.network.ParseUtil;
import com.ellevan.parseutil.QueryCallback;
import com.ellevan.util.AdapterList;
import com.ellevan.util.DateUtils8;
import com.ellevan.util.Log8;
import com.ellevan.util.Encoder8;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.CardImageLoader;
import com.drasavo.android.gallery8.app.LoginDialog;
import com.drasavo.android.gallery8.ui.cards.PolaroidAlbum;
import com.drasavo.android.gallery8.ui.cards.PolaroidCard;
import com.drasavo.android.gallery8.ui.cards.PolaroidCardView;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentPolaroidCardFragment extends ListPolaroidCardFragment implements Connectable, Disconnectable {

	/**
	 * Kept so that hiding the page can reset it and connectivity callbacks can reload; it stays
	 * null until onCreateLoader runs, and until then onConnect and onDisconnect do nothing.
	 */
	private Loader<Cursor> cursorLoader;

	private List<MediaEvent> mediaEvents = new ArrayList<MediaEvent>();

	/**
	 * Replaced as a whole on the loader thread by loadInBackground, read by the marshaller, and
	 * changed in place by deleteCard, onDisconnect and the null-model branch.
	 */
	List<CardModel> cards = new ArrayList<CardModel>();

	/**
	 * Set by the content observer and consumed in onResume, so a data change triggers at most one
	 * reload per resume.
	 */
	boolean needsReload;

	private Merlin merlin;

	/**
	 * The byte argument is not read; the no-argument constructor delegates here.
	 */
	public RecentPolaroidCardFragment(byte ignored) {
		super(0);
		needsReload = false;
	}

	public RecentPolaroidCardFragment() {
		this((byte) 0);
	}

	@Override
	public String getTitle() {
		return getString(R.string.recent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replays onPageShown, which binds Merlin again and rechecks connectivity, then clears the
		// flag so later resumes do nothing until the observer fires again.
		if (needsReload) {
			onPageShown();
			needsReload = false;
		}
	}

	@Override
	public void onPageShown() {
		super.onPageShown();
		MerlinServiceBinder binder = merlin.serviceBinder;
		// onPageHidden unbinds and nulls the connection, so each show after a hide creates and
		// binds a fresh one.
		if (binder.connection == null) {
			binder.connection = new MerlinServiceBinder.Connection(binder.connector, binder.disconnector);
		}
		Intent intent = new Intent(binder.context, MerlinService.class);
		binder.context.bindService(intent, binder.connection, Context.BIND_AUTO_CREATE);

		Registerer registerer = merlin.registerer;
		// onCreateView fills both registerers, so these exceptions only fire if that setup
		// changes.
		if (registerer.connectableRegisterer == null) {
			throw new MerlinException("You must call " + Merlin.Builder.class.getSimpleName()
					+ ".withConnectableCallbacks()before registering a " + Connectable.class.getSimpleName());
		}
		registerer.connectableRegisterer.register(this);
		Registerer disconnectRegisterer = merlin.registerer;
		if (disconnectRegisterer.disconnectableRegisterer == null) {
			throw new MerlinException("You must call " + Merlin.Builder.class.getSimpleName()
					+ ".withDisconnectableCallbacks()before registering a " + Disconnectable.class.getSimpleName());
		}
		disconnectRegisterer.disconnectableRegisterer.register(this);

		ConnectivityManager cm =
				(ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnected();

		// Calls onDisconnect straight away when there is no connected active network, emptying the
		// list if a loader already exists.
		if(!isConnected){
			onDisconnect();
		}
	}

	@Override
	public void onPageHidden() {
		MerlinServiceBinder binder = merlin.serviceBinder;
		if (binder.connection != null) {
			binder.context.unbindService(binder.connection);
			binder.connection = null;
		}
		// Resetting here lets the list be loaded again the next time the page is shown.
		if(cursorLoader!=null)cursorLoader.reset();
		super.onPageHidden();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		handleLoadResult(loader, data);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The cursor has one column and no rows, and the real result is the new cards list
		// assigned here.
		cursorLoader = new AsyncTaskLoader<Cursor>(context) {
			@Override
			public Cursor loadInBackground() {
				cards = ParseUtil.getMainPosts();
				return new MatrixCursor(new String[]{"null"});
			}
		};
		return cursorLoader;
	}

	@Override
	protected List<Card> createCards() {
		return loadCards();
	}

	@Override
	protected List<Card> loadCards() {
		// A new wrapper is needed after every load because loadInBackground replaces the cards
		// reference rather than filling the old list.
		return new AdapterList<>(cards,marshaller);
	}

	private AdapterList.Marshaller<Card> marshaller = new AdapterList.Marshaller<Card>() {
		@Override
		public Card marshal(List list, int index) {

			final CardModel cardModel = (CardModel)list.get(index);
			final PolaroidCard card;
			// More than one entry in "posts" makes an album; for example, 3 entries give a
			// PolaroidAlbum with photoCount 3, while a missing list or 0 or 1 entries give a
			// single PolaroidCard.
			if (cardModel != null && cardModel.post.getList("posts") != null &&
					cardModel.post.getList("posts").size() > 1) {
				card = new PolaroidAlbum(context, R.layout.card_polaroid_inner_content);
				card.data = cardModel;
				card.photoCount = cardModel.post.getList("posts").size();
			} else {
				card = new PolaroidCard(context, R.layout.card_polaroid_inner_content);
				card.data = cardModel;
			}

			// A null model gets a bare built card; the null entry is removed from cards and the
			// adapter is reset with a fresh list, so the empty card is only returned for this one
			// call.
			if (cardModel == null) {
				card.buildCard();
				cards.remove(cardModel);
				setCards(createCards());
				return card;
			}
			
			card.setId(String.valueOf(cardModel.getId()));
			card.setHeaderResId(R.layout.card_polaroid_inner_base_header);
			if(!TextUtils.isEmpty(cardModel.post.getString("placeName"))) {
				card.title = cardModel.post.getString("placeName");
			}

			CharSequence relativeTime = DateUtils8.relativeTime(context.getResources(), cardModel.date, new Date());
			if(relativeTime != null) {
				card.subtitle = relativeTime.toString();
			}

			// A message takes the title over the place name, and the place then moves to
			// locationText; for example, message "Hi" and place "Park" give title "Hi" and
			// locationText " — Park".
			String message = cardModel.post.getString("message");
			if (!TextUtils.isEmpty(message)) {
				card.title = message;
				if (!TextUtils.isEmpty(cardModel.post.getString("placeName"))) {
					card.locationText = " — " + cardModel.post.getString("placeName");
				}
			}

			// getCardTitle also returns this date string as the card's title.
			card.description = new SimpleDateFormat("yyyy/MM/dd").format(cardModel.date.getTime());
			card.imagePath = cardModel.thumbUrl;
			if (cardModel.type == MediaItem.MEDIA_TYPE_VIDEO) {
				card.userName = cardModel.filePath.getPath();
			}
			card.setImageLoader(CardImageLoader.peekInstance());
			card.location = cardModel.getLocation();
			// The writable menu needs both a writable post and a logged-in user; otherwise the
			// plain menu is used.
			if (cardModel.isWritable()) {
				if (LoginManager.getInstance().isLoggedIn((Activity) context)) {
					card.headerMenuRes = R.menu.polaroid_post_writable;
				} else {
					card.headerMenuRes = R.menu.polaroid_post;
				}
			}else {
				card.headerMenuRes = R.menu.polaroid_post;
			}
			card.headerMenuListener = headerPopupListener;
			card.setOnClickListener(cardClickListener);
			card.backgroundResourceId = R.drawable.polaroid_selector;

			card.setOnSwipeListener(swipeListener);
			card.setOnUndoSwipeListListener(undoSwipeListener);
			card.setOnUndoHideSwipeListListener(undoHideSwipeListener);
			// Swipe listeners are attached, but swiping is turned off here.
			card.swipeable = false;
			card.showSocial = true;
			card.favorSelectedRes = R.drawable.ic_favorite_red_shadow;
			card.favorIconSelectedRes = R.drawable.ic_favorite_pink;
			card.favorRes = R.drawable.ic_favorite_outline_white_shadow;
			card.favorIconRes = R.drawable.ic_favorite_gray;
			card.commentIconActiveRes = R.drawable.ic_insert_comment;
			card.commentIconRes = R.drawable.ic_mode_comment;
			card.favored = cardModel.likeFeedback != null;
			card.favorCount = cardModel.liker != null ? cardModel.liker.size() : 0;
			card.commentCount = cardModel.commentCount;
			// Needs a non-null "user" on the post; the URL is the configured graph prefix, the
			// poster's facebookId and a 400x400 picture query.
			card.avatarUrl = Encoder8.setting("graph.url") + cardModel.post.getParseUser("user").getString("facebookId") +
					"/picture?width=400&height=400";

			card.favorClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginDialog.requireLogin((Activity) context, new SimpleOnLoginListener() {
						@Override public void onLoginSuccess() {
							if (!card.favored) {
								Feedback feedback = ParseUtil.likePost(
										cardModel.post, new SaveCallback() {
											@Override public void done(ParseException e) {
												ParseUtil.loadFeedback(cardModel, new QueryCallback() {
													@Override public void onQueryResult(ParseException e) {
														card.favored = cardModel.likeFeedback != null;
														card.favorCount = cardModel.liker != null ? cardModel.liker.size() :
																0;
														card.commentCount = cardModel.commentCount;
														refreshCardState(card);
													}
												});
											}
										});
								// Stored right away so that a later unlike has a feedback object
								// to remove.
								cardModel.likeFeedback = feedback;
							} else {
								// Without a stored feedback object the unlike stays local and no
								// server call is made.
								if (cardModel.likeFeedback != null) {
									ParseUtil.removeFeedback(cardModel.likeFeedback, new DeleteCallback() {
										@Override public void done(ParseException e) {
											ParseUtil.loadFeedback(cardModel, new QueryCallback() {
												@Override public void onQueryResult(ParseException e) {
													card.favored = cardModel.likeFeedback != null;
													card.favorCount = cardModel.liker != null ? cardModel.liker.size() :
															0;
													card.commentCount = cardModel.commentCount;
													refreshCardState(card);
												}
											});
										}
									});
								}
							}
							// An optimistic toggle applied before the server answers; for example,
							// an unfavored card with count 4 shows favored with 5 at once, and the
							// feedback callback later overwrites both values with what is loaded.
							card.favored = !card.favored;
							card.favorCount += card.favored ? 1 : -1;
							refreshCardState(card);
						}
					});
				}
			};
			// Built before the feedback query starts; refreshCardState skips cards that have no
			// view yet.
			card.buildCard();

			// Every marshal call starts its own feedback query, which then sets the favored flag,
			// like count and comment count from the loaded model.
			ParseUtil.loadFeedback(cardModel, new QueryCallback() {
				@Override public void onQueryResult(ParseException e) {
					card.favored = cardModel.likeFeedback != null;
					card.favorCount = cardModel.liker != null ? cardModel.liker.size() : 0;
					card.commentCount = cardModel.commentCount;
					refreshCardState(card);
				}
			});

			return card;
		}
	};

	// Redraws the card's view, if it is attached, after its favor/comment state changed.
	private static void refreshCardState(PolaroidCard card) {
		PolaroidCardView cardView = (PolaroidCardView) card.cardView;
		if (cardView != null) {
			cardView.refreshState();
		}
	}

	@Override
	protected String getCardTitle(PolaroidCard card) {
		return card.description;
	}

	@Override
	public void handleLoadResult(Loader<Cursor> loader, Cursor data) {
		super.handleLoadResult(loader, data);
		// A change to any CardModel row only sets the flag; the reload happens on the next
		// onResume. The observer of the previous result is replaced.
		observeCards(new ContentObserver(new Handler()) {
			@Override public void onChange(boolean selfChange) {
				// Forwards to the two-argument form, so both callbacks only set the reload flag.
				this.onChange(selfChange, null);
			}

			@Override public void onChange(boolean selfChange, Uri uri) {
				needsReload=true;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assembles Merlin by hand from builder fields, with hostname and bindableRegisterer left
		// at the builder's values.
		Merlin.Builder builder = new Merlin.Builder();
		builder.connectableRegisterer = new MerlinRegisterer<>();
		builder.connector = new Connector(builder.connectableRegisterer);
		builder.disconnectableRegisterer = new MerlinRegisterer<>();
		builder.disconnector = new Disconnector(builder.disconnectableRegisterer);
		// A static switch, so this turns on Merlin logging for the whole process.
		MerlinLog.LOGGING = true;
		MerlinServiceBinder serviceBinder = new MerlinServiceBinder(this.getActivity(),
				builder.connector, builder.disconnector, builder.hostname);
		Registerer registerer = new Registerer(builder.connectableRegisterer,
				builder.disconnectableRegisterer, builder.bindableRegisterer);

		merlin = new Merlin(serviceBinder, registerer);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDisconnect() {
		Log8.trace();
		// Clears cards and passes an empty cursor through handleLoadResult, so the list shows
		// empty and a fresh observer is registered.
		if (cursorLoader != null) {
			cards.clear();
			handleLoadResult(cursorLoader, new MatrixCursor(new String[]{"null"}));
		}
	}

	@Override
	public void onConnect() {
		Log8.trace();
		if (cursorLoader != null) {
			// Runs loadInBackground again, which fetches the posts again.
			cursorLoader.forceLoad();
		}
	}

	@Override
	protected void deleteCard(final Card card) {
		// The card leaves the list before the server delete; the callback then reloads loader 0
		// whether or not the delete failed.
		CardModel model = (CardModel)card.data;
		cards.remove(model);
		setCards(loadCards());
		ParseUtil.deletePost(model.post,new DeleteCallback() {

			@Override public void done(ParseException e) {
				Loader loader = getLoaderManager().getLoader(0);
				if (loader != null)
					loader.forceLoad();
			}

		});
	}
}

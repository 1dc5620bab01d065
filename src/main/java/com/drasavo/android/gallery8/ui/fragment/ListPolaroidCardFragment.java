/*
 * Abstract fragment that lists cards in a CardListView, with subclasses supplying the cards
 * through loadCards. Loader 0 starts when the page is shown and is destroyed when it is hidden.
 * Each finished load with a non-null cursor rebuilds the list through setCards. A swipe only
 * records the card in swipedCards, and removeSwipedCards deletes those records on a card click or
 * page hide, which gives the undo listeners time to cancel. A scroll listener takes the card with
 * the most visible height as position, which drives the action-bar title and is saved across
 * recreation.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.model.Setting;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.novoda.notils.cursor.CursorList;
import com.ellevan.media.ImageLoader8;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.Album;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaEvent;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.util.Arrays8;
import com.ellevan.util.Sqluery;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.EditMediaActivity;
import com.drasavo.android.gallery8.app.ShareActivity;
import com.drasavo.android.gallery8.app.TmpPolaroidCardActivity;
import com.drasavo.android.gallery8.app.ViewPagerLifecycle;
import com.drasavo.android.gallery8.ui.cards.PolaroidCard;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardListView;
import it.gmariotti.cardslib.library.view.listener.SwipeOnScrollListenerWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ListPolaroidCardFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, ViewPagerLifecycle {

	protected Context context;
	protected int titleRes = R.string.photo_map;

	public ListPolaroidCardFragment() {
	}

	public ListPolaroidCardFragment(int position) {
		this.position = position;
	}

	/**
	 * A null argument maps to position 0, and any non-Integer object throws ClassCastException at
	 * the cast.
	 */
	public ListPolaroidCardFragment(Object position) {
		this(position != null ? ((Integer) position).intValue() : 0);
	}

	/**
	 * These listeners are built at construction and read context and tracker, which are set only
	 * in onCreateView and onActivityCreated. They must not fire before those run.
	 */
	protected CardHeader.OnClickCardHeaderPopupMenuListener headerPopupListener = new HeaderMenuListener(
			this);

	protected Card.OnSwipeListener swipeListener = new SwipeListener(this);

	protected Card.OnUndoSwipeListListener undoSwipeListener = new UndoSwipeListener(
			this);


	protected Card.OnUndoHideSwipeListListener undoHideSwipeListener = new UndoHideSwipeListener(
			this);

	protected Card.OnCardClickListener cardClickListener = new CardClickListener(
			this);
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.context = getActivity();
		return inflater.inflate(R.layout.fragment_list_polaroid, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// swipedCards and tracker are created here, so removeSwipedCards and the listeners'
		// logging need this method to have run first. A saved position overrides the one given to
		// the constructor.
		swipedCards = new HashMap<String, Card>();
		tracker = EasyTracker.getInstance(context);
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("position");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The observer of stored cards that observeCards registered last; unregistered when it is
	 * replaced and at destroy.
	 */
	private ContentObserver cardsObserver;

	/**
	 * Registers an observer of the stored cards in place of the one registered before.
	 */
	void observeCards(ContentObserver observer) {
		// Unregistering the previous observer first keeps at most one registered by this fragment,
		// so the single unregister in onDestroy is enough.
		if (cardsObserver != null) {
			ActiveAndroid.getContext().getContentResolver().unregisterContentObserver(cardsObserver);
		}
		Model.registerContentObserver(CardModel.class, true, cardsObserver = observer);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cardsObserver != null) {
			ActiveAndroid.getContext().getContentResolver().unregisterContentObserver(cardsObserver);
		}
	}

	/**
	 * Last state reported to ScrollListener. While it is idle, onScroll leaves position and the
	 * title alone.
	 */
	private int scrollState = 0;

	@Override
	public void onPageShown() {
		// restartLoader replaces any earlier loader 0, and forceLoad starts it at once, so
		// onLoadFinished ends in setCards. Resetting to idle keeps the first layout's onScroll
		// from overwriting position.
		getLoaderManager().restartLoader(0, null, ListPolaroidCardFragment.this)
				.forceLoad();

		scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	}

	@Override
	public void onPageHidden() {
		// Hiding the page stops loader 0 and deletes the swiped cards, so undo works only while
		// the page stays visible.
		getLoaderManager().destroyLoader(0);
		removeSwipedCards();
	}

	/** For a list shown outside a view pager: loads and commits the cards as a shown page does. */
	public void resumeCards() {
		onPageShown();
	}

	public void pauseCards() {
		onPageHidden();
	}

	protected CardListView cardList;
	/**
	 * Adapter position of the current card. It is set by clicks, by scrolling and by saved state,
	 * read by setSelection, and set to -1 when the item there cannot be taken as a PolaroidCard.
	 */
	protected int position;
	private CardArrayAdapter adapter;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		handleLoadResult(loader, data);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);

	}

	Map<String, Card> swipedCards;
	EasyTracker tracker;

	/**
	 * Each recorded card goes through deleteCard, which also reloads loader 0. Clearing afterwards
	 * keeps a later call from deleting the same card twice.
	 */
	public final void removeSwipedCards() {
		for (Map.Entry<String, Card> card : swipedCards.entrySet()) {
			deleteCard(card.getValue());
		}
		swipedCards.clear();
	}

	protected abstract List<Card> loadCards();

	/**
	 * Only loader 0 is handled. The cursor serves only as a non-null signal, and the cards come
	 * from loadCards, not from its rows.
	 */
	public void handleLoadResult(Loader<Cursor> loader, Cursor data) {
		if (data != null) {
			switch (loader.getId()) {
			case 0:
				setCards(loadCards());
				break;
			default:
				break;
			}
		}
	}






	/**
	 * An empty list opens nothing; otherwise the card ids are unboxed into a long[] extra.
	 */
	protected final void openPolaroidCards(List<CardModel> cards) {
		if (!cards.isEmpty()) {
			Intent intent = new Intent(context, TmpPolaroidCardActivity.class);
			intent.putExtra("cards",
					Arrays8.unboxLongArray(MediaManager.getIds(cards).toArray(
							new Long[] {})));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	/**
	 * Wraps one card in a one-element list so the editor opens the same way as for a list.
	 */
	protected final void editCard(CardModel card) {
		List<CardModel> cards = new ArrayList<CardModel>();
		cards.add(card);
		editMediaList(card, cards);
	}

	/**
	 * The same id array goes under both media_ids and cards, and media_id carries the chosen
	 * card's id.
	 */
	protected final void editMediaList(CardModel card, List<CardModel> cards) {

		Intent intent = new Intent(context, EditMediaActivity.class);
		intent.putExtra("media_id", card.getId());
		intent.putExtra("media_ids",
				Arrays8.unboxLongArray(MediaManager.getIds(cards).toArray(
						new Long[] {})));
		intent.putExtra("cards",
				Arrays8.unboxLongArray(MediaManager.getIds(cards).toArray(
						new Long[] {})));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	/**
	 * An album shares all its media ids and a CardModel shares its own id. Any other data type sends
	 * an empty array. The album cursor is closed once the ids are copied.
	 */
	protected final void shareCard(Card card) {
		long[] ids = new long[] {};
		if (card.data instanceof Album) {
			CursorList<CardModel> cardList = ((Album) card.data).toCardList();
			ids = Arrays8.unboxLongArray(MediaManager.getIds(cardList).toArray(
					new Long[] {}));
			cardList.close();
		} else if (card.data instanceof CardModel) {
			CardModel ca = (CardModel) card.data;
			ids = new long[] { ca.getId() };
		}

		Intent intent = new Intent(context, ShareActivity.class);
		intent.setAction("post");
		intent.putExtra("media_ids", ids);
		startActivity(intent);
	}

	protected String getCardTitle(PolaroidCard card) {
		return null;
	}

	protected void onCardActivated(PolaroidCard card) {

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updateTitleForPosition(int listPosition) {
		PolaroidCard card = null;
		try {
			// Any exception from the lookup or the cast leaves card null, so the title stays as it
			// was. A null from getCardTitle also leaves it.
			card = (PolaroidCard) cardList.getItemAtPosition(listPosition);
		} catch (Exception ex) {
		}
		if (null != card && getActivity().getActionBar() != null) {
			String title = getCardTitle(card);
			if (null != title) {
				getActivity().getActionBar().setTitle(title);
			}
		}

	}

	public final void setCards(List<Card> newCards) {
		View view = getView();
		if (view != null) {
			CardListView cardListView = (CardListView) view
					.findViewById(R.id.card_list_polaroid);
			if (cardListView != null) {
				// When the same list view is still bound, the content is swapped with notification
				// off during clear and addAll, so the list redraws once at notifyDataSetChanged.
				if (cardList != null && cardList == cardListView) {
					adapter.setNotifyOnChange(false);
					adapter.clear();
					adapter.addAll(newCards);
					adapter.notifyDataSetChanged();
				} else {
					adapter = new CardArrayAdapter(context, newCards);
					ListPolaroidCardFragment.ScrollListener listener = new ListPolaroidCardFragment.ScrollListener(
							ImageLoader8.getInstance().imageLoader);
					// A subclass scroll listener is chained through extraListeners, and it also
					// causes a placeholder header view to be added above the cards, which shifts
					// adapter positions by one.
					AbsListView.OnScrollListener extraListener = getScrollListener();
					if (extraListener != null) {
						if (listener.extraListeners == null) {
							listener.extraListeners = new HashSet<AbsListView.OnScrollListener>();
						}
						listener.extraListeners.add(extraListener);
					}
					adapter.enableUndo();
					adapter.enableTwoViewTypes();
					cardList = cardListView;
					if (cardList != null) {
						ViewGroup vg = (ViewGroup) cardList.getParent();
						vg.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
						cardList.setOnScrollListener(new SwipeOnScrollListenerWrapper(
								listener));
						if (getScrollListener() != null) {
							cardList.addHeaderView(getActivity()
									.getLayoutInflater().inflate(
											R.layout.view_header_placeholder,
											cardList, false));
						}
						// setSelection restores the saved position. The title is set here because
						// onScroll ignores idle layout passes.
						cardList.setAdapter(adapter);
						cardList.setSelection(position);
						cardList.setPinchListener(getPinchListener());
						// Pinch scaling is enabled only in AlbumPolaroidCardFragment instances.
						cardList.setScaleGestureEnabled(this instanceof AlbumPolaroidCardFragment);
						updateTitleForPosition(position);
					}
				}
			}
		}

	}

	public CardListView.PinchListener getPinchListener() {
		return null;
	}

	public AbsListView.OnScrollListener getScrollListener() {
		return null;
	}

	/**
	 * Pauses image loading during both scroll and fling, and forwards each event to extraListeners
	 * after its own handling.
	 */
	public class ScrollListener extends PauseOnScrollListener {

		Set<AbsListView.OnScrollListener> extraListeners;

		public ScrollListener(ImageLoader imageLoader) {
			super(imageLoader, true, true);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			ListPolaroidCardFragment.this.scrollState = scrollState;
			// When scrolling settles, the item at position goes to onCardActivated. If the lookup
			// or cast throws, position becomes -1.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				try {
					onCardActivated((PolaroidCard) view
							.getItemAtPosition(position));
				} catch (Exception ex) {
					position = -1;
				}
			}
			if (extraListeners != null) {
				for (AbsListView.OnScrollListener extraListener : extraListeners) {
					if (extraListener != null) {
						extraListener.onScrollStateChanged(view, scrollState);
					}
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			int visibileCardIndex = 0;
			int visibleCardHeight = 0;

			// find the child with the largest visible height
			int h = view.getHeight();
			int count = view.getChildCount();
			int top;
			int bottom;
			for (int i = 0; i < count; i++) {
				int height = 0;
				View itemView = view.getChildAt(i);
				if (itemView.getHeight() > 0) {
					top = itemView.getTop();
					bottom = itemView.getBottom();
					// Each child is clipped to the list bounds before it is measured. For example,
					// with a list 1000 high, a child spanning -300..400 counts 400 and one
					// spanning 400..1200 counts 600, so the second wins; on a tie the earlier
					// child is kept.
					top = top < 0 ? 0 : top;
					bottom = bottom > h ? h : bottom;
					height = bottom - top;
					if (height > visibleCardHeight) {
						visibileCardIndex = i;
						visibleCardHeight = height;
					}
				}
			}
			// Child indexes count from the first visible item; for example, child 1 with
			// firstVisibleItem 5 is adapter position 6.
			visibileCardIndex += firstVisibleItem;
			super.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
			if (scrollState != SCROLL_STATE_IDLE && position != visibileCardIndex) {
				position = visibileCardIndex;
				updateTitleForPosition(visibileCardIndex);
			}
			PlaceNameProvider.scheduleDisable();
			if (extraListeners != null) {
				for (AbsListView.OnScrollListener extraListener : extraListeners) {
					if (extraListener != null) {
						extraListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}
			}
		}

	}

	private List<Card> pendingCards = new ArrayList<Card>();

	protected abstract List<Card> createCards();

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	protected void deleteCard(Card card) {
		Object data = card.data;
		if (data instanceof CardModel) {
			CardModel model = (CardModel) data;
			if (model.autogen) {
				deleteMedia(model);
			} else {
				model.delete();
				model.deleteRemote();
			}
		} else if (data instanceof MediaEvent) {
			MediaEvent event = (MediaEvent) data;
			event.deleteRemote();
		} else if (data instanceof Album) {
			Album alb = (Album) data;
			CursorList<CardModel> list = alb.toCardList();
			for (CardModel media : list) {
				deleteMedia(media);
			}
			list.close();
		}
		Loader loader = getLoaderManager().getLoader(0);
		if (loader != null) {
			loader.forceLoad();
		}
		Setting.set("last_time_autogen_card", MediaManager.getAutogenCards().size());
	}

	private void deleteMedia(CardModel c) {
		// The MediaStore table is chosen by media type, video or else images, and the row whose
		// _ID equals the card's media item id is deleted.
		Uri uri = c.type == MediaItem.MEDIA_TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		c.mediaItem.delete();
		Sqluery query = Sqluery.where(BaseColumns._ID, c.getMediaItemId());
		context.getContentResolver().delete(uri, query.selection, query.selectionArgs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
		// On Honeycomb and later, a transition with no animation from super loads nextAnim itself.
		// When an animation exists, the view gets a hardware layer on the next frame and loses it
		// when the animation ends.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (anim == null && nextAnim != 0) {
				anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
			}
			if (anim != null) {
				View view = getView();
				view.post(new EnableLayerRunnable(this, view));
				anim.setAnimationListener(new AnimationEndListener(this, view));
			}
		}
		return anim;
	}
}

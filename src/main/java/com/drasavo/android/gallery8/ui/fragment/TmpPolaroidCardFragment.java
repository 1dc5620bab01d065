/*
 * Shows a swipeable list of polaroid cards, built either from a remote Parse post and its
 * sub-posts (post mode) or from local card ids passed in the launching intent, with a draggable
 * panel that pairs a map of the cards' locations with a photo pager. The loader fills the shared
 * cards list on a background thread, then posts message 2 to a main-thread handler. On the first
 * such message the handler builds the panel, and on later ones it refreshes the map, pager and
 * listener. Two marshallers turn each model into a PolaroidCard, and only the post-mode marshaller
 * adds social state and like handling.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

import com.github.pedrovgs.DraggablePanel;
import com.github.pedrovgs.DraggableView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.ellevan.listener.SimpleOnLoginListener;
import com.ellevan.model.CardModel;
import com.ellevan.model.Feedback;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.model.MediaStory;
import com.ellevan.network.ParseUtil;
import com.ellevan.parseutil.QueryCallback;
import com.ellevan.util.AdapterList;
import com.ellevan.util.Arrays8;
import com.ellevan.util.DateUtils8;
import com.ellevan.util.Encoder8;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.CardImageLoader;
import com.drasavo.android.gallery8.app.LoginDialog;
import com.drasavo.android.gallery8.ui.cards.PolaroidCard;
import com.drasavo.android.gallery8.ui.cards.PolaroidCardView;

import it.gmariotti.cardslib.library.internal.Card;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TmpPolaroidCardFragment extends ListPolaroidCardFragment {
	UpdateDataListener listener;
	private Loader<Cursor> cursorLoader;
	/**
	 * Model list shared by every part of the fragment: the loader assigns it on its background
	 * thread, and the marshallers, location collection, pager and card activation read it on the
	 * main thread after message 2 arrives.
	 */
	List<CardModel> cards;
	String postId;
	/**
	 * Decided solely by whether a post id was found, and it picks both the marshaller and which
	 * key is saved on rotation.
	 */
	boolean isPostMode;
	DraggablePanel mapPanel;
	PhotoMapFragment mapFragment;
	PhotoPagerFragment pagerFragment;

	/**
	 * Parallel lists filled by collectLocations: locations and contentUris hold only the cards
	 * that have both, and locationIndexes has one entry per card giving its position in those
	 * lists or -1.
	 */
	ArrayList<Location> locations;
	ArrayList<Uri> contentUris;
	ArrayList<Integer> locationIndexes;
	long[] cardIds;

	public TmpPolaroidCardFragment() {
		super(0);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state wins over the intent, so after a rotation the ids come back from the bundle
        // written by onSaveInstanceState.
        if (savedInstanceState != null) {
			cardIds = savedInstanceState.getLongArray("cards");
			postId = savedInstanceState.getString("post_id");
        } else {
            Intent intent = getActivity().getIntent();
			cardIds = intent.getLongArrayExtra("cards");
            postId = intent.getStringExtra("post_id");
        }

		if (postId != null) {
			isPostMode = true;
		} else {
			isPostMode = false;
		}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

		// Only one of the two keys is written; restoring reads both, and the missing one comes
		// back null, which keeps isPostMode unchanged.
		if (!isPostMode) {
			outState.putLongArray("cards", cardIds);
		} else {
	        outState.putString("post_id", postId);
		}
    }

    @Override
    public final String getTitle() {
        return getString(R.string.recent);
    }

	@Override
	public void onResume() {
		super.onResume();
		super.resumeCards();
	}

	@Override
	public void onPause() {
		super.onPause();
		super.pauseCards();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Returns a one-column cursor with no rows only to signal that loading finished; the real
		// data goes into cards and reaches the UI through the handler.
		cursorLoader = new AsyncTaskLoader(context) {
				@Override
				public Object loadInBackground() {
					MatrixCursor data = null;

					// With neither ids nor post id, it returns null and posts no message, so the
					// panel is never built.
					if (cardIds != null || postId != null) {
						if (isPostMode) {
							// 从parse初始化
							CardModel post = ParseUtil.getPost(postId);
							// A post that fails to load also returns null before the handler is
							// notified.
							if (post == null) {
								return data;
							}

							// A post with a posts value is shown as its sub-posts; otherwise the
							// list holds just that one post.
							if (post.posts != null) {
								cards = ParseUtil.getSubPosts(post.post);
							} else {
								cards = new ArrayList<CardModel>();
								cards.add(post);
							}
						} else {
							// 从本地cardIds初始化
							cards = MediaManager.getCardModels(Arrays8.boxLongArray(cardIds));
						}

						// Posted after cards is assigned, so the main-thread handler always sees
						// the new list when it sets up or refreshes the panel.
						handler.sendMessage(Message.obtain(handler, 2));
						data = new MatrixCursor(new String[] { "null" });
					}

					return data;
				}
			};
			
		return cursorLoader;
	}

	@Override
	protected final List<Card> createCards() {
		return loadCards();
	}

	/**
	 * Wraps cards in an AdapterList whose marshaller turns the model at a position into a
	 * PolaroidCard; createCards delegates here, so both paths share the post-mode choice.
	 */
	@Override
	protected final List<Card> loadCards() {
		return isPostMode
			? new AdapterList<Card>(cards, feedMarshaller)
			: new AdapterList<Card>(cards, otherMarshaller);
	}

	// Updates the social views of an already built card
	static void refreshCard(PolaroidCard card) {
		// A card whose view is not built yet is skipped; its state fields are still set and picked
		// up when the view is created.
		PolaroidCardView cardView = (PolaroidCardView) card.cardView;
		if (cardView != null) {
			cardView.refreshState();
		}
	}

    /**
     * Post-mode marshaller: builds the card from remote post fields, adds like and comment
     * controls, and starts a feedback query so the counts catch up after the card is built.
     */
    private AdapterList.Marshaller<Card> feedMarshaller = new AdapterList.Marshaller<Card>() {
            @Override
            public final Card marshal(List list, int position) {
                final CardModel model = (CardModel) list.get(position);
                final PolaroidCard card = new PolaroidCard(context, R.layout.card_polaroid_inner_content);

                card.data = model;
                // A null model still yields an empty built card, and cards.remove(null) drops the
                // first null entry before the whole card list is rebuilt through setCards.
                if (model == null) {
                    card.buildCard();
                    cards.remove(model);
                    setCards(createCards());
                } else {
                    card.setId(String.valueOf(model.getId()));
                    card.setHeaderResId(R.layout.card_polaroid_inner_base_header);

                    // 事件标题
                    List<String> locations = model.getLocations();
                    // The title falls back to the first location name, and a non-empty post
                    // message overrides it.
                    if (!locations.isEmpty()) {
                        card.title = locations.get(0);
                    }
                    String title = model.post.getString("message");
                    if (!TextUtils.isEmpty(title)) {
                        card.title = title;
                    }

                    CharSequence subtitle = DateUtils8.relativeTime(
                        context.getResources(), model.date, new Date());
                    if (subtitle != null) {
                        card.subtitle = subtitle.toString();
                    }
                    // The description is the absolute date, for example 2015/03/07, and
                    // getCardTitle also returns it.
                    card.description = new SimpleDateFormat("yyyy/MM/dd").format(model.date.getTime());
                    card.imagePath = model.thumbUrl;

                    // For videos the file path is shown in the user-name slot.
                    if (model.type == MediaItem.MEDIA_TYPE_VIDEO) {
                        card.userName = model.filePath.getPath();
                    }

                    card.setImageLoader(CardImageLoader.peekInstance());
                    card.location = model.getLocation();
                    model.isWritable();
                    card.headerMenuRes = R.menu.polaroid_post;
                    card.headerMenuListener = headerPopupListener;
                    card.setOnClickListener(cardClickListener);
                    card.backgroundResourceId = R.drawable.polaroid_selector;
                    card.setOnSwipeListener(swipeListener);
                    card.setOnUndoSwipeListListener(undoSwipeListener);
                    card.setOnUndoHideSwipeListListener(undoHideSwipeListener);
                    // 没有装饰
                    card.shadow = false;

                    // 社交状态
                    card.showSocial = true;
                    // 点赞按钮
                    card.favorSelectedRes = R.drawable.ic_favorite_red_shadow;
                    card.favorIconSelectedRes = R.drawable.ic_favorite_pink;
                    card.favorRes = R.drawable.ic_favorite_outline_white_shadow;
                    card.favorIconRes = R.drawable.ic_favorite_gray;

                    // 评论按钮
                    card.commentIconActiveRes = R.drawable.ic_insert_comment;
                    card.commentIconRes = R.drawable.ic_mode_comment;


                    // Initial social state comes from the model as loaded; liked means a like
                    // feedback object is present, and the count is the liker list size, or 0 when
                    // the list is null.
                    card.favored = model.likeFeedback != null;
                    card.favorCount = model.liker != null
                        ? model.liker.size() : 0;
                    card.commentCount = model.commentCount;

                    // Avatar URL joins the configured graph.url setting, the posting user's
                    // facebookId and a fixed 200x200 picture query.
                    card.avatarUrl = Encoder8.setting("graph.url") +
                        model.post.getParseUser("user").getString("facebookId") + "/picture?width=200&height=200";

                    // A tap first requires login, then sends a like or an unlike to the server and
                    // updates the card right away without waiting for the reply.
                    card.favorClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								LoginDialog.requireLogin((Activity)context, new SimpleOnLoginListener() {
										@Override
										public final void onLoginSuccess() {
                                            // Not yet liked: it saves a like, and when the save
                                            // completes it reloads the feedback and overwrites the
                                            // card's state with what the server reports.
                                            if (!card.favored) {
                                                Feedback feedback = ParseUtil.likePost(model.post, new SaveCallback() {
                                                        @Override
                                                        public final void done(ParseException exception) {
                                                            ParseUtil.loadFeedback(model, new QueryCallback() {
                                                                    @Override
                                                                    public final void onQueryResult(ParseException exception) {
                                                                        card.favored = model.likeFeedback != null;
                                                                        card.favorCount = model.liker != null
                                                                            ? model.liker.size() : 0;
                                                                        card.commentCount = model.commentCount;
                                                                        refreshCard(card);
                                                                    }
                                                                });
                                                        }
                                                    });
                                                // Stores the returned feedback at once, so a quick
                                                // second tap takes the unlike branch even before the
                                                // save finishes.
                                                model.likeFeedback = feedback;
                                            } else {
                                                // An unlike is sent only when a feedback object is
                                                // known; without one, only the local toggle below
                                                // happens.
                                                if (model.likeFeedback != null) {
                                                    ParseUtil.removeFeedback(model.likeFeedback, new DeleteCallback() {
                                                            @Override
                                                            public final void done(ParseException exception) {
                                                                ParseUtil.loadFeedback(model, new QueryCallback() {
                                                                        @Override
                                                                        public final void onQueryResult(ParseException exception) {
                                                                            card.favored = model.likeFeedback != null;
                                                                            card.favorCount = model.liker != null
                                                                                ? model.liker.size() : 0;
                                                                            card.commentCount = model.commentCount;
                                                                            refreshCard(card);
                                                                        }
                                                                    });
                                                            }
                                                        });
                                                }
                                            }

                                            // Optimistic toggle: with favored false and count 3,
                                            // the card shows favored true and count 4 until a
                                            // feedback reload replaces these values.
                                            card.favored = !card.favored;
                                            card.favorCount = card.favorCount +
                                                (card.favored ? 1 : -1);
                                            refreshCard(card);
										}
									});
							}
                        };

                    card.buildCard();

                    // Runs after buildCard so refreshCard finds a view and can apply the fetched
                    // like and comment counts.
                    ParseUtil.loadFeedback(model, new QueryCallback() {
                            @Override
                            public final void onQueryResult(ParseException exception) {
                                card.favored = model.likeFeedback != null;
                                card.favorCount = model.liker != null
                                    ? model.liker.size() : 0;
                                card.commentCount = model.commentCount;
                                refreshCard(card);
                            }
                        });
                }

                return card;
            }
        };

    /**
     * Local-mode marshaller: titles come from the stored story, images from the content URI, and
     * it sets no social state or header menu resource.
     */
    private AdapterList.Marshaller<Card> otherMarshaller = new AdapterList.Marshaller<Card>() {
            @Override
            public final Card marshal(List list, int position) {
                final CardModel model = (CardModel) list.get(position);
                final PolaroidCard card = new PolaroidCard(context, R.layout.card_polaroid_inner_content);

                if (model == null) {
                    card.buildCard();
                    cards.remove(model);
                    setCards(createCards());
                } else {
                    card.setId(String.valueOf(model.getId()));
                    card.setHeaderResId(R.layout.card_polaroid_inner_base_header);

                    List<String> locations = model.getLocations();
                    if (!locations.isEmpty()) {
                        card.title = locations.get(0);
                    }

                    // A story title, when present and non-empty, overrides the location-based
                    // title.
                    MediaStory story = MediaManager.getStory(model);
                    if (story != null && !TextUtils.isEmpty(story.title)) {
                        card.title = story.title;
                    }

                    CharSequence subtitle = DateUtils8.relativeTime(
                        context.getResources(), model.date, new Date());
                    if (subtitle != null) {
                        card.subtitle = subtitle.toString();
                    }
                    card.description = new SimpleDateFormat("yyyy/MM/dd").format(model.date.getTime());
                    card.imagePath = model.getContentUri().toString();

                    if (model.type == MediaItem.MEDIA_TYPE_VIDEO) {
                        card.userName = model.filePath.getPath();
                    }

                    card.setImageLoader(CardImageLoader.peekInstance());
                    card.location = model.getLocation();
					card.data = model;
                    card.headerMenuListener = headerPopupListener;
                    card.setOnClickListener(cardClickListener);
                    card.backgroundResourceId = R.drawable.polaroid_selector;
                    card.setOnSwipeListener(swipeListener);
                    card.setOnUndoSwipeListListener(undoSwipeListener);
                    card.setOnUndoHideSwipeListListener(undoHideSwipeListener);
                    // 没有装饰
                    card.shadow = false;

                    card.buildCard();
                }

                return card;
            }
        };

	@Override
	protected final String getCardTitle(PolaroidCard card) {
		return card.description;
	}

	@Override
	protected final void onCardActivated(PolaroidCard card) {
		super.onCardActivated(card);

		if (mapFragment != null) {
			// Maps the activated card to its list position through its model; a card whose model
			// is not in cards gives -1 and is ignored.
			int index = cards.indexOf(card.data);
			if (index >= 0) {
				if (locationIndexes.get(index) != mapFragment.currentIndex) {
					// The pager, and through it the map, follows list scrolling only while the
					// panel is in its collapsed state, neither maximized nor closed to the right.
					if (!mapPanel.isMaximized() && !mapPanel.isClosedAtRight()) {
						// panel 收起状态才改变地图
						pagerFragment.selectPage(index);
					}
				}
			}
		}
	}

	/**
	 * Example: cards with locations at positions 0 and 2 and none at 1 give locations [A, C] and
	 * locationIndexes [0, -1, 1].
	 */
	final void collectLocations() {
		locations = new ArrayList<Location>();
		contentUris = new ArrayList<Uri>();
		locationIndexes = new ArrayList<Integer>();

		int i = 0;
		Iterator it = cards.iterator();
		while (it.hasNext()) {
			CardModel card = (CardModel)it.next();

			// A null model counts as a card without a location.
			Location l = card == null ? null : card.getLocation();
			Uri uri = card == null ? null : card.getContentUri();
			
			// A card needs both a location and a content URI to go on the map; the running counter
			// advances only for such cards.
			if (l != null && uri != null) {
				locations.add(l);
				contentUris.add(uri);
				locationIndexes.add(i);
				i++;
			} else {
				locationIndexes.add(-1);
			}
		}

		// No entry equals 0 only when no card went on the map, and in that case the whole panel is
		// hidden.
		if (locationIndexes.indexOf(0) == -1) {
			mapPanel.setVisibility(View.GONE);
		} else {
			mapPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must run after cards is set, since it rebuilds the location lists the map fragment and page
	 * listener depend on.
	 */
	final PhotoMapFragment createMapFragment() {
		collectLocations();
		return new PhotoMapFragment(locations, contentUris, 0, 0, true, 4);
	}

	/**
	 * Bound to the main looper so panel and fragment work happens on the UI thread, even though
	 * the loader posts from a background thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Message 1 retries every second until the panel reports minimized, then makes
					// it visible; this hides the panel while it collapses.
					if (!mapPanel.isMinimized()) {
						mapPanel.minimize();
						handler.sendMessageDelayed(
							Message.obtain(handler, 1),
							1000);
					} else {
						mapPanel.setAlpha(1.0f);
					}
					break;
				case 2:
					// A null panel marks the first load: build the panel. Any later load takes the
					// refresh branch instead.
					if (mapPanel == null) {
						Activity act = (Activity)context;

						Display display = act.getWindowManager().getDefaultDisplay();
						Point size = new Point();
						display.getSize(size);
						// Screen width in pixels sizes the panel below; for example width 1080
						// gives a top height of 607 and margins of 43.
						int sw = size.x;

						View root = getView();
						if (root != null) {
							mapPanel = (DraggablePanel)root.findViewById(R.id.map_panel);
						}
						if (mapPanel != null) {
							mapPanel.setFragmentManager(getChildFragmentManager());

							mapFragment = createMapFragment();
							mapPanel.setTopFragment(mapFragment);

							pagerFragment = new PhotoPagerFragment(cards,
								new ViewPager.OnPageChangeListener() {
									@Override
									public void onPageScrollStateChanged(int state) {
									}

									@Override
									public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
									}

									@Override
									public void onPageSelected(int position) {
										// Translates the pager position into a map index; pages
										// for cards without a location have -1 and leave the map
										// alone.
										int location = locationIndexes.get(position);
										if (location >= 0) {
											PhotoMapFragment fragment = mapFragment;
											// The map moves only when its map, view, locations and
											// marker adapter exist and the index is in range, so
											// early page events before the map is ready are
											// dropped.
											if (fragment.googleMap != null && fragment.mapView != null
													&& fragment.locations != null && fragment.markerAdapter != null
													&& location < fragment.locations.size()) {
												fragment.currentIndex = location;
												fragment.markerAdapter.selectedMarker = fragment.getSelectedMarker();
												fragment.googleMap.animateCamera(CameraUpdateFactory.newLatLng(fragment.getSelectedMarker().getPosition()));
												fragment.selectionListener.onSelectionChanged();
											}
										}
									}
								});
							pagerFragment.postId = postId;
							mapPanel.setBottomFragment(pagerFragment);

							mapPanel.setXScaleFactor(2);
							mapPanel.setYScaleFactor(2);
							mapPanel.setTopViewHeight(sw * 9 / 16);
							mapPanel.setTopFragmentMarginRight(sw / 25);
							mapPanel.setTopFragmentMarginBottom(sw / 25);

							// attach the top and bottom fragments to the panel's draggable view
							mapPanel.initializeView();

							// Starts invisible and schedules message 1, which shows the panel once
							// it has minimized.
							mapPanel.setAlpha(0.0f);
							handler.sendMessageDelayed(
								Message.obtain(handler, 1),
								1000);
						}
					} else {
						// Refresh path: recompute the location lists, then push the new photos to
						// the map and the new list to the pager.
						collectLocations();

						mapFragment.updatePhotos(locations, contentUris);

						pagerFragment.cards = cards;
						pagerFragment.updateCards(pagerFragment.cards);

						// The listener is told only on refreshes, not on the first panel setup.
						if (listener != null) {
							listener.onDataChanged();
						}
					}
					break;
			}
		}
	};

	/**
	 * Callback for owners that need to know when reloaded data has been pushed into the map and
	 * pager.
	 */
	public interface UpdateDataListener {
		public void onDataChanged();
	}
}

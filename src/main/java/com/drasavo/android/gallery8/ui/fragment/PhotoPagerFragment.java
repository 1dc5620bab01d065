/*
 * Shows the photos of a list of cards in a ViewPager, one page per card. Pages are built by
 * newAdapter from each card's content uri, first location and story title. updateCards can be
 * called before the view exists; the list is then only stored, and onCreateView applies it. When a
 * page is selected, the post for that page is shown first (only when postId is set), then the
 * position goes to the optional listener. loadCards turns an intent into cards, fetched remotely
 * for a post id or read locally for an id array, and hands them to a CardsCallback.
 */
package com.drasavo.android.gallery8.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.novoda.notils.cursor.CursorList;
import com.parse.ParseException;
import com.ellevan.model.CardModel;
import com.ellevan.model.MediaManager;
import com.ellevan.model.MediaStory;
import com.ellevan.network.ParseUtil;
import com.ellevan.parseutil.FindCallback;
import com.ellevan.parseutil.GetCallback;
import com.ellevan.util.Arrays8;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.ui.ImagePagerAdapter;
import com.drasavo.android.gallery8.ui.PostBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the photos of cards and reports page changes to the listener. With a postId it
 * also shows the post of the current page.
 */
public class PhotoPagerFragment extends Fragment {

	/**
	 * Only whether this is null is read: non-null turns on the post block in showPost.
	 */
	String postId;
	List<CardModel> cards;
	private ViewPager.OnPageChangeListener listener;
	private ViewPager pager;
	private PostBlock postBlock;

	public PhotoPagerFragment() {
		// Starts with an empty list and no page listener.
		this(new ArrayList<CardModel>(), null);
	}

	public PhotoPagerFragment(List<CardModel> cards, ViewPager.OnPageChangeListener listener) {
		this.cards = cards;
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo_pager, container, false);
		pager = (ViewPager) view.findViewById(R.id.photo_pager);
		postBlock = (PostBlock) view.findViewById(R.id.photo_pager_post);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPost(position);
				if (listener != null) {
					listener.onPageSelected(position);
				}
			}
		});
		// Applies the cards given to the constructor, or to an earlier updateCards, now that the
		// pager exists.
		updateCards(cards);
		return view;
	}

	final void updateCards(List<CardModel> cards) {
		this.cards = cards;
		if (pager != null) {
			ImagePagerAdapter adapter = newAdapter(getActivity(), cards, null);
			adapter.progressWheelEnabled = false;
			pager.setAdapter(adapter);
			// Refreshes the post for the page the pager now shows, so the block matches the new
			// list.
			showPost(pager.getCurrentItem());
		}
	}

	/**
	 * A call made before the view exists is dropped, not remembered.
	 */
	final void selectPage(int cardIndex) {
		if (pager != null) {
			pager.setCurrentItem(cardIndex);
		}
	}

	private void showPost(int position) {
		// A position past the end of the list changes nothing. Once shown, the block is never
		// hidden here.
		if (postId != null && position < cards.size()) {
			postBlock.setVisibility(View.VISIBLE);
			postBlock.setPost(cards.get(position));
			postBlock.bind();
		}
	}

	/**
	 * One page a card: its photo, its first place as the caption and its story as the summary.
	 */
	public static ImagePagerAdapter newAdapter(Context context, List<CardModel> cards,
			View.OnClickListener clickListener) {
		// The three arrays are parallel: index i describes card i.
		String[] urls = new String[cards.size()];
		String[] captions = new String[urls.length];
		String[] summaries = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			CardModel card = cards.get(i);
			urls[i] = card.getContentUri().toString();
			List<String> locations = card.getLocations();
			captions[i] = locations.isEmpty() ? null : locations.get(0);
			// A card that has a post uses its own story field; other cards look their story up
			// through MediaManager.
			MediaStory story = card.post != null ? card.story : MediaManager.getStory(card);
			summaries[i] = story != null ? story.title : null;
		}
		ImagePagerAdapter adapter = new ImagePagerAdapter(context, clickListener, null, urls);
		adapter.captions = captions;
		adapter.summaries = summaries;
		return adapter;
	}

	public interface CardsCallback {
		/** post is the post of a post_id (null for local cards); cards are its photos. */
		void onCards(CardModel post, List<CardModel> cards);
	}

	/**
	 * Loads the cards an intent names: the post "post_id" and its sub-posts from Parse, else the
	 * local cards "cards" (long[] ids).
	 */
	public static void loadCards(Intent intent, final CardsCallback callback) {
		// When the intent has both extras, post_id wins and "cards" is ignored. With neither, the
		// callback is never called.
		String postId = intent.getStringExtra("post_id");
		long[] ids = intent.getLongArrayExtra("cards");
		if (postId != null) {
			ParseUtil.fetchPost(postId, new GetCallback<CardModel>() {
				@Override
				public void onGetResult(final CardModel post, ParseException e) {
					// A failed fetch ends silently; the ParseException is not passed on.
					if (post == null) {
						return;
					}
					// A post without sub-posts becomes a one-card list holding only itself.
					if (post.posts == null) {
						List<CardModel> cards = new ArrayList<CardModel>();
						cards.add(post);
						callback.onCards(post, cards);
						return;
					}
					ParseUtil.loadSubPosts(post.post, new FindCallback<CardModel>() {
						@Override
						public void onFindResult(List<CardModel> cards, ParseException e) {
							// A failed sub-post query also ends without a callback.
							if (cards != null) {
								callback.onCards(post, cards);
							}
						}
					});
				}
			});
		} else if (ids != null) {
			CursorList<CardModel> list = MediaManager.getCardModels(Arrays8.boxLongArray(ids));
			// The cards are copied before the cursor is closed, so the list stays valid after the
			// close.
			List<CardModel> cards = new ArrayList<CardModel>(list);
			list.close();
			callback.onCards(null, cards);
		}
	}
}

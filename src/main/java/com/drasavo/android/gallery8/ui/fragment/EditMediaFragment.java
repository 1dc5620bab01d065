package com.drasavo.android.gallery8.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.ellevan.listener.SimpleOnLoginListener;
import com.ellevan.media.MediaLocation;
import com.ellevan.model.CardModel;
import com.ellevan.model.DroppedCard;
import com.ellevan.model.EventInfo;
import com.ellevan.model.Feedback;
import com.ellevan.model.MediaItem;
import com.ellevan.model.MediaManager;
import com.ellevan.network.OctoryClient;
import com.ellevan.network.OctoryDropPhotoClient;
import com.ellevan.network.ParseUtil;
import com.ellevan.network.WikiClient;
import com.ellevan.parseutil.QueryCallback;
import com.ellevan.util.Arrays8;
import com.ellevan.util.Encoder8;
import com.ellevan.util.Log8;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.app.LoginDialog;
import com.drasavo.android.gallery8.app.PhotoView;
import com.drasavo.android.gallery8.app.ShareActivity;
import com.drasavo.android.gallery8.ui.CommentBlock;
import com.drasavo.android.gallery8.ui.CommentList;
import com.drasavo.android.gallery8.ui.DropGuideDialog;
import com.drasavo.android.gallery8.ui.ImagePagerAdapter;
import com.drasavo.android.gallery8.ui.PostBlock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * The detail screen of the cards ("cards", first "media_id") or the post ("post_id") in the
 * activity's intent: their photos with the drop wheel, the post with its likes and comments, and
 * the Wikipedia extract of the shown photo's place. Each action is logged under its edit_media label.
 */
public class EditMediaFragment extends BaseFragment {
	private static final int MENU_SHARE = Menu.FIRST, MENU_GALLERY = Menu.FIRST + 1,
			MENU_MODIFY = Menu.FIRST + 2, MENU_DONE = Menu.FIRST + 3;

	private List<CardModel> cards = new ArrayList<CardModel>();
	private CardModel post;
	private ViewPager pager;
	private PostBlock postBlock;
	private CommentBlock wikiBlock;
	private CommentList commentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_media, container, false);
		pager = (ViewPager) view.findViewById(R.id.edit_media_pager);
		postBlock = (PostBlock) view.findViewById(R.id.edit_media_post);
		wikiBlock = (CommentBlock) view.findViewById(R.id.edit_media_wiki);
		commentList = (CommentList) view.findViewById(R.id.edit_media_comments);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showWiki(position);
			}
		});
		postBlock.findViewById(R.id.favor_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log(EventInfo.LABEL_EDIT_MEDIA_LIKE_PRESS);
				LoginDialog.requireLogin(getActivity(), new SimpleOnLoginListener() {
					@Override
					public void onLoginSuccess() {
						toggleLike();
					}
				});
			}
		});
		PhotoPagerFragment.loadCards(getActivity().getIntent(), new PhotoPagerFragment.CardsCallback() {
			@Override
			public void onCards(CardModel post, List<CardModel> cards) {
				EditMediaFragment.this.post = post;
				EditMediaFragment.this.cards = cards;
				showCards();
				if (post != null) {
					showPost();
				}
			}
		});
		return view;
	}

	/** Fills the pager, first opening at the card "media_id" names. */
	private void showCards() {
		final ImagePagerAdapter adapter = PhotoPagerFragment.newAdapter(getActivity(), cards, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PhotoView.class).putExtras(getActivity().getIntent())
						.putExtra("position", pager.getCurrentItem()));
			}
		});
		adapter.progressWheelEnabled = post == null;
		adapter.itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log(EventInfo.LABEL_EDIT_MEDIA_DROP_PRESS);
				CardModel card = currentCard();
				DroppedCard dropped = new Select().from(DroppedCard.class)
						.where(DroppedCard.CARD_ID + " = ?", card.getId()).executeSingle();
				if (dropped == null) {
					drop(card, adapter.captions[pager.getCurrentItem()], adapter.summaries[pager.getCurrentItem()]);
				} else {
					undrop(card, dropped);
				}
			}
		};
		int position = pager.getAdapter() != null ? pager.getCurrentItem()
				: MediaManager.getIds(cards).indexOf(getActivity().getIntent().getLongExtra("media_id", -1));
		pager.setAdapter(adapter);
		pager.setCurrentItem(Math.max(position, 0));
		showWiki(pager.getCurrentItem());
		getActivity().invalidateOptionsMenu();
	}

	/** Uploads the photo's thumbnail with where and when it was taken, then its original; the answer's token takes it back. */
	private void drop(final CardModel card, String placeName, String story) {
		File thumb = new File(getActivity().getCacheDir(), "drop_" + card.getId() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(thumb)) {
			Bitmap bitmap = card.type == MediaItem.MEDIA_TYPE_VIDEO
					? ThumbnailUtils.createVideoThumbnail(card.filePath.getPath(), MediaStore.Images.Thumbnails.MINI_KIND)
					: ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(card.filePath.getPath()), 320, 320);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			Log8.error(e);
			return;
		}
		Location here = new MediaLocation(getActivity()).getBestLastLocation();
		final OctoryDropPhotoClient.DropPhotoService service = OctoryDropPhotoClient.getService();
		service.postThumbs(OctoryClient.FacebookHelper.getAccessToken(), "public", here == null ? null : here.getLatitude(),
				here == null ? null : here.getLongitude(), here == null ? null : (double) here.getAccuracy(),
				card.latitude, card.longitude, (double) card.accuracy, card.date.getTime(), placeName, story,
				new TypedFile("image/jpeg", thumb), new Callback<OctoryDropPhotoClient.DroppedPhoto>() {
			@Override
			public void success(OctoryDropPhotoClient.DroppedPhoto thumbs, Response response) {
				service.postOriginal(thumbs.id, thumbs.token, new TypedFile(card.getMimeType(), card.filePath),
						new Callback<OctoryDropPhotoClient.DroppedPhoto>() {
					@Override
					public void success(OctoryDropPhotoClient.DroppedPhoto photo, Response response) {
						// expire_time is the server's UTC time
						new DroppedCard(card.getId(), photo.id, photo.token).setExpireTime(
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ").parse(photo.expire_time + "+0000", new ParsePosition(0)));
						card.drop();
						new DropGuideDialog(getActivity(), card.getContentUri().toString(), true).show();
					}

					@Override
					public void failure(RetrofitError error) {
						Log8.error(error);
					}
				});
			}

			@Override
			public void failure(RetrofitError error) {
				Log8.error(error);
			}
		});
	}

	private void undrop(final CardModel card, final DroppedCard dropped) {
		OctoryDropPhotoClient.getService().delete(dropped.token, new Callback<OctoryDropPhotoClient.Empty>() {
			@Override
			public void success(OctoryDropPhotoClient.Empty empty, Response response) {
				dropped.delete();
				card.undrop();
			}

			@Override
			public void failure(RetrofitError error) {
				Log8.error(error);
			}
		});
	}

	private CardModel currentCard() {
		return cards.get(pager.getCurrentItem());
	}

	/** Shows the extract of the photo's first place, and opens its page when tapped. */
	private void showWiki(final int position) {
		wikiBlock.setVisibility(View.GONE);
		List<String> locations = cards.isEmpty() ? new ArrayList<String>() : cards.get(position).getLocations();
		if (locations.isEmpty()) {
			return;
		}
		final String title = locations.get(0);
		final WikiClient wikiClient = new WikiClient(title);
		wikiClient.fetchExtract(new WikiClient.Callback() {
			@Override
			public void onResult(String extract) {
				if (TextUtils.isEmpty(extract) || pager.getCurrentItem() != position) {
					return;
				}
				wikiBlock.setIsWiki(true);
				wikiBlock.setAuthorName(title);
				wikiBlock.setMessage(extract);
				wikiBlock.bind();
				wikiBlock.setVisibility(View.VISIBLE);
				wikiBlock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						log(EventInfo.LABEL_EDIT_MEDIA_WIKI_PRESS);
						if (wikiClient.getWiki().pageUrl != null) {
							startActivity(new Intent(Intent.ACTION_VIEW, wikiClient.getWiki().pageUrl));
						}
					}
				});
			}
		});
	}

	/** The post with its likes, and its comments below it. */
	private void showPost() {
		postBlock.setVisibility(View.VISIBLE);
		postBlock.setPost(post);
		postBlock.bind();
		ParseUtil.loadFeedback(post, new QueryCallback() {
			@Override
			public void onQueryResult(ParseException e) {
				postBlock.updateLikes();
			}
		});
		ParseUtil.findComments(post.post, new FindCallback<Feedback>() {
			@Override
			public void done(List<Feedback> feedbacks, ParseException e) {
				if (feedbacks == null) {
					return;
				}
				commentList.clearComments();
				for (Feedback feedback : feedbacks) {
					ParseUser user = feedback.getParseUser("fromUser");
					CommentBlock comment = new CommentBlock(getActivity());
					comment.setAuthorName(user.getString("displayName"));
					comment.setPhoto(Encoder8.setting("graph.url") + user.getString("facebookId") + "/picture?width=200&height=200");
					comment.setMessage(feedback.getString("content"));
					comment.setPublishedAt(feedback.getCreatedAt());
					commentList.addComment(comment);
				}
				commentList.showComments();
			}
		});
	}

	private void toggleLike() {
		final QueryCallback reload = new QueryCallback() {
			@Override
			public void onQueryResult(ParseException e) {
				postBlock.updateLikes();
			}
		};
		if (post.likeFeedback == null) {
			post.likeFeedback = ParseUtil.likePost(post.post, new SaveCallback() {
				@Override
				public void done(ParseException e) {
					ParseUtil.loadFeedback(post, reload);
				}
			});
		} else {
			ParseUtil.removeFeedback(post.likeFeedback, new DeleteCallback() {
				@Override
				public void done(ParseException e) {
					ParseUtil.loadFeedback(post, reload);
				}
			});
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, MENU_SHARE, 0, R.string.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Only the device's own photos open in the gallery and take a new place name.
		if (post == null && !cards.isEmpty()) {
			menu.add(0, MENU_GALLERY, 0, R.string.open_in_gallery);
			menu.add(0, MENU_MODIFY, 0, R.string.location);
		}
		menu.add(0, MENU_DONE, 0, R.string.finish).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_SHARE:
				log(EventInfo.LABEL_EDIT_MEDIA_SHARE_PRESS);
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				if (post != null) {
					intent.putExtra("post_id", post.post.getObjectId());
				} else {
					intent.putExtra("media_ids", Arrays8.unboxLongArray(MediaManager.getIds(cards).toArray(new Long[] {})));
				}
				startActivity(intent);
				return true;
			case MENU_GALLERY:
				log(EventInfo.LABEL_EDIT_MEDIA_LAUNCH_GALLERY);
				CardModel card = currentCard();
				startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(card.getContentUri(),
						card.type == MediaItem.MEDIA_TYPE_VIDEO ? "video/*" : "image/*"));
				return true;
			case MENU_MODIFY:
				modifyPlace(currentCard());
				return true;
			case MENU_DONE:
				log(EventInfo.LABEL_EDIT_MEDIA_DONE_PRESS);
				getActivity().finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/** Asks for the photo's place name and puts it first among its places. */
	private void modifyPlace(final CardModel card) {
		final EditText input = new EditText(getActivity());
		List<String> locations = card.getLocations();
		if (!locations.isEmpty()) {
			input.setText(locations.get(0));
		}
		new AlertDialog.Builder(getActivity()).setTitle(R.string.location).setView(input)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						log(EventInfo.LABEL_EDIT_MEDIA_MODIFY_CONFIRM);
						if (!TextUtils.isEmpty(input.getText())) {
							card.addPlaceToMedia(input.getText().toString());
							showCards();
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void log(String label) {
		OctoryClient.getInstance(getActivity());
		OctoryClient.logObject(new EventInfo(this, "ui_action", "button_press", label));
		EasyTracker.getInstance(getActivity()).send(MapBuilder.createEvent("ui_action", "button_press", label, null).build());
	}
}

/*
 * Lets the user share one or more media items, given by media ids or a post id, to Facebook, to
 * the app's own post backend through ParseUtil, or to another app through an ACTION_SEND_MULTIPLE
 * intent. onCreate loads the card models, settles a place and a message, and builds the photo grid
 * with every item checked, the target picker popup and the send button. A send gathers the checked
 * cards and branches on targetPackage. The branches are a single Facebook photo or video, a
 * Facebook album filled one photo at a time by publishAlbum and PublishNextListener, an upload via
 * ParseUtil, or files copied to a tmp directory on a worker thread before the chosen app is
 * launched. Notification 4 shows an ongoing upload, 5 a success and 6 a failure, and the code
 * cancels 4 before it posts 5 or 6.
 */
package com.drasavo.android.gallery8.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.github.johnpersano.supertoasts.SuperToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.novoda.notils.cursor.CursorList;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.SaveCallback;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Album;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Video;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.ellevan.listener.SimpleOnLoginListener;
import com.ellevan.media.ImageDownloader8;
import com.ellevan.media.ImageLoader8;
import com.ellevan.media.MediaLocation;
import com.ellevan.media.PlaceNameProvider;
import com.ellevan.model.CachePlace;
import com.ellevan.model.CardModel;
import com.ellevan.model.EventInfo;
import com.ellevan.model.FbPlace;
import com.ellevan.model.MediaManager;
import com.ellevan.model.MediaStory;
import com.ellevan.model.Place;
import com.ellevan.model.Place8;
import com.ellevan.model.Profile;
import com.ellevan.model.ShareInfo;
import com.ellevan.network.OctoryClient;
import com.ellevan.network.ParseUtil;
import com.ellevan.stats.StatsFragmentActivity;
import com.ellevan.util.AdapterList;
import com.ellevan.util.Arrays8;
import com.drasavo.android.gallery8.R;
import com.drasavo.android.gallery8.data.GalleryCompatible;
import com.drasavo.android.gallery8.ui.cards.PhotoCard;

import it.gmariotti.cardslib.library.extra.twoway.view.CardTwowayView;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.recyclerview.BaseRecyclerViewAdapter;
import it.gmariotti.cardslib.library.internal.recyclerview.CardArrayRecyclerViewAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.ItemClickSupport;
import org.lucasr.twowayview.ItemSelectionSupport;
import org.lucasr.twowayview.widget.SpacingItemDecoration;
import org.lucasr.twowayview.widget.SpannableGridLayoutManager;

public class ShareActivity extends StatsFragmentActivity {
    /**
     * Lets anonymous listeners reach the activity, since inside them this refers to the listener.
     */
    Activity self = this;
    private CardTwowayView photosView;
    /**
     * Multiple-choice selection over photosView; its checked item ids decide which cards a send
     * uses.
     */
    ItemSelectionSupport selection;
    private TextView atView, placeView;
    EditText titleEdit;
    ImageView avatarView;
    private RelativeTimeTextView dateView;

    NotificationManager notificationManager;
    Intent shareIntent;
    /**
     * Set by the Facebook send paths to a PendingIntent that reopens this screen with the same
     * selection and message; failure notifications use it as their tap target so the user can try
     * again.
     */
    PendingIntent contentIntent;
    /**
     * Holds the post date as yyyy/MM/dd followed by the place name. It is used as the album name,
     * as the email subject and as the first line of plain shared text, and it is rebuilt whenever
     * the place changes.
     */
    String dateLine = "";
    /**
     * Taken from the post_id extra. onCreate uses it to load a post when the media ids give no
     * cards, and the send button uses it to decide how checked ids map to cards.
     */
    String postId;
    private long[] mediaIds;

    private Handler handler;
    private boolean modified = false;

    /**
     * One SuperToast per instance, built on its first showToast and reused by later ones.
     */
    public SuperToast toast;

    /**
     * The place attached to the share, or null when there is none. It comes from the post or the
     * first card with a cached place, and PlaceChooserActivity results replace it.
     */
    Place place;
    /**
     * Snapshot of place at the end of onCreate; onBackPressed compares ids against it to decide
     * whether to ask before discarding.
     */
    private Place originalPlace;
    /**
     * model for single item post
     */
    private CardModel postModel;
    /**
     * models for multiple items post
     */
    List<CardModel> cards;
    List<CardModel> selectedCards;
    /**
     * Position 0 holds null, which the picker popup and ShareTargetAdapter treat as the default
     * target; later entries are resolved apps.
     */
    List<ResolveInfo> shareTargets;

    // target shared through
    String targetPackageDefault = "com.facebook.katana";
    /**
     * Copied from targetPackageDefault at construction, before onCreate may change the default, so
     * post mode copies it again in onCreate.
     */
    String targetPackage = targetPackageDefault;
    /**
     * Icon and label shown for row 0 of the target popup; post mode switches them to the app's own
     * resources.
     */
    private int targetIconRes = R.drawable.icon_katana;
    /**
     * Icon put in targetView at start and whenever row 0 of the popup is picked.
     */
    int defaultIconRes = R.drawable.ic_circle_facebook;

    private int targetLabelRes = R.string.facebook;
    private int titleRes = R.string.share;

    private String message = "";
    /**
     * Message as first filled in, compared with the edit text on back press to detect unsaved
     * changes.
     */
    private String originalMessage = "";
    ImageView targetView;
    private ImageButton sendButton;
    private TextView nameView;
    /**
     * Set in onResume and, when still null, lazily by getFacebook.
     */
    private SimpleFacebook facebook;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PlaceNameProvider.getInstance(this);
        PlaceNameProvider.scheduleDisable();

        handler = new Handler(Looper.getMainLooper());

        setContentView(R.layout.activity_share);

        Intent intent = getIntent();

        // media_ids may arrive as a long array or a single long; the fallback wraps the single
        // value, or -1 when that extra is absent too.
        mediaIds = intent.getLongArrayExtra("media_ids");
        if (mediaIds == null) mediaIds = new long[]{intent.getLongExtra("media_ids", -1)};
        postId = intent.getStringExtra("post_id");


        // The empty case below casts this list to CursorList to close it, so queryCards is
        // expected to return a cursor-backed list.
        cards = MediaManager.queryCards(Arrays8.boxLongArray(mediaIds));

        if (cards.isEmpty()) {
            ((CursorList) cards).close();

            // Falls back to the post named by post_id. When no post is found, cards stays the
            // closed empty list and the check below finishes the screen.
            postModel = ParseUtil.getPost(postId);
            if (postModel != null) {
                cards = ParseUtil.getSubPosts(postModel.post);

                // A post's place comes from its first cached place, built as FbPlace for provider
                // Fb or Place8 for provider 8tory, and filled with the cached name, id and
                // location.
                if (postModel.places != null && !postModel.places.isEmpty()) {
                    CachePlace cachePlace = postModel.places.get(0);
                    if (cachePlace.cacheProvider.equals("Fb")) {
                        place = new FbPlace();
                    } else if (cachePlace.cacheProvider.equals("8tory")) {
                        place = new Place8();
                    }
                    place.name = cachePlace.name;
                    place.id = cachePlace.placeId;
                    place.location = cachePlace.location;
                }

                // A post with no sub-posts is shown and shared as itself, as a single card.
                if (cards.isEmpty()) cards.add(postModel);
            }
        }

        // With nothing to show, the screen closes before any view is set up.
        if (cards.isEmpty()) {
            finish();
            return;
        }

        // For media ids the first card acts as the post, which gives buildDateLine its date.
        if (postModel == null) {
            postModel = cards.get(0);
        }

        // Only the first card that has a cached place is used; the loop breaks after it even when
        // the load finds no row, leaving place null.
        if (place == null) {
            for (CardModel model : cards) {
                CachePlace cachePlace = model.getCachePlace();
                if (cachePlace == null) continue;
                if (cachePlace.cacheProvider.equals("Fb")) {
                    place = FbPlace.load(FbPlace.class, cachePlace.placeId);
                } else if (cachePlace.cacheProvider.equals("8tory")) {
                    place = Place8.load(Place8.class, cachePlace.placeId);
                }
                if (place != null) {
                    // Copies the stored row id into the id field, which getPlaceId and the
                    // back-press comparison read.
                    place.id = place.getId();
                }
                break;
            }
        }
        originalPlace = place;

        dateLine = buildDateLine();

        // Null when the extra is absent; the message block further down then falls back to a story
        // title.
        message = intent.getStringExtra("share_message");

        String action = intent.getAction();
        if (action != null) {
            // share only logs the click. post logs the same event and switches the default target,
            // its icons, label and screen title to the app's own backend.
            if (action.equals("share")) {
                OctoryClient.getInstance(self).logObject(new EventInfo(this, "ui_action", "new_photo_notify_share_click"));
            } else if (action.equals("post")) {
                OctoryClient.getInstance(self).logObject(new EventInfo(this, "ui_action", "new_photo_notify_share_click"));
                targetPackageDefault = "com.drasavo.android.gallery";
                targetIconRes = R.drawable.ic_ls_8;
                defaultIconRes = R.drawable.ic_ls_8;
                targetLabelRes = R.string.app_name;
                titleRes = R.string.post;
            }
        }

        // prepare share targets
        List<ResolveInfo> rawShareTargets = new ArrayList<ResolveInfo>();
        if (targetPackageDefault.equals("com.drasavo.android.gallery")) {
            rawShareTargets = filterShareTargets(rawShareTargets);
        } else {
            // Lists every activity that accepts several images at once; filterShareTargets then
            // drops the Facebook app and puts the null default row first.
            Intent queryIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            queryIntent.setType("image/*");
            rawShareTargets = getPackageManager().queryIntentActivities(queryIntent, 0);
            rawShareTargets = filterShareTargets(rawShareTargets);
        }
        shareTargets = rawShareTargets;


        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleRes);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setHomeButtonEnabled(true);
            // The action bar is configured and then hidden, so the layout's own header views are
            // what the user sees.
            actionBar.hide();
        }

        if ("post".equals(action)) {
            targetPackage = targetPackageDefault;
        }

        titleEdit = (EditText) findViewById(R.id.title);

        // Without a share_message extra, the first non-empty story title among the cards becomes
        // the message, else it stays empty.
        if (message == null) {
            message = "";
            for (CardModel card : cards) {
                MediaStory story = MediaManager.getStory(card);
                if (story != null && !TextUtils.isEmpty(story.title)) {
                    message = story.title;
                    break;
                }
            }
        }
        originalMessage = message;
        titleEdit.setText(message);

        targetView = (ImageView) findViewById(R.id.post_target);

        avatarView = (ImageView) findViewById(R.id.avatar);
        // Tapping the avatar opens a popup listing shareTargets; the chosen row updates targetView
        // and targetPackage.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final ListPopupWindow window = new ListPopupWindow(ShareActivity.this);
                window.setAnchorView(avatarView);
                window.setWidth(400);
                window.setModal(true);
                window.setAdapter(new ShareTargetAdapter(ShareActivity.this, shareTargets));
                window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Row 0 restores the default target and its icon.
                        if (position == 0) {
                            targetView.setImageResource(defaultIconRes);
                            targetPackage = targetPackageDefault;
                            window.dismiss();
                        } else {
                            // Icon and package both come from the same list, since the popup
                            // adapter wraps shareTargets.
                            targetView.setImageDrawable(shareTargets.get(position).loadIcon(getPackageManager()));
                            targetPackage = ((ResolveInfo) parent.getAdapter().getItem(position)).activityInfo.packageName;
                            // Every picked app other than com.google.android.gm gets the
                            // share_target_alert toast before the popup closes.
                            if (!targetPackage.equals("com.google.android.gm")) {
                                Toast.makeText(getApplicationContext(), getString(R.string.share_target_alert), Toast.LENGTH_LONG).show();
                            }
                            window.dismiss();
                        }
                    }
                });
                window.show();
            }
        });

        // With no profile the avatar and name views keep their layout content, though the avatar
        // still opens the popup.
        if (Profile.get() != null) {
            ImageLoader8.getInstance().displayImageWithOptions(Profile.get().getPicture(), avatarView);
            nameView = (TextView) findViewById(R.id.name);
            nameView.setText(Profile.get().getName());
        }

        targetView.setImageResource(defaultIconRes);

        dateView = (RelativeTimeTextView) findViewById(R.id.date);
        // The relative date shows the time of the first card.
        dateView.setReferenceTime(cards.get(0).date.getTime());

        atView = (TextView) findViewById(R.id.at);
        placeView = (TextView) findViewById(R.id.place);

        // showPlace only makes the place views visible, so with no place they keep the visibility
        // set in the layout.
        showPlace(place);

        photosView = (CardTwowayView) findViewById(R.id.photos);
        photosView.setHasFixedSize(true);
        photosView.addItemDecoration(new SpacingItemDecoration(8, 8));

        // AdapterList turns each CardModel into a Card through cardMarshaller when a position is
        // read, so the cursor-backed cards list is not copied.
        CardArrayRecyclerViewAdapter cardAdapter = new SpanCardArrayRecyclerViewAdapter(this, new AdapterList<Card>(cards, cardMarshaller));
        // Stable ids let getSelectedIds return card ids instead of positions.
        cardAdapter.setHasStableIds(true);
        photosView.setAdapter(cardAdapter);

        selection = ItemSelectionSupport.addTo(photosView);
        selection.setChoiceMode(ItemSelectionSupport.ChoiceMode.MULTIPLE);

        // Every item starts checked, so sending without touching the grid shares everything.
        for (int i = 0; i < cards.size(); i++) {
            selection.setItemChecked(i, true);
        }

        ItemClickSupport.addTo(photosView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // When a tap leaves nothing checked, the tapped item is checked again, which keeps
                // a tap from emptying the selection.
                if (selection.getCheckedItemCount() == 0) {
                    selection.setItemChecked(position, true);
                }
            }
        });

        PagerSlidingTabStrip actions = (PagerSlidingTabStrip) findViewById(R.id.actions);
        // The pager is never added to the layout; it only supplies the tab strip with its tabs,
        // and tab clicks are handled by the listener below.
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new ActionsPagerAdapter());
        actions.setViewPager(pager);
        actions.setDividerVisible(false);
        actions.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                switch (position) {
                    // Tab 0 opens the place chooser around the current place, or around the best
                    // last known location; with neither, the tap does nothing. Request code 1 is
                    // matched in onActivityResult.
                    case 0:
                        double latitude, longitude;
                        if (place != null) {
                            latitude = place.location.latitude;
                            longitude = place.location.longitude;
                        } else {
                            MediaLocation mediaLocation = new MediaLocation(ShareActivity.this);
                            Location location = mediaLocation.getBestLastLocation();
                            if (location == null) return;
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }

                        Intent intent = new Intent(self, PlaceChooserActivity.class);
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        startActivityForResult(intent, 1);
                        break;

                }
            }
        });

        sendButton = (ImageButton) findViewById(R.id.send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at send time, so edits made after onCreate are shared; it shadows the
                // message field.
                final String message = titleEdit.getText().toString();

                List<CardModel> cards = new ArrayList<>();
                // Without a post id the checked ids are media ids loaded through MediaManager.
                // With one, each id is used as an index into cards, matching the marshaller, which
                // gives a post's cards their position as id.
                if (postId == null) {
                    cards = MediaManager.loadCards(Arrays8.boxLongArray(getSelectedIds()));
                } else {
                    for (long id : getSelectedIds()) {
                        cards.add(ShareActivity.this.cards.get((int) id));
                    }
                }
                selectedCards = cards;

                if (targetPackage.equals("com.facebook.katana")) {
                    if (selectedCards.size() == 1) {
                        final CardModel card = selectedCards.get(0);

                        // Empty unless the place is an FbPlace.
                        final String fbPlaceId = getPlaceId();

                        final OnPublishListener fbPublishListener = new OnPublishListener() {
                            @Override
                            public void onComplete(Object response) {
                                // The response is the published photo id; an id of 0 is treated as
                                // a failure.
                                String photoID = (String) response;
                                PlaceNameProvider.resumeWork();

                                if (photoID.equals("0")) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.publish_failed) + " " + getString(R.string.please_check_your_network_status), Toast.LENGTH_LONG).show();
                                    // Clears the ongoing upload notification and posts failure
                                    // notification 6, whose tap reopens this screen through
                                    // contentIntent.
                                    notificationManager.cancel(4);

                                    Notification n = new NotificationCompat.Builder(self)
                                            .setSmallIcon(R.drawable.ic_stat_notify_story8)
                                            .setContentTitle(getString(R.string.publish_failed))
                                            .setContentText(getString(R.string.please_check_your_network_status))
                                            .setSubText(getString(R.string.tap_to_try_again))
                                            .setContentIntent(contentIntent)
                                            .setAutoCancel(true)
                                            .build();
                                    notificationManager.notify(6, n);
                                } else {
                                    notifyPublishSuccess(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile")));
                                    OctoryClient.getInstance(self).logObject(new ShareInfo(ShareInfo.FB, ShareInfo.SELF, photoID));
                                }
                            }

                            @Override
                            public void afterComplete() {
                                super.afterComplete();
                                // The screen closes once publishing completes, whichever way it
                                // ended.
                                finish();
                            }

                            @Override
                            public void onThinking() {
                                // Shows the ongoing, uncleared notification 4 while the upload
                                // waits for Facebook.
                                showUploadNotification("Sending", getString(R.string.waiting_for_facebook));
                            }

                            @Override
                            public void onFail(String reason) {
                                PlaceNameProvider.resumeWork();

                                Toast.makeText(getApplicationContext(), getString(R.string.publish_failed) + " " + reason, Toast.LENGTH_LONG).show();
                                notificationManager.cancel(4);

                                Notification n = new NotificationCompat.Builder(self)
                                        .setSmallIcon(R.drawable.ic_stat_notify_story8)
                                        .setContentTitle(getString(R.string.publish_failed))
                                        .setContentText(reason)
                                        .setSubText(getString(R.string.tap_to_try_again))
                                        .setContentIntent(contentIntent)
                                        .setAutoCancel(true)
                                        .build();
                                notificationManager.notify(6, n);

                                finish();
                            }

                            @Override
                            public void onException(Throwable exception) {

                            }
                        };

                        // Type 1 goes through Photo; any other type is published as a Video built
                        // from the card's file and message.
                        if (card.type == 1) {
                            PlaceNameProvider.pause();

                            // Retry intent that reopens this screen with the same checked ids and
                            // typed message. FLAG_UPDATE_CURRENT replaces the extras of any
                            // earlier PendingIntent with request code 0.
                            Intent intent = new Intent();
                            intent.setClass(self, ShareActivity.class);
                            intent.putExtra("media_ids", getSelectedIds());
                            intent.putExtra("share_message", message);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            contentIntent = PendingIntent.getActivity(self, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            File filePath = card.filePath;
                            // A post's card has no usable local file, so the tmp directory is
                            // cleared and the image is downloaded there under the name tmp plus
                            // the URL's extension.
                            if (card.post != null) {
                                clearTmpDir(self);
                                filePath = cacheImage(self, card.getContentUri().toString(), "tmp");
                            }
                            Photo.Builder builder = new Photo.Builder().setImage(filePath);
                            builder.message = message;
                            builder.place = fbPlaceId;
                            final Photo photo = builder.build();

                            // The handler is created on the click's thread, so posting defers the
                            // login check until the click handling returns.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Publishing starts only from onLoginSuccess, so nothing is
                                    // sent when login does not succeed.
                                    LoginDialog.requireLogin(ShareActivity.this, new SimpleOnLoginListener() {
                                        @Override
                                        public void onLoginSuccess() {
                                            getFacebook().publish("me", photo, fbPublishListener);
                                        }
                                    });
                                }
                            });
                        } else {
                            // The video path sets no place and builds no retry intent, so a
                            // failure notification uses whatever contentIntent an earlier send
                            // left.
                            final Video video = new Video.Builder()
                                    .setVideo(card.filePath)
                                    .setDescription(message)
                                    .build();

                            LoginDialog.requireLogin(ShareActivity.this, new SimpleOnLoginListener() {
                                @Override
                                public void onLoginSuccess() {
                                    getFacebook().publish("me", video, fbPublishListener);
                                }
                            });
                        }

                    } else { // multiple photos
                        final List<CardModel> cardList = selectedCards;

                        String fbPlaceId = getPlaceId();
                        // The album is named after dateLine, the date plus the place name.
                        String dateLine = ShareActivity.this.dateLine;

                        PlaceNameProvider.pause();

                        // Retry intent for the album case, built the same way as in the single
                        // photo case and kept in shareIntent.
                        shareIntent = new Intent();
                        shareIntent.setClass(self, ShareActivity.class);
                        shareIntent.putExtra("media_ids", getSelectedIds());
                        shareIntent.putExtra("share_message", message);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        contentIntent = PendingIntent.getActivity(self, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        final Album album = new Album.Builder().setName(dateLine).setMessage(message).build();
                        Handler handler = new Handler();
                        // Posted so publishAlbum, which checks login and permissions, runs after
                        // the click handling returns.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                publishAlbum(album, cardList);
                            }
                        });
                    }
                } else if (targetPackage.equals("com.drasavo.android.gallery")) {
                    // Upload to the app's own backend, started only after login.
                    LoginDialog.requireLogin(ShareActivity.this, new SimpleOnLoginListener() {
                        @Override
                        public void onLoginSuccess() {
                            final List<CardModel> cards = selectedCards;
                            SaveCallback callback = new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    // A null exception means success: notification 5 opens
                                    // HomeActivity on top of a cleared task. Otherwise failure
                                    // notification 6 is posted with empty text.
                                    if (e == null) {
                                        Intent intent = new Intent(self, HomeActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        notifyPublishSuccess(intent);
                                        showToast(getString(R.string.publish_success));
                                    } else {
                                        notificationManager.cancel(4);

                                        Notification n = new NotificationCompat.Builder(self)
                                                .setSmallIcon(R.drawable.ic_stat_notify_story8)
                                                .setContentTitle(getString(R.string.publish_failed))
                                                .setContentText("")
                                                .setSubText(getString(R.string.tap_to_try_again))
                                                .setContentIntent(contentIntent)
                                                .setAutoCancel(true)
                                                .build();
                                        notificationManager.notify(6, n);
                                        showToast(getString(R.string.publish_failed));
                                    }
                                }
                            };
                            // Uploads the checked cards with the current place and message; the
                            // callback reports the result.
                            ParseUtil.uploadPost(ShareActivity.this, cards, place, message, callback);

                            showUploadNotification("Photo Uploading...", getString(R.string.waiting_for_8tory));

                            showToast(getString(R.string.publish_start));

                            OctoryClient.getInstance(self).logObject(new ShareInfo(targetPackage, cards.size()));

                            // The screen closes right after the upload starts, without waiting for
                            // the callback.
                            finish();
                        }
                    });
                } else {
                    // Any other app receives the images as file URIs plus text through
                    // ACTION_SEND_MULTIPLE restricted to the chosen package.
                    final List<CardModel> cardList = selectedCards;
                    String placeName = "";
                    if (place != null) placeName = place.name;
                    String dateLine = ShareActivity.this.dateLine;

                    final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("image/*");
                    intent.setPackage(targetPackage);

                    // For com.google.android.gm the subject is dateLine and the body is HTML. The
                    // message is followed by the place name, linked to its Facebook page when
                    // getPlaceId gives an id, and then a footer linking to the app's store page.
                    if (targetPackage.equals("com.google.android.gm")) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, dateLine);
                        String body = message;
                        if (!placeName.isEmpty()) {
                            body += "<br>\u2014 at ";
                            String fid = getPlaceId();
                            if (!fid.isEmpty()) {
                                body += "<a href=\"http://www.facebook.com/" + fid + "\">" + placeName + "</a>";
                            } else {
                                body += placeName;
                            }
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body + "<br><br><br>via <a href=\"https://play.google.com/store/apps/details?id=com.drasavo.android.gallery\">8tory</a>"));
                    } else {
                        // Plain text is dateLine, a blank line, then the message, followed by the
                        // place name on its own line when there is one.
                        String text = dateLine + "\n\n";
                        if (placeName.isEmpty()) {
                            text += message;
                        } else {
                            text += message + "\n \u2014 at " + placeName;
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                    }

                    // Progress runs from 0 to the number of checked cards, and dismissing the
                    // dialog launches the target app. The worker thread dismisses it only after
                    // all files are ready.
                    final ProgressDialog progressDialog = new ProgressDialog(self);
                    progressDialog.setTitle(getResources().getString(R.string.upload_image));
                    progressDialog.setMessage(getResources().getString(R.string.uploading));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(selectedCards.size());
                    progressDialog.setProgress(0);
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            startActivity(intent);
                            OctoryClient.getInstance(self).logObject(new ShareInfo(targetPackage, cardList.size()));
                            finish();
                        }
                    });
                    progressDialog.show();
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // The worker thread fills EXTRA_STREAM before dismissing, so onDismiss
                            // starts the app with the full list.
                            ArrayList<Uri> uris = new ArrayList<Uri>();

                            // Clears earlier copies before caching new ones.
                            clearTmpDir(ShareActivity.this);

                            for (int i = 0; i < cardList.size(); i++) {
                                CardModel card = cardList.get(i);

                                File file = card.filePath;
                                if (card.post != null) {
                                    String url = card.getContentUri().toString();
                                    // Remote images are cached as 1, 2, 3 and so on by position
                                    // plus one, so several files in one share get distinct names.
                                    file = cacheImage(ShareActivity.this, url, String.valueOf(i + 1));
                                }

                                uris.add(Uri.fromFile(file));

                                progressDialog.setProgress(i + 1);
                            }

                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                            progressDialog.dismiss();
                        }
                    };
                    thread.start();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any non-null GalleryCompatible.cacheTag closes this screen when it resumes.
        if (GalleryCompatible.cacheTag != null) {
            finish();
        }

        facebook = SimpleFacebook.getInstance(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The media ids' cursor-backed cards feed the list until the screen goes.
        if (cards instanceof CursorList) ((CursorList) cards).close();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook login and permission results are passed on before request code 1 is checked,
        // since SimpleFacebook needs them to finish its flows.
        getFacebook().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the place chooser opened by tab 0. An id of -1 is used when place_id is
        // missing. A provider other than Fb or 8tory leaves the current place unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            long id = data.getLongExtra("place_id", -1);
            String provider = data.getStringExtra("place_provider");
            if ("Fb".equals(provider)) {
                place = FbPlace.load(FbPlace.class, id);
            } else if ("8tory".equals(provider)) {
                place = Place8.load(Place8.class, id);
            }
            if (place != null) {
                place.id = place.getId();
            }
            showPlace(place);
            // The date line is rebuilt so later album names and shared text carry the new place
            // name.
            dateLine = buildDateLine();

            YoYo.with(Techniques.Landing).duration(1500).playOn(placeView);
        }
    }

    /**
     * Shows the at label and the place name; it never hides them, so a null place leaves earlier
     * text in view.
     */
    private void showPlace(Place place) {
        if (place != null) {
            atView.setVisibility(View.VISIBLE);

            placeView.setText(place.name);
            placeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // A set place counts as a change when there was no original place or its id differs, with
        // two null ids counting as equal.
        boolean dirty = false;
        if (place != null) {
            if (originalPlace == null || (place.id == null ? originalPlace.id != null : !place.id.equals(originalPlace.id))) dirty = true;
        }
        // Leaves at once only when neither the place nor the message changed; otherwise a
        // non-cancelable dialog asks whether to discard.
        if (!dirty && originalMessage.equals(titleEdit.getText().toString())) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.cancel)
                    .setMessage(R.string.confirm_discard_post)
                    .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Builds a new list: null first, for the default target, then every input entry whose package
     * is not com.facebook.katana, in input order. An empty input gives a list holding only null.
     */
    private static List<ResolveInfo> filterShareTargets(List<ResolveInfo> rawTargets) {
        List<ResolveInfo> shareTargets = new ArrayList<>();
        shareTargets.add(null);
        for (ResolveInfo info : rawTargets) {
            if (!info.activityInfo.packageName.equals("com.facebook.katana")) {
                shareTargets.add(info);
            }
        }
        return shareTargets;
    }

    /**
     * Lazily fetches the SimpleFacebook instance when onResume has not set it yet.
     */
    final SimpleFacebook getFacebook() {
        if (facebook == null) {
            facebook = SimpleFacebook.getInstance(this);
        }
        return facebook;
    }

    /**
     * The extension is taken from the last "." after the URL's last "/". A name of "2" with a URL
     * ending in "a.png" gives tmp/2.png, and a URL whose last part has no dot gives tmp/2 with no
     * extension.
     * When the disk cache lookup gives an existing file, that file's URI replaces the
     * remote URL as the source.
     */
    static File cacheImage(Context context, String url, String name) {
        int extIndex = url.lastIndexOf(".");
        String ext = extIndex == -1 || extIndex < url.lastIndexOf("/") ? "" : url.substring(extIndex);

        // The image loader's disk cache is checked first so an already downloaded image is copied
        // from disk instead of fetched again.
        ImageLoader imageLoader = ImageLoader8.getInstance().imageLoader;
        File file = imageLoader.getDiskCache().get(url);
        if (file != null && file.exists()) {
            url = Uri.fromFile(file).toString();
        }

        File dest = new File(getTmpDir(context), name + ext);

        ImageDownloader8 imageDownloader = ImageDownloader8.getInstance(context);
        // The download writes the file into the tmp directory under dest, which is returned
        // whether or not the save succeeded.
        imageDownloader.saveToFile(url, dest);

        return dest;
    }

    /**
     * Deletes every file directly inside the tmp directory; listFiles gives null when it cannot
     * list, and then nothing is deleted.
     */
    static void clearTmpDir(Context context) {
        File[] files = getTmpDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Returns Android/data/<package name>/tmp on external storage, creating it on first use with a
     * .nomedia file so media scanners skip it. Null is returned when the directories cannot be
     * made.
     */
    private static File getTmpDir(Context context) {
        File externalDir = Environment.getExternalStorageDirectory();
        File dataDir = new File(new File(externalDir, "Android"), "data");
        File tmpDir = new File(new File(dataDir, context.getPackageName()), "tmp");
        if (!tmpDir.exists()) {
            if (!tmpDir.mkdirs()) {
                tmpDir = null;
            } else {
                try {
                    new File(tmpDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tmpDir;
    }

    /**
     * Publishes one card into albumId. The photo's caption comes from the card's own story title,
     * not the typed message, and its place from the card's own cached place when its provider is
     * Fb. A post's card is first downloaded into the cleared tmp directory.
     */
    private void publishPhoto(String albumId, CardModel card, OnPublishListener fbPublishListener) {

        MediaStory story = MediaManager.getStory(card);
        String message = "";
        if (story != null && !TextUtils.isEmpty(story.title)) {
            message = story.title;
        }
        CachePlace cachePlace = MediaManager.getCachePlace(card);
        String fbPlaceId = "";
        if (cachePlace != null && cachePlace.cacheProvider.equals("Fb")) {
            fbPlaceId = String.valueOf(cachePlace.placeId);
        }

        File file = card.filePath;
        if (card.post != null) {
            clearTmpDir(this);
            file = cacheImage(this, card.getContentUri().toString(), "tmp");
        }
        Photo.Builder builder = new Photo.Builder().setImage(file);
        builder.message = message;
        builder.place = fbPlaceId;
        Photo photo = builder.build();

        getFacebook().publish(albumId, photo, fbPublishListener);
    }

    /**
     * Returns the place id as text only when the place is an FbPlace, else an empty string, which
     * callers read as no Facebook place.
     */
    final String getPlaceId() {
        String fbPlaceId = "";
        if (place instanceof FbPlace) fbPlaceId = place.id.toString();
        return fbPlaceId;
    }

    /**
     * Concatenates the post date as yyyy/MM/dd and a space plus the place name. With no post but a
     * place named Park the result is a space followed by Park; with neither it is empty.
     */
    private String buildDateLine() {
        String text = "";
        if (postModel != null) {
            text += new SimpleDateFormat("yyyy/MM/dd").format(postModel.date);
        }
        if (place != null) {
            text += " " + place.name;
        }
        return text;
    }

    /**
     * Supplies the single Places tab shown in the tab strip; the three arrays are parallel and
     * indexed by tab position.
     */
    public class ActionsPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        private final int[] iconResIds = {
                R.drawable.ic_line_nearby_green,
        };
        private final int[] selectedIconResIds = {
                R.drawable.ic_line_nearby_green,
        };
        private final String[] titles = {
                "Places",
        };

        @Override
        public final int getPageIconResId(int position) {
            return iconResIds[position];
        }

        @Override
        public final int getPageSelectedIconResId(int position) {
            return selectedIconResIds[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // The tab count follows titles, so adding a tab means adding one entry to each of the
            // three arrays.
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is an empty View, since the pager is never shown and only the tabs matter.
            View button = new View(ShareActivity.this);
            container.addView(button);
            return button;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * If the list from getGrantedPermissions() lacks the USER_PHOTOS value, permission is requested first. The onSuccess()
     * override calls publishAlbum again, so this check repeats after the request.
     */
    protected final void publishAlbum(final Album album, final List<CardModel> cardList) {
        // Listener for creating the album. Its onComplete receives the new album id and starts
        // publishing the cards into it one by one.
        final OnPublishListener fbPublishListener = new OnPublishListener() {
            @Override
            public void onFail(String reason) {
                PlaceNameProvider.resumeWork();

                Toast.makeText(getApplicationContext(), getString(R.string.publish_failed) + " " + reason, Toast.LENGTH_LONG).show();
                notificationManager.cancel(4);

                Notification n = new NotificationCompat.Builder(self)
                        .setSmallIcon(R.drawable.ic_stat_notify_story8)
                        .setContentTitle(getString(R.string.publish_failed))
                        .setContentText(reason)
                        .setSubText(getString(R.string.tap_to_try_again))
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build();
                notificationManager.notify(6, n);

                finish();
            }

            @Override
            public void afterComplete() {
                super.afterComplete();

                // After the album step completes, the ongoing upload notification is shown and the
                // screen closes; PublishNextListener reaches the activity through its own
                // reference.
                showUploadNotification("Photo Uploading", getString(R.string.waiting_for_facebook));

                finish();
            }

            @Override
            public void onComplete(final Object response) {
                String albumId = (String) response;

                OnPublishListener publishNextListener = new PublishNextListener(ShareActivity.this, cardList, albumId);
                // Only the first card is sent here; PublishNextListener sends each following card
                // when the previous one completes.
                publishPhoto(albumId, cardList.get(0), publishNextListener);

                // Logs the album id together with the number of selected cards.
                OctoryClient.getInstance(self).logObject(new ShareInfo(ShareInfo.FB, ShareInfo.SELF, albumId, selectedCards.size()));
            }
        };

        LoginDialog.requireLogin(this, new SimpleOnLoginListener() {
            @Override
            public void onLoginSuccess() {
                // Permission is checked after login. Without USER_PHOTOS it is requested, and
                // onSuccess re-enters publishAlbum; with it the album is published to me.
                if (!getFacebook().getGrantedPermissions().contains(Permission.USER_PHOTOS.value)) {
                    ParseFacebookUtils.getSession();
                    Permission[] permissions = new Permission[]{
                            Permission.USER_PHOTOS};
                    getFacebook().requestNewPermissions(permissions, new OnNewPermissionsListener() {
                        @Override
                        public void onThinking() {

                        }

                        @Override
                        public void onSuccess() {
                            publishAlbum(album, cardList);
                        }

                        @Override
                        public void onFail(String reason) {
                            PlaceNameProvider.resumeWork();

                            Toast.makeText(getApplicationContext(), getString(R.string.publish_failed) + " " + reason, Toast.LENGTH_LONG).show();
                            notificationManager.cancel(4);

                            Notification n = new NotificationCompat.Builder(self)
                                    .setSmallIcon(R.drawable.ic_stat_notify_story8)
                                    .setContentTitle(getString(R.string.publish_failed))
                                    .setContentText(reason)
                                    .setSubText(getString(R.string.tap_to_try_again))
                                    .setContentIntent(contentIntent)
                                    .setAutoCancel(true)
                                    .build();
                            notificationManager.notify(6, n);

                            finish();
                        }

                        @Override
                        public void onException(Throwable e) {
                        }

                        @Override
                        public void onNotAcceptingPermissions() {
                            // Declining the permission closes the screen without a failure
                            // notification.
                            finish();
                        }
                    });
                } else {
                    getFacebook().publish("me", album, fbPublishListener);
                }
            }
        });
    }

    /**
     * Publishes the rest of an album one photo at a time, each into the album whose id
     * publishAlbum passes in. With 3 cards, publishAlbum sends card 0; responses 1 and 2 send
     * cards 1 and 2; response 3 makes successCount equal the size and posts the success
     * notification.
     */
    class PublishNextListener extends OnPublishListener {
        final ShareActivity activity;
        final List<CardModel> cardList;
        final String albumId;
        /**
         * Counts completed photos and also serves as the index of the next card to send, since
         * card 0 was sent by publishAlbum.
         */
        private int successCount = 0;

        PublishNextListener(ShareActivity activity, List<CardModel> cardList, String albumId) {
            this.activity = activity;
            this.cardList = cardList;
            this.albumId = albumId;
        }

        @Override
        public void onComplete(Object response) {
            super.onComplete(response);

            successCount++;
            if (successCount == cardList.size()) {
                PlaceNameProvider.resumeWork();

                activity.notifyPublishSuccess(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile")));
            } else {
                activity.publishPhoto(albumId, cardList.get(successCount), this);
            }
        }
    }

    /**
     * Rows for the target popup. Row 0 holds null and is drawn with targetIconRes and
     * targetLabelRes; every other row shows the resolved app's icon and label.
     */
    class ShareTargetAdapter extends BaseAdapter {
        private Context context;
        private List<ResolveInfo> targets;

        public ShareTargetAdapter(Context context, List<ResolveInfo> targets) {
            this.context = context;
            this.targets = targets;
        }

        @Override
        public int getCount() {
            return targets.size();
        }

        @Override
        public Object getItem(int i) {
            return targets.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row view is inflated for every call; the recycled view passed in is not
            // reused.
            View v = inflater.inflate(R.layout.spinner_icon_text, null);

            ResolveInfo info = targets.get(i);
            if (v == null) return null;
            ImageView icon = (ImageView) v.findViewById(R.id.icon);
            TextView text = (TextView) v.findViewById(R.id.text);
            if (i == 0) {
                icon.setImageResource(targetIconRes);
                text.setText(targetLabelRes);
            } else {
                icon.setImageDrawable(info.loadIcon(getPackageManager()));
                text.setText(info.loadLabel(getPackageManager()));
            }
            return v;
        }
    }

    /**
     * Card adapter that applies each PhotoCard's spans to its grid cell.
     */
    class SpanCardArrayRecyclerViewAdapter extends CardArrayRecyclerViewAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Routes every holder straight to onBindCardViewHolder, so each bound item gets its
            // spans.
            onBindCardViewHolder((BaseRecyclerViewAdapter.CardViewHolder) holder, position);
        }

        public SpanCardArrayRecyclerViewAdapter(Context context, List<Card> cards) {
            super(context, cards);
        }

        @Override
        public final void onBindCardViewHolder(BaseRecyclerViewAdapter.CardViewHolder holder, int position) {
            super.onBindCardViewHolder(holder, position);
            View itemView = holder.itemView;

            // The cast requires photosView to use SpannableGridLayoutManager, whose params carry
            // the spans.
            SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) itemView.getLayoutParams();

            PhotoCard card = (PhotoCard) getCard(position);
            int colSpan = card.columnCount;
            // Row span is read from layoutMode and column span from columnCount; the marshaller
            // sets both to 1.
            int rowSpan = card.layoutMode;
            // Layout params are reassigned only when a span changed, which avoids needless layout
            // requests on rebinding.
            if (lp.rowSpan != rowSpan || lp.colSpan != colSpan) {
                lp.rowSpan = rowSpan;
                lp.colSpan = colSpan;
                itemView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Builds a PhotoCard when a position is read. Cards of a post pass their position to setId();
     * local ones pass their model id.
     */
    private AdapterList.Marshaller<Card> cardMarshaller = new AdapterList.Marshaller<Card>() {
        @Override
        public Card marshal(List cards, int position) {
            CardModel model = (CardModel) cards.get(position);
            PhotoCard card = new PhotoCard(ShareActivity.this);
            card.data = model;
            // A null model gives a card with only its thumbnail built and no id or image path.
            if (model == null) {
                card.buildThumbnail();
            } else {
                if (model.post != null) {
                    card.setId(String.valueOf(position));
                } else {
                    card.setId(String.valueOf(model.getId()));
                }
                // The image is loaded from the model's content URI through the shared
                // CardImageLoader.
                card.imagePath = model.getContentUri().toString();
                card.setImageLoader(CardImageLoader.peekInstance());
                card.backgroundResourceId = R.drawable.polaroid_selector;
                card.columnCount = 1;
                card.layoutMode = 1;
                card.buildThumbnail();
            }
            return card;
        }
    };

    final void showToast(String text) {
        // Any SuperToast on screen is cancelled first, so a new message replaces the old one
        // instead of queueing.
        SuperToast.cancelAllSuperToasts();
        if (toast == null) toast = new SuperToast(this);
        toast.setDuration(SuperToast.Duration.LONG);
        toast.setAnimations(SuperToast.Animations.FLYIN);
        toast.getTextView().setTextSize(16);
        toast.setIcon(R.drawable.ic_albums_light, SuperToast.IconPosition.LEFT);

        toast.setText(text);
        toast.show();
    }

    final long[] getSelectedIds() {
        // Because the adapter has stable ids, these are card ids: media ids for local cards and
        // positions for a post's cards.
        return selection.getCheckedItemIds();
    }

    /**
     * Replaces ongoing notification 4 with success notification 5, whose tap fires the given
     * intent.
     */
    private void notifyPublishSuccess(Intent intent) {
        notificationManager.cancel(4);

        PendingIntent pi = PendingIntent.getActivity(self, 0, intent, 0);
        Notification n = new NotificationCompat.Builder(self)
                .setContentTitle(getString(R.string.publish_success))
                .setSmallIcon(R.drawable.ic_stat_notify_story8)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(5, n);
    }

    /**
     * Posts notification 4 with an indeterminate progress bar; FLAG_NO_CLEAR keeps the user from
     * clearing it, so only a later cancel(4) removes it. Its tap intent is empty.
     */
    final void showUploadNotification(String title, String content) {
        notificationManager.cancel(4);

        Notification n = new NotificationCompat.Builder(self)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_stat_notify_story8)
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                .setProgress(0, 0, true)
                .build();
        n.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(4, n);
    }
}

/*
 * Builds an expanded "moment" notification from the first album that MediaManager returns. The
 * title is the first card's date plus the first location found among the cards. Up to three card
 * images are loaded at screen width by 9/16 and composed into one tiled big picture. Share, post
 * and edit pending intents carry the cards' media ids, and showing the notification is logged as
 * an event through OctoryClient. The card list is cursor-backed, so ids and the title are read
 * before it is closed, and null is returned whenever there is no album or card or a required
 * bitmap fails to load.
 */
package com.ellevan.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.ellevan.R;
import com.ellevan.media.ImageLoader8;
import com.ellevan.model.Album;
import com.ellevan.model.CardModel;
import com.ellevan.model.EventInfo;
import com.ellevan.model.MediaManager;
import com.ellevan.network.OctoryClient;
import com.ellevan.util.Arrays8;

import java.text.SimpleDateFormat;
import java.util.List;

import net.sectorsieteg.avatars.AvatarBorder;
import net.sectorsieteg.avatars.square.utils.SquareCanvas;
import net.sectorsieteg.avatars.square.utils.SquareCanvasProvider;
import net.sectorsieteg.avatars.square.utils.SquareUtils;

public class MomentNotification {

	/**
	 * Callers must handle a null result. loadImageSync blocks until each image is decoded, so the
	 * whole build runs synchronously on the calling thread.
	 */
	public static Notification buildMomentNotification(Context context) {
		final Resources resources = context.getResources();
        
		List<Album> albums = MediaManager.getAlbums();
		if (albums.isEmpty()) {
			return null;
		}
		// Only the first album is used. Because the list is closed through a CursorList cast,
		// every early return from here on closes it first.
		List<CardModel> cards = albums.get(0).toCardList();
		if (cards.isEmpty()) {
			((com.novoda.notils.cursor.CursorList) cards).close();
			return null;
		}
		// The date is formatted as year/month/day with slashes. The first card with a non-empty
		// location list adds its first location after a space. If no card has a location, the
		// title is the date alone.
		String albumName = new SimpleDateFormat("yyyy/MM/dd").format(cards.get(0).date);
		for (CardModel media : cards) {
			List<String> locations = media.getLocations();
			if (!locations.isEmpty()) {
				albumName += " " + locations.get(0);
				break;
			}
		}
        
		ImageSize screenSize;
		
		{
			int width = getScreenWidth();
			// Integer arithmetic multiplies before dividing, so a width of 1080 gives 9720 / 16 =
			// 607.
			int height = getScreenWidth() * 9/16;
			screenSize = new ImageSize(width, height);
		}
		
        // A failed first cover aborts the build, and so does a failed second cover when one
        // exists.
        final Bitmap coverBitmap1 = ImageLoader8.getInstance().imageLoader.loadImageSync(cards.get(0).getContentUri().toString(), screenSize);
        if (coverBitmap1 == null) {
        	((com.novoda.notils.cursor.CursorList) cards).close();
        	return null;
        }
        final Bitmap coverBitmap2;
        if (cards.size() > 1) {
            coverBitmap2 = ImageLoader8.getInstance().imageLoader.loadImageSync(cards.get(1).getContentUri().toString(), screenSize);
            if (coverBitmap2 == null) {
            	((com.novoda.notils.cursor.CursorList) cards).close();
            	return null;
            }
        } else {
        	coverBitmap2 = null;
        }
        final Bitmap coverBitmap3;
        if (cards.size() > 2) {
            // A failed third load is not fatal: coverBitmap3 stays null and the two-tile layout is
            // drawn instead.
            coverBitmap3 = ImageLoader8.getInstance().imageLoader.loadImageSync(cards.get(2).getContentUri().toString(), screenSize);
        } else {
        	coverBitmap3 = null;
        }
        
        // The ids are collected while the cursor is still open; after the close below, cards must
        // not be read again.
        final long[] ids = Arrays8.unboxLongArray(MediaManager.getMediaIds(cards).toArray(new Long[0]));
        // the card list is backed by a cursor
        ((com.novoda.notils.cursor.CursorList) cards).close();
        
        final PendingIntent share;
        {
	        Intent shareIntent = new Intent();
	        shareIntent.setAction("share");
	        shareIntent.setComponent(new ComponentName(context.getPackageName(), "com.drasavo.android.gallery8.app.ShareActivity"));
	        shareIntent.putExtra("media_ids", ids);
	        shareIntent.putExtra("album_name", albumName);
	        // All three PendingIntents use request code 0 with FLAG_UPDATE_CURRENT. Share and post
	        // differ by action, and edit differs by component, so they stay distinct. Reusing one
	        // of them replaces its extras with these ids and this title.
	        share = PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        
        final PendingIntent edit;
        // A single media item opens the editor with one id; two or more open the card activity
        // with the whole id array.
        if (ids.length == 1) {
            Intent intent = new Intent();
            intent.setAction("edit");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.drasavo.android.gallery8.app.EditMediaActivity"));
            intent.putExtra("media_id", ids[0]);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            edit = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
        	Intent intent = new Intent();
            intent.setAction("edit");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.drasavo.android.gallery8.app.TmpPolaroidCardActivity"));
            intent.putExtra("cards", ids);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            edit = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        
        final PendingIntent post;
        {
	        Intent shareIntent = new Intent();
	        shareIntent.setAction("post");
	        shareIntent.setComponent(new ComponentName(context.getPackageName(), "com.drasavo.android.gallery8.app.ShareActivity"));
	        shareIntent.putExtra("media_ids", ids);
	        shareIntent.putExtra("album_name", albumName);
	        post = PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        int largeWidth, largeHeight;
        // Above API 10 the platform's large-icon size is stretched along the cover's longer side.
        // For example, a 600x800 cover with a 64x64 icon gives a ratio of 600/64 = 9.375, so the
        // icon becomes 64 wide and 800/9.375 = 85 high.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
        	largeHeight = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
        	largeWidth = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
        	
        	// stretch the longer side to keep the cover's aspect ratio
            if (coverBitmap1.getHeight() > coverBitmap1.getWidth()) {
            	float bitmapRatio = (float) coverBitmap1.getWidth() / largeWidth;
            	largeHeight = (int) (coverBitmap1.getHeight() / bitmapRatio);
            } else {
            	float bitmapRatio = (float) coverBitmap1.getHeight() / largeHeight;
            	largeWidth = (int) (coverBitmap1.getWidth() / bitmapRatio);
            }
        } else {
        	// Older releases use the app's own dimension resources, without aspect adjustment.
        	largeWidth = (int) resources.getDimension(R.dimen.notification_large_icon_width);
        	largeHeight = (int) resources.getDimension(R.dimen.notification_large_icon_height);
        }
        
        // The app's notification drawable serves as the icon of the expanded view. If it fails to
        // load, the method returns null; the cursor is already closed at this point.
        final Bitmap bitmapLarge = ImageLoader8.getInstance().imageLoader.loadImageSync("drawable://" + R.drawable.ic_stat_notify_story8, new ImageSize(largeWidth, largeHeight));
        if (bitmapLarge == null) {
        	return null;
        }
        
		Bitmap bitmapPicture;
    	{
    		int width = getScreenWidth();
    		int height = getScreenWidth() * 9/16;
    		// The composite has the same screen-width by 9/16 size the covers were loaded at.
    		bitmapPicture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        	Canvas canvas = new Canvas(bitmapPicture);
        	
            SquareCanvasProvider canvasProvider = new SquareCanvasProvider(
            		new SquareUtils(),
            		new AvatarBorder(context.getResources())
            	);
    		SquareCanvas avatarCanvas = new SquareCanvas(canvasProvider.squareUtils, canvasProvider.avatarBorder, canvas);
    		
    		// With three covers, tileCount is set before getTileWidth is read. The third cover is
    		// center-cropped and drawn by hand into the middle tile (index 1), and the first and
    		// last tiles hold covers one and two.
    		if (coverBitmap3 != null) { // 3+
    			avatarCanvas.tileCount = 3;
                Bitmap centerFacebookThumb = SquareUtils.centerCrop(coverBitmap3, avatarCanvas.getTileWidth(), avatarCanvas.canvas.getHeight());
        		avatarCanvas.canvas.drawBitmap(centerFacebookThumb, avatarCanvas.getTileLeft(1), 0.0F, null);
        		// The crop is recycled right away because its pixels have already been drawn into
        		// bitmapPicture.
        		centerFacebookThumb.recycle();
        		
        		avatarCanvas.drawFirstTile(coverBitmap1);
        		avatarCanvas.drawLastTile(coverBitmap2);
    		} else if (coverBitmap2 != null) { // 2
    			avatarCanvas.drawFirstTile(coverBitmap1);
    			avatarCanvas.drawLastTile(coverBitmap2);
    		} else { // 1
    			// A single cover fills the whole canvas, center-cropped.
    			Bitmap centerFacebookThumb = SquareUtils.centerCrop(coverBitmap1, avatarCanvas.canvas.getWidth(), avatarCanvas.canvas.getHeight());
        		avatarCanvas.canvas.drawBitmap(centerFacebookThumb, 0.0F, 0.0F, null);
        		centerFacebookThumb.recycle();
    		}
    	}
    	// The collapsed large icon is the first cover scaled without filtering to the size
    	// computed above.
    	final Bitmap largeIcon = Bitmap.createScaledBitmap(coverBitmap1, largeWidth, largeHeight, false);

		{
			OctoryClient.getInstance(context);
			EventInfo eventInfo = new EventInfo(null, "info", "new_photo_notify_show", null, albumName);
			OctoryClient.logObject(eventInfo);
		}
		
		// Tapping the notification fires the edit intent and auto-cancels it. The expanded view
		// shows the tiled picture, the app icon and the same tap_to_share text as the collapsed
		// view.
		return new NotificationCompat.BigPictureStyle(
					new NotificationCompat.Builder(context)
					    .setLargeIcon(largeIcon)
					    .setContentTitle(albumName)
						.addAction(R.drawable.ic_action_share, "Share", share)
						.addAction(R.drawable.ic_action_post, "Post", post)
					    .setContentText(resources.getText(R.string.tap_to_share))
					    .setSmallIcon(R.drawable.ic_stat_notify_story8)
					    .setContentIntent(edit)
					    .setAutoCancel(true))
					.bigLargeIcon(bitmapLarge)
					.bigPicture(bitmapPicture)
					.setSummaryText(resources.getText(R.string.tap_to_share))
					.build();
	}

	/**
	 * Reads the default display's width in pixels from the system resources, independent of the
	 * given context.
	 */
	private static int getScreenWidth() {
	    return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}

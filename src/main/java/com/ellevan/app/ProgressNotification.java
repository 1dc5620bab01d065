/*
 * A process-wide singleton that shows a build-progress notification with id 0. It holds the state
 * shared with ProgressAnimationTask: the animator, the cancelled and completed flags, the current
 * and target progress, and the last update time. setProgress builds the notification lazily,
 * reposts it only when the formatted percentage changes, and cancels it once progress reaches 100.
 * The context passed to the first getInstance call is kept for the singleton's lifetime.
 */
package com.ellevan.app;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ellevan.R;

public class ProgressNotification {

	private static ProgressNotification instance;
	public final Context context;
	private NotificationCompat.Builder builder;
	long lastUpdateTime = 0;
	
	private ProgressNotification(Context context) {
		this.context = context;
	}
	
	public static ProgressNotification getInstance(Context c) {
		if (instance == null) {
			instance = new ProgressNotification(c);
		}
		
		return instance;
	}
	
	/**
	 * Returns null until getInstance has been called once.
	 */
	public static ProgressNotification getExistingInstance() {
		return instance;
	}

	boolean cancelled;
	boolean completed;
	/**
	 * -1 means no target is set; completion resets it to -1.
	 */
	public float targetProgress = -1;
	public float currentProgress = 0;
	ValueAnimator animator;
	
	/**
	 * Cancels the notification; when running in an activity, on its UI thread, also marking the
	 * animation completed so that a running one cancels the notification again when it ends.
	 */
	public final void cancelNotification() {
		// Cancel existing update notification
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the activity branch sets completed, which makes a running animation cancel the
		// notification again when it ends.
		if (context instanceof Activity && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					completed = true;
					notificationManager.cancel(0);
				}
			});
		} else {
			notificationManager.cancel(0);
		}
	}

	/**
	 * @param newProgress a value in [0, 100]
	 */
	public final void setProgress(float newProgress) {
		// If the value changes but its text does not, only currentProgress is updated and nothing
		// is reposted. For example, 12.341 and 12.342 both format as "12.34%".
		if (builder == null || newProgress != currentProgress) {
			final String newText = formatProgress(newProgress);
			final String currentText = formatProgress(currentProgress);
	        if (builder == null || !newText.equals(currentText)) {
				final Resources resources = context.getResources();
				final String packageName = context.getPackageName();
	        	
	        	if (builder == null) {
	        		// On the first build, the initial icon and text reflect targetProgress,
	        		// clamped to at least 0; the lines below overwrite them with newProgress.
	        		currentProgress = Math.max(0, targetProgress);
		            builder = new NotificationCompat.Builder(context);
		            
		    		final Resources res = context.getResources();
		    		String notifyText = res.getString(R.string.app_name) + " " + res.getString(R.string.build_db);
		    		final String pkgName = context.getPackageName();
		            PendingIntent pendIntent = PendingIntent.getActivity(context, 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
		            builder.setLargeIcon(
		        			BitmapFactory.decodeResource(res, R.mipmap.ic_launcher_gallery)
		        		)
		        		.setSmallIcon(
		        				res.getIdentifier("nn_" + (int) targetProgress, "drawable", pkgName)
		        		)
		        		.setOnlyAlertOnce(true)
						.setContentIntent(pendIntent)
						.setContentTitle(notifyText)
						.setTicker(notifyText)
						.setContentText(formatProgress(targetProgress))
					;
	        	}
				builder.setProgress(100, (int) newProgress, false)
					.setSmallIcon(resources.getIdentifier("nn_" + (int) newProgress, "drawable", packageName))
					.setContentText(newText);
	
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, builder.build());
				currentProgress = newProgress;
				// Once progress reaches 100 or more, the final state has already been posted
				// before cancelling. currentProgress then restarts at 0 for the next run.
				if (currentProgress >= 100) {
					// Clear update notification
					cancelNotification();
					currentProgress  = 0;
				}
	        } else {
	        	currentProgress = newProgress;
	        }
		}
	}
	
	/**
	 * The format depends on the hundredths. For example, 50 gives remainder 0 and "50%"; 12.5
	 * gives 1250 % 100 = 50, a multiple of 10, so "12.5%"; and 12.25 gives remainder 25, so
	 * "12.25%".
	 */
	private static String formatProgress(float progress) {
		final int remainder = (int) (progress * 100) % 100;
		final String format = remainder == 0 ? "%.0f%%" : remainder % 10 == 0 ? "%.1f%%" : "%.2f%%";
		return String.format(format, progress);
	}
}

/*
 * Animates the shared ProgressNotification from currentProgress to targetProgress over 10 seconds,
 * passing values to setProgress. Updates are throttled to one every 500 ms, except at 0 and 100.
 * Any previous animator is cancelled first. When the animation ends after cancelNotification has
 * marked it completed, notification id 0 is cancelled and targetProgress is reset to -1. This
 * reset runs on the activity's UI thread when the context is an activity.
 */
package com.ellevan.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import nl.codesoup.CubicBezierInterpolator;

public class ProgressAnimationTask implements Runnable {
	public ProgressAnimationTask(ProgressNotification notification) {
		super();
		this.notification = notification;
	}
	final ProgressNotification notification;
	
	@Override
	public void run() {
		// cancel() also fires the old animator's onAnimationEnd, which cancels the notification if
		// completed is still set. Only after that are both flags reset for the new animator.
		if (notification.animator != null) {
			synchronized (notification.animator) {
				notification.animator.cancel();
				notification.cancelled = true;
			}
		}
		notification.cancelled = false;
		notification.completed = false;
		notification.animator = ValueAnimator.ofFloat(notification.currentProgress, notification.targetProgress);
		notification.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (!notification.cancelled) {
					final Float progress = (Float) animation.getAnimatedValue();
					final long currentTime = System.currentTimeMillis();
					// For example, 42.3 arriving 300 ms after the last push is skipped. Exact 0 or
					// 100 always passes, so the final value is not lost to throttling.
					if (progress == 0 || progress == 100 || currentTime - notification.lastUpdateTime >= 500) {
						notification.setProgress(progress);
						notification.lastUpdateTime = currentTime;
					}
				}
			}
		});
		notification.animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (notification.completed) {
					final NotificationManager notificationManager = (NotificationManager) notification.context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Inside an activity, cancelling is posted to its UI thread and also stops the
					// animator; otherwise the notification is cancelled directly.
					if (notification.context instanceof Activity && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						((Activity) notification.context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (notification.animator != null) {
									synchronized (notification.animator) {
										notification.animator.cancel();
										notification.cancelled = true;
									}
								}
								notificationManager.cancel(0);
								notification.targetProgress = -1;
							}
						});
					} else {
						notificationManager.cancel(0);
						notification.targetProgress = -1;
					}
				}
			}
		});
		notification.animator.setDuration(10000);
		notification.animator.setInterpolator(new CubicBezierInterpolator((byte) 0));
		notification.animator.setFrameDelay(1000);
		notification.animator.start();
	}
}

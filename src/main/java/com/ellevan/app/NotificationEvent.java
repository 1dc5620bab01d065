/*
 * Shows or removes an ongoing event notification identified by the tag "eventNotify" and id 2.
 * notifyEventIfNeeded shows it unless MediaManager reports it suppressed. Showing and hiding use
 * the same tag and id pair, so a repeated show replaces the notification rather than adding
 * another.
 */
package com.ellevan.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.ellevan.R;
import com.ellevan.model.MediaManager;

public class NotificationEvent {
	public static void notifyEventIfNeeded(Context context) {
		if (!MediaManager.isEventNotificationSuppressed())
			setEventNotificationVisible(context, true);
	}
	
	public static void setEventNotificationVisible(Context context, boolean visible) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (!visible) {
			// Cancelling when nothing is shown has no effect.
			notificationManager.cancel("eventNotify", 2);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("BDL_SELFRG", 3);
			Intent intent = new Intent();
            String packageName = context.getPackageName();
            intent.setComponent(new ComponentName(packageName, "com.drasavo.android.gallery8.app.HomeActivity"));
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intent, 0);
			Notification notification = new Notification();
			Resources res = context.getResources();
			// The icon is looked up by name at runtime; getIdentifier returns 0 if no such
			// drawable exists.
			notification.icon = res.getIdentifier("ic_stat_notify_story8", "drawable", packageName);
			String notifyText = res.getString(R.string.app_name) + " " + res.getString(R.string.event);
			String notifyDetail = res.getString(R.string.event_notify);
			notification.tickerText = notifyText;
			// With these flags the user cannot swipe the notification away; it stays until this
			// method is called with false.
			notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(context, notifyText, notifyDetail, pendIntent);
			notificationManager.notify("eventNotify", 2, notification);
		}
	}
}

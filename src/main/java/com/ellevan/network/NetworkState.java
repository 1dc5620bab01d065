/*
 * Tracks the active network in a static cache that isConnected and isWifi read under lock, and
 * broadcasts connectivity changes over EventBus. Each broadcast received refreshes the cache; when
 * the connected flag or network type changes, every Runnable ever registered through
 * postOnNetworkThread is posted again to one low-priority HandlerThread.
 */
package com.ellevan.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NetworkState extends BroadcastReceiver {

	private static Object lock = new Object();

	private static NetworkInfo currentInfo;
	private static Handler handler;
	/**
	 * Runnables are never removed, so each one runs once when added and again on every later state
	 * change.
	 */
	private static List<Runnable> pending = new ArrayList<Runnable>();

	public static class OnConnectionChanged {

	}

	public static class OnConnected extends OnConnectionChanged {

		public int type;
		public NetworkInfo info;

		public OnConnected(NetworkInfo info) {
			this.info = info;
			type = info.getType();
		}
	}

	public static class OnDisconnected extends OnConnectionChanged {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The cache is refreshed from ConnectivityManager, but the event posted below depends only
		// on the intent's own NetworkInfo extra; an intent without extras posts nothing.
		updateNetworkState(context);
		if (intent.getExtras() != null) {
			NetworkInfo info = (NetworkInfo) intent.getExtras().get(
					ConnectivityManager.EXTRA_NETWORK_INFO);

			if (info != null
					&& info.getState() == NetworkInfo.State.CONNECTED) {
				EventBus.getDefault().post(new OnConnected(info));
			} else {
				EventBus.getDefault().post( new OnDisconnected());
			}
		}
	}

	public static boolean isConnected() {
		synchronized (lock) {
			if (currentInfo == null)
				return false;
			return currentInfo.isConnected();
		}
	}

	public static boolean isWifi() {
		synchronized (lock) {
			if (currentInfo != null && currentInfo.isConnected()) {
				int type = currentInfo.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					return true;
				}
			}

			return false;
		}
	}

	public static void updateNetworkState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

		synchronized (lock) {

			// nothing to do when the connection state and type are unchanged
			if (activeInfo != null
					&& currentInfo != null
					&& currentInfo.isConnected() == activeInfo.isConnected()
					&& currentInfo.getType() == activeInfo.getType())
				return;

			// Also reached when activeInfo is null, so losing the network always clears the cache and
			// reposts.
			currentInfo = activeInfo;
		}

		// handler is non-null whenever pending has entries, because postOnNetworkThread creates it
		// before adding the first one.
		synchronized (pending) {
			for (Runnable r : pending) {

				handler.post(r);

			}
		}
	}

	public final void postOnNetworkThread(Runnable runnable) {
		synchronized (pending) {
			if (handler == null) {
				HandlerThread handlerThread = new HandlerThread(getClass()
						.getName());

				handlerThread.setPriority(Thread.MIN_PRIORITY);
				handlerThread.start();
				handler = new Handler(handlerThread.getLooper());
			}

			// Duplicates are judged with equals through indexOf; a repeated runnable is neither
			// stored nor posted again.
			if (pending.indexOf(runnable) == -1) {
				pending.add(runnable);
				handler.post(runnable);
			}
		}
	}
}

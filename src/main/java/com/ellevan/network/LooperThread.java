/*
 * Runs a message loop on its own thread, publishing a MessageHandler into HttpConnect.handler and
 * waking the thread waiting in initHandler before the loop starts.
 */
package com.ellevan.network;

import android.annotation.SuppressLint;
import android.os.Looper;

final class LooperThread extends Thread {
	LooperThread(String name) {
		super(name);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public final void run() {
		Looper.prepare();
		HttpConnect.handler = new MessageHandler(this);
		synchronized (this) {
			notify();
		}
		Looper.loop();
	}
}

/*
 * Runs queued HTTP requests on the LooperThread, choosing the request by msg.what: 1 is a GET and
 * 3 a POST fetched whole on this thread, while 2 and 4 hand a GET or POST to a new BigDataThread
 * that streams chunks. Message.obj must be an HttpConnect.HttpMsg, and for POSTs the Message's
 * data Bundle becomes the form body.
 */
package com.ellevan.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class MessageHandler
		extends
			Handler {
	final LooperThread owner;

	MessageHandler(LooperThread looperThread) {
		owner = looperThread;
	}
	@Override
	public void handleMessage(Message msg) {
		final HttpConnect.HttpMsg hmsg = (HttpConnect.HttpMsg) msg.obj;
		final Bundle data = msg.getData();
		switch (msg.what) {
			// GET request
			case 1 :
				// A sync request stores the body in hmsg.result, null on failure, then wakes the
				// thread waiting on this Message's monitor; the url is not checked here, and
				// fetchBytes gives null for an empty one.
				if (hmsg.sync) {
					hmsg.result = HttpConnect.fetchBytes(false, hmsg.url, null,
							0);
					synchronized (msg) {
						msg.notify();
					}
				} else {
					if (hmsg.url != null && !hmsg.url.isEmpty()) {
						// Without a callback the response is fetched and discarded; a callback of
						// neither result type is skipped without any request.
						if (hmsg.callback == null) {
							HttpConnect.fetchBytes(false, hmsg.url, null, 0);
						} else if (hmsg.callback instanceof HttpConnect.HttpCallback) {
							((HttpConnect.HttpCallback) hmsg.callback).onResult(HttpConnect.fetchBytes(false, hmsg.url, null, 0));

						} else if (hmsg.callback instanceof HttpConnect.HttpStringCallback) {
							byte[] result = HttpConnect.fetchBytes(false,
									hmsg.url, null, 0);
							((HttpConnect.HttpStringCallback) hmsg.callback).onResult(HttpConnect.decodeUtf8(result));
						}
					}
				}

				break;
			// GET request read in chunks on its own thread
			case 2 :
				if (hmsg.url == null || hmsg.url.isEmpty())
					break;
				else if (hmsg.offset == -1)
					break;

				// hmsg.callback must be an HttpBigDataCallback or null; null makes BigDataThread
				// fetch and discard the whole body.
				Thread thread2 = new BigDataThread("HttpConnect.doSendBigData",
						(HttpConnect.HttpBigDataCallback) hmsg.callback, false,
						hmsg.url, null, hmsg.offset);
				thread2.setPriority(Thread.MIN_PRIORITY);
				thread2.start();
				break;
			// POST request
			case 3 :
				if (hmsg.sync) {
					hmsg.result = HttpConnect.fetchBytes(true, hmsg.url, data, 0);
					synchronized (msg) {
						msg.notify();
					}
				} else {
					if (hmsg.url != null && !hmsg.url.isEmpty()) {
						if (hmsg.callback == null) {
							HttpConnect.fetchBytes(true, hmsg.url, data, 0);
						} else if (hmsg.callback instanceof HttpConnect.HttpCallback) {
							((HttpConnect.HttpCallback) hmsg.callback).onResult(HttpConnect.fetchBytes(true, hmsg.url, data, 0));

						} else if (hmsg.callback instanceof HttpConnect.HttpStringCallback) {
							byte[] result = HttpConnect.fetchBytes(true,
									hmsg.url, data, 0);
							((HttpConnect.HttpStringCallback) hmsg.callback).onResult(HttpConnect.decodeUtf8(result));
						}
					}
				}
				break;
			// POST request read in chunks on its own thread
			case 4 :
				if (hmsg.url == null || hmsg.url.isEmpty())
					break;
				else if (hmsg.offset == -1)
					break;
				Thread thread4 = new BigDataThread("HttpConnect.doSendBigData",
						(HttpConnect.HttpBigDataCallback) hmsg.callback, true,
						hmsg.url, data, hmsg.offset);
				thread4.setPriority(Thread.MIN_PRIORITY);
				thread4.start();
				break;
			default :
				break;
		}
	}
}

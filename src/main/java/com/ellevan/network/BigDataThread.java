package com.ellevan.network;

import android.os.Bundle;

import java.io.InputStream;

/**
 * Runs one request from offset onward off the looper thread.
 */
final class BigDataThread extends Thread {
	final HttpConnect.HttpBigDataCallback callback;
	final boolean post;
	final String url;
	final Bundle params;
	final long offset;

	BigDataThread(String name, HttpConnect.HttpBigDataCallback cb, boolean p,
			String u, Bundle b, long off) {
		super(name);
		callback = cb;
		post = p;
		url = u;
		params = b;
		offset = off;
	}

	@Override
	public final void run() {
		// Without a callback the full body is read and discarded.
		if (callback == null)
			HttpConnect.fetchBytes(post, url, params, offset);
		else {
			byte[] resultBytes = null;
			// The loop ends on an empty chunk at end of stream or on null after a read error.
			InputStream in = HttpConnect.openStream(post, url, params, offset);
			if (in != null)
				// reads the stream chunk by chunk until it is exhausted
				while ((resultBytes = HttpConnect.readStream(in, false)) != null
						&& resultBytes.length != 0) {
					callback.onData(resultBytes);
				}
			// the empty chunk at end of stream, or null when the request or a read failed
			callback.onData(resultBytes);
		}
	}
}

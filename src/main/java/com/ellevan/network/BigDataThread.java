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

	BigDataThread(String name, HttpConnect.HttpBigDataCallback callback, boolean post,
			String url, Bundle params, long offset) {
		super(name);
		this.callback = callback;
		this.post = post;
		this.url = url;
		this.params = params;
		this.offset = offset;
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

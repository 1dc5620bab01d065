/*
 * Issues blocking HTTP GET and POST requests with Apache HttpClient and returns bodies as bytes,
 * strings or streamed chunks. openStream builds and runs the request, readStream drains it,
 * fetchBytes combines the two, and decodeUtf8 turns bytes into text. Requests can also be queued:
 * initHandler starts a LooperThread that publishes a MessageHandler into the shared static
 * handler, which then runs each HttpMsg on that one background thread. handler stays null until
 * initHandler has returned.
 */
package com.ellevan.network;

import android.os.Bundle;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpConnect {

	/**
	 * Common marker type so an HttpMsg can hold any of the three callback kinds; MessageHandler
	 * picks the concrete type with instanceof.
	 */
	interface HttpCallbackBase {

	}

	// The callbacks run on the thread that made the request; a failed request gives null.
	public interface HttpCallback extends HttpCallbackBase {
		void onResult(byte[] result);
	}

	public interface HttpStringCallback extends HttpCallbackBase {
		void onResult(String result);
	}

	public interface HttpBigDataCallback extends HttpCallbackBase {
		// Each chunk as it is read, then an empty array at end of stream or null after a failure.
		void onData(byte[] chunk);
	}

	private static final Object lock = new Object();

	/**
	 * Set by LooperThread.run, not in this class.
	 */
	static Handler handler = null;

	String url;

	public HttpConnect() {

	}

	public HttpConnect(String url) {
		this.url = url;
	}

	/**
	 * Builds a client with HTTP on port 80 and HTTPS on 443 through SSLSocketFactoryEx, using the
	 * caller's params for timeouts. If any step throws, it falls back to a plain DefaultHttpClient
	 * built without those params, so the caller's timeouts do not apply to it.
	 */
	private static HttpClient createClient(HttpParams params) {
		DefaultHttpClient resultClient = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory socketFactory = new SSLSocketFactoryEx(trustStore);
			socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", socketFactory, 443));

			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			resultClient = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			resultClient = new DefaultHttpClient();
		}
		return resultClient;
	}

	/**
	 * One queued request as carried in Message.obj; result is filled only for sync requests, and
	 * offset only matters to the chunked variants.
	 */
	static class HttpMsg {

		String url;
		long offset;
		HttpCallbackBase callback;
		boolean sync;
		byte[] result;

		public HttpMsg(String u) {
			url = u;
			offset = 0;
			callback = null;
			sync = false;
			result = null;
		}
	}

	/**
	 * Checked under lock so only one looper thread is started. The caller holds the thread's
	 * monitor before start, so run cannot reach notify until wait has released it, which keeps the
	 * notification from being lost.
	 */
	static void initHandler() {
		synchronized (lock) {
			if (handler == null) {
				Thread thread = new LooperThread("HttpConnect.doInit");
				thread.setPriority(Thread.MIN_PRIORITY);
				// waits until the looper thread has created the handler
				synchronized (thread) {
					thread.start();
					try {
						thread.wait();
					} catch (Exception e) {

					}
				}
			}
		}
	}

	

	/**
	 * With readall true it reads 4096-byte blocks until end of stream; with false it does a single
	 * read of up to 4096 bytes. Either way it returns what was read, an empty array at end of
	 * stream, or null when in is null or a read throws; the stream is not closed here.
	 */
	static byte[] readStream(InputStream in, boolean readall) {
		byte[] resultBytes = null;

		if (in != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;

			try {
				if (readall)
					while ((len = in.read(buf, 0, 4096)) != -1) {
						out.write(buf, 0, len);
					}
				else {
					len = in.read(buf, 0, 4096);
					if (len != -1) {
						out.write(buf, 0, len);
					}
				}
				resultBytes = out.toByteArray();
			} catch (Exception e) {

			}
		}
		return resultBytes;
	}

	static String decodeUtf8(byte[] input) {
		String value = null;
		try {
			if (input != null)
				value = new String(input, "UTF-8");
		} catch (Exception e) {

		}
		return value;
	}

	/**
	 * Returns the response body stream, or null when url is null or empty, offset is -1, the
	 * request throws, or the status is neither 200 nor 206.
	 */
	static InputStream openStream(boolean isPost, String url, Bundle params,
			long offset) {
		InputStream result = null;
		if (url != null && !url.isEmpty() && offset != -1) {
			List<NameValuePair> qparams = new LinkedList<NameValuePair>();
			if (params != null) {
				// Each Bundle value is sent as its toString form; these pairs are only used as a
				// POST form body, so a GET sends no params.
				for (String key : params.keySet()) {
					Object value = params.get(key);
					qparams.add(new BasicNameValuePair(key, value.toString()));
				}
			}

			HttpUriRequest request = null;
			if (!isPost) {
				request = new HttpGet(url);

			} else {
				request = new HttpPost(url);
			}

			// A nonzero offset asks for the rest of the resource, e.g. offset 1024 sends Range:
			// bytes=1024-, which a server may answer with 206.
			if (offset != 0) {
				request.addHeader("Range", "bytes=" + offset + "-");
			}

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
			HttpConnectionParams.setSoTimeout(httpParams, 15000);
			HttpResponse response = null;
			try {

				if (isPost) {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							qparams, "UTF-8");

					((HttpPost) request).setEntity(entity);
				}

				response = createClient(httpParams).execute(request);

			} catch (Exception e) {
			}

			if (response != null) {
				final int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
					try {
						result = response.getEntity()
								.getContent();
					} catch (Exception e) {
						
					}
				}

			}
		}
		return result;
	}

	static byte[] fetchBytes(boolean isPost, String url, Bundle params,
			long offset) {

		return readStream(openStream(isPost, url, params, offset), true);
	}

	/**
	 * Creates TLS sockets from an SSLContext initialised with the platform's default key and trust
	 * managers, then checks the host name with the factory's verifier on each layered socket.
	 */
	static class SSLSocketFactoryEx extends SSLSocketFactory {

		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// default key and trust managers of the platform
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
					.createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}
}

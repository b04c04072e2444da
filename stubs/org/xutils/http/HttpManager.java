/*
 * Stand-in for xUtils3's HttpManager (the library is not served). GET sends the query parameters,
 * POST the body parameters as a form (query parameters stay in the url). The request runs on a
 * worker thread; onSuccess(body) or onError(ex, false), then onFinished(), come on the main looper.
 */
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpManager {

	private static final AtomicInteger PENDING = new AtomicInteger();
	private final ExecutorService pool = Executors.newCachedThreadPool();

	/** Requests sent whose callbacks have not finished yet. */
	public static int pending() {
		return PENDING.get();
	}

	/**
	 * Unlike xUtils3, where get and post return a Callback.Cancelable and can parse the body into
	 * other result types, these return nothing, so a request can't be cancelled, onCancelled is
	 * never called, and the result is always the raw body as a String.
	 */
	public void get(RequestParams params, Callback.CommonCallback<String> callback) {
		send("GET", params, callback);
	}

	public void post(RequestParams params, Callback.CommonCallback<String> callback) {
		send("POST", params, callback);
	}

	private void send(final String method, final RequestParams params,
			final Callback.CommonCallback<String> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		PENDING.incrementAndGet();
		pool.execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				Throwable error = null;
				try {
					result = request(method, params);
				} catch (Throwable e) {
					error = e;
				}
				final String body = result;
				final Throwable ex = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (ex == null) {
								callback.onSuccess(body);
							} else {
								callback.onError(ex, false);
							}
						} finally {
							try {
								callback.onFinished();
							} finally {
								PENDING.decrementAndGet();
							}
						}
					}
				});
			}
		});
	}

	private static String request(String method, RequestParams params) throws IOException {
		String url = params.getUri();
		String query = encode(params.query);
		if (!query.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method);
		try {
			if ("POST".equals(method)) {
				byte[] form = encode(params.body).getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(Map<String, String> map) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}

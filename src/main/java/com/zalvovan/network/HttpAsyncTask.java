/*
 * Runs each request on a shared cached thread pool. execute() hands the work to send(), which
 * encodes the data with encode(), sends it and reads the reply with read(). send() returns the
 * body and leaves the Result in a one-slot array, and execute() passes both to the listener
 * through a main-looper Handler. Add headers before execute(), because the worker thread reads
 * them when it sends.
 */
package com.zalvovan.network;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP request, sent off the calling thread; the listener is called back on the main thread
 * with the result and the response body. Form data goes in the query string for GET and as a
 * form-encoded body otherwise; entries with a null value are left out.
 * Results: 2xx is 0 "Success"; another HTTP status is 65538 with the status as detail code and
 * the error body; no answer at all (bad URL, refused, timed out) is 196612 with a null body.
 */
public class HttpAsyncTask {
	private static final String TAG = HttpAsyncTask.class.getName();
	private static final int DEFAULT_TIMEOUT_SEC = 10;
	/**
	 * Shared by every task; threads are created as needed and reused, so concurrent requests do
	 * not wait for one another.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public interface HttpAsyncTaskListener {
		void onReceive(Result result, String body);
	}

	private final String url;
	private final String method;
	/**
	 * Insertion-ordered, so headers are set on the connection in the order they were added.
	 */
	private final Map<String, String> headers = new LinkedHashMap<>();

	public HttpAsyncTask(String url, String method) {
		this.url = url;
		this.method = method;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void execute(final Map<String, String> data, final HttpAsyncTaskListener listener) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// The anonymous class can only capture final locals, so send() fills this one slot
				// and the posted Runnable reads it.
				final Result[] result = new Result[1];
				final String body = send(data, result);
				// Without a listener the request is still sent, but nothing is posted back.
				if (listener != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onReceive(result[0], body);
						}
					});
				}
			}
		});
	}

	private String send(Map<String, String> data, Result[] result) {
		HttpURLConnection connection = null;
		try {
			String form = encode(data);
			boolean isGet = "GET".equalsIgnoreCase(method);
			String target = url;
			if (isGet && !form.isEmpty()) {
				target += (url.contains("?") ? "&" : "?") + form;
			}
			Log.d(TAG, method + " " + target);

			// A non-positive configured timeout falls back to 10 s; for example, 0 gives 10000 ms
			// for both connect and read.
			int timeout = Configuration.getHttpTimeOutSec() > 0 ? Configuration.getHttpTimeOutSec() : DEFAULT_TIMEOUT_SEC;
			connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(timeout * 1000);
			connection.setReadTimeout(timeout * 1000);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (!isGet) {
				connection.setDoOutput(true);
				// Set after the caller's headers, so this value replaces any Content-Type added
				// with addHeader().
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes(StandardCharsets.UTF_8));
				out.close();
			}

			int status = connection.getResponseCode();
			boolean ok = status >= 200 && status < 300;
			// A non-2xx reply's body comes from the error stream, which can be null; read() then
			// gives "".
			String body = read(ok ? connection.getInputStream() : connection.getErrorStream());
			result[0] = ok ? new Result(0, "Success") : new Result(65538, status, "HTTP " + status + " " + connection.getResponseMessage());
			return body;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, method + " " + url + " failed: " + e);
			result[0] = new Result(196612, "Network error: " + e.getMessage());
			return null;
		} finally {
			// Runs on success and failure alike, releasing the connection after the body has been
			// read.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Joins the non-null entries with '&' in the map's iteration order; for example, {a="1 2",
	 * b=null} gives "a=1+2", since URLEncoder writes spaces as '+'. A null map gives "".
	 */
	private static String encode(Map<String, String> data) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		if (data != null) {
			for (Map.Entry<String, String> entry : data.entrySet()) {
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		return form.toString();
	}

	/**
	 * Gathers all bytes before decoding, so a UTF-8 character split across two 8192-byte reads is
	 * still decoded whole.
	 */
	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}

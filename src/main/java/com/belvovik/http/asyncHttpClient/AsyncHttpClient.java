/*
 * Runs each HTTP request on a shared background pool and hands the outcome to the caller's handler
 * on the main thread. get folds the parameters into the URL and passes no body. post always passes
 * a RequestParams, so send writes a body through writeBody, and read turns the reply stream into a
 * UTF-8 string. Every request opens its own HttpURLConnection; only the pool and the main-thread
 * Handler are shared.
 */
package com.belvovik.http.asyncHttpClient;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on a background thread and hands the reply to its AsyncHttpResponseHandler on
 * the main thread. GET puts the parameters on the query string; POST sends them as a url-encoded
 * form, or as multipart/form-data when a file is put.
 */
public class AsyncHttpClient {

	/**
	 * Ten seconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 10 * 1000;
	/**
	 * A cached pool starts a new thread when all are busy and reuses idle ones, so concurrent
	 * requests are not queued behind each other.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public void get(String url, AsyncHttpResponseHandler responseHandler) {
		get(url, null, responseHandler);
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String query = params == null ? "" : params.encode();
		if (query.length() > 0) {
			// Example with query "a=1": "h/x" becomes "h/x?a=1", "h/x?b=2" becomes "h/x?b=2&a=1",
			// and "h/x?" becomes "h/x?a=1".
			if (url.endsWith("?") || url.endsWith("&")) {
				url += query;
			} else {
				url += (url.contains("?") ? "&" : "?") + query;
			}
		}
		send("GET", url, null, responseHandler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// A null params is replaced, so a POST always writes a body, even an empty form.
		send("POST", url, params == null ? new RequestParams() : params, responseHandler);
	}

	private void send(final String method, final String url, final RequestParams params,
			final AsyncHttpResponseHandler handler) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String body = null;
				Throwable error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method);
					if (params != null) {
						conn.setDoOutput(true);
						writeBody(conn, params);
					}
					code = conn.getResponseCode();
					// For status 400 and above the body comes from the error stream, which may be
					// null; a 3xx keeps the input stream and is still reported as a failure below.
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					body = in == null ? null : read(in);
					conn.disconnect();
					if (code < 200 || code >= 300) {
						error = new IOException("HTTP " + code + " " + url);
					}
				} catch (Throwable t) {
					error = t;
				}
				final Throwable failure = error;
				final String content = body;
				// Both callbacks run on the main looper, and onFailure still receives any body
				// that was read, such as the server's page for a 500.
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							handler.onSuccess(content);
						} else {
							handler.onFailure(failure, content);
						}
					}
				});
			}
		});
	}

	private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
		if (params.fileParams.isEmpty()) {
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.encode().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----belvovik" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		// Text parts are written before files; each part opens with "--" plus the boundary, and
		// the final marker adds a trailing "--".
		for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ e.getKey() + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ e.getKey() + "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(e.getValue());
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}

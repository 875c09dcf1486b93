/*
 * Both methods are empty defaults, so a caller overrides only the outcome it needs and the other
 * is ignored.
 */
package com.belvovik.http.asyncHttpClient;

/**
 * Callbacks of one request, run on the main thread: onSuccess gets the body of an HTTP 2xx
 * reply; a network error or any other status goes to onFailure (with the reply body, if any).
 */
public class AsyncHttpResponseHandler {

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}
}

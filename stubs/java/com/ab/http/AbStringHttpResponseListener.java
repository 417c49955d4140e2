/*
 * Replacement of the AndBase library class com.ab.http.AbStringHttpResponseListener,
 * written for this project from the app's callers (AndBase is not served by any registry).
 */
package com.ab.http;

/**
 * Callbacks of one request made with {@link AbHttpUtil}. All of them run on the main thread:
 * onStart before the request goes out, then onSuccess (2xx status, the body as text) or
 * onFailure (any other status, or a transport error), then onFinish.
 */
public abstract class AbStringHttpResponseListener {

	public void onStart() {
	}

	public abstract void onSuccess(int statusCode, String content);

	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}
}

/*
 * Callback contract through which ApiCallback.send delivers every request's outcome.
 */
package com.pridevio.model;

import com.pridevio.net.request.ApiCallback;

/**
 * Receives the answer of a request on the main thread: the code the screens switch on and the
 * request itself, which holds the parsed result.
 */
public interface RequestListener {
	void handleResponse(int code, ApiCallback request);
}

/*
 * Gives fragments a sendRequest that hands request and listener to ApiCallback.send. It also gives
 * a handleResponse that does nothing unless a subclass overrides it.
 */
package com.pridevio.fragment;

import android.support.v4.app.Fragment;

import com.pridevio.model.RequestListener;
import com.pridevio.net.request.ApiCallback;

/**
 * Base of the home screen's fragments: they send requests like the screens and receive the
 * answers on the main thread in handleResponse.
 */
public abstract class BaseFragment extends Fragment implements RequestListener {

	/**
	 * The listener need not be this fragment; whichever is passed gets the answer.
	 */
	public void sendRequest(ApiCallback request, RequestListener listener) {
		ApiCallback.send(request, listener);
	}

	/** A fragment that sends no request gets no answer. */
	@Override
	public void handleResponse(int code, ApiCallback request) {
	}
}

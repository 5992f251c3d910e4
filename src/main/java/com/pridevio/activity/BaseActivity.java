/*
 * Base screen that builds its PreferenceUtils store and registers itself with ClientApplication on
 * creation, so finishAllActivities can reach it, and unregisters in onDestroy. Subclasses call
 * initViews and initData themselves after setContentView. sendRequest only hands the request and
 * listener to ApiCallback.send.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pridevio.model.RequestListener;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.utils.PreferenceUtils;

/**
 * Base of the app's screens: each is a click listener for its own views and receives the
 * answers of the requests it sends, on the main thread, in handleResponse.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
		RequestListener {
	protected PreferenceUtils preferences;
	/**
	 * Created during construction on the main thread, so it posts to that thread's looper.
	 */
	protected Handler baseHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = new PreferenceUtils(this);
		ClientApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ClientApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public abstract void initViews();

	public abstract void initData();

	public void sendRequest(ApiCallback request, RequestListener listener) {
		ApiCallback.send(request, listener);
	}
}

package com.pridevio.activity;

import android.view.View;

import com.pridevio.net.request.ApiCallback;

/**
 * The home screen.
 */
public class MainActivity extends BaseActivity {

	@Override
	public void initViews() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void handleResponse(int code, ApiCallback request) {
	}
}

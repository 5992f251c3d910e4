/*
 * Shows the create-contract screen with its title and a visible back button. The activity is set
 * as the button's click listener, but onClick, handleResponse and initData have empty bodies, so
 * taps and responses change nothing.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.net.request.ApiCallback;

public class CreateContractActivity extends BaseActivity {
	
	private TextView titleText;
	private TextView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_contract_activity);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void handleResponse(int code, ApiCallback apiCallback) {
		
	}

	@Override
	public void initViews() {
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.create_contract_title);
		titleText.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}
}

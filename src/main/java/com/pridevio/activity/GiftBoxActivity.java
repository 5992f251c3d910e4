/*
 * Displays the stored counts of four gift kinds under a title bar with a back button. The counts
 * are read once from DataManager's GiftInfo when the views are set up.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.model.DataManager;
import com.pridevio.data.GiftInfo;
import com.pridevio.net.request.ApiCallback;

public class GiftBoxActivity extends BaseActivity {

	private TextView backButton;
	private TextView titleText;
	private TextView milkCountText;
	private TextView biscuitCountText;
	private TextView chocolateCountText;
	private TextView juiceCountText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_box);
		initViews();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void handleResponse(int code, ApiCallback response) {

	}

	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.gift_box_title);
		DataManager dataManager = DataManager.getInstance();
		// Used without a null check, so DataManager must already hold gift info before this screen
		// opens.
		GiftInfo gifts = dataManager.getGiftInfo();
		milkCountText = (TextView) findViewById(R.id.milk_count);
		// Appending "" turns the int count into text. Passing the int itself would make setText
		// treat it as a string resource id.
		milkCountText.setText(gifts.milkCount + "");
		biscuitCountText = (TextView) findViewById(R.id.biscuit_count);
		biscuitCountText.setText(gifts.biscuitCount + "");
		chocolateCountText = (TextView) findViewById(R.id.chocolate_count);
		chocolateCountText.setText(gifts.chocolateCount + "");
		// The juice count is written into the view whose id is candy_box_count.
		juiceCountText = (TextView) findViewById(R.id.candy_box_count);
		juiceCountText.setText(gifts.juiceCount + "");
	}

	@Override
	public void initData() {

	}

}

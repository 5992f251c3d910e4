/*
 * Shows the counts of five gift kinds from DataManager's cached GiftInfo, with a back button that
 * finishes the screen. The counts are read only in initViews, which runs from onCreate, so they
 * reflect the cache at creation time.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.model.DataManager;
import com.pridevio.data.GiftInfo;
import com.pridevio.net.request.ApiCallback;

public class GiftRoomActivity extends BaseActivity {

	private TextView backButton;
	private TextView titleText;
	private TextView milkCountText;
	private TextView juiceCountText;
	private TextView biscuitCountText;
	private TextView chocolateCountText;
	private TextView mysticalCountText;
	private GiftInfo giftInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_room_activity);

		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;

		}
	}

	@Override
	public void handleResponse(int code, ApiCallback response) {
	}

	@Override
	public void initViews() {
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.gift_room);
		titleText.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		milkCountText = (TextView) findViewById(R.id.milk_count);
		juiceCountText = (TextView) findViewById(R.id.juice_count);
		biscuitCountText = (TextView) findViewById(R.id.biscuit_gift_count);
		chocolateCountText = (TextView) findViewById(R.id.chocolate_count);
		mysticalCountText = (TextView) findViewById(R.id.mystical_gift_count);
		DataManager dataManager = DataManager.getInstance();
		giftInfo = dataManager.getGiftInfo();

		// When no gift info is cached, the counts keep whatever text the layout gives them and no
		// error is raised.
		if (giftInfo != null) {
			// Concatenating with "" turns the int into text, so setText does not read it as a
			// resource id.
			milkCountText.setText(giftInfo.milkCount + "");
			juiceCountText.setText(giftInfo.juiceCount + "");
			biscuitCountText.setText(giftInfo.biscuitCount + "");
			chocolateCountText.setText(giftInfo.chocolateCount + "");
			mysticalCountText.setText(giftInfo.mysticalGiftCount + "");
		}

	}

	@Override
	public void initData() {

	}

}

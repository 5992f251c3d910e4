/*
 * Shows a gallery of gifts with the name, how-to-get text and rule text for the selected gift.
 * These texts come from three string-array resources indexed by gallery position. initViews sets
 * up the title bar, loads the arrays and fills the texts for position 0. The selection listener
 * then keeps the texts in step with the gallery.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pridevio.adapter.GiftGalleryAdapter;
import com.pridevio.cuotiben.R;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.view.ThemeGallery;

public class GiftAndWishRuleActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TextView backButton;
	private TextView titleText;
	private ThemeGallery gallery;
	TextView giftNameText;
	TextView howToGetText;
	TextView giftRuleText;
	String[] giftNames = null;
	String[] howToGetArray = null;
	String[] methodArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_wish_rule_activity);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		}
	}

	@Override
	public void handleResponse(int code, ApiCallback response) {

	}

	@Override
	public void initViews() {
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.gift_wish_rule);
		titleText.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		// The three arrays are read in parallel by position, so each needs at least as many
		// entries as the gallery adapter has items. A selection past the end of the shortest array
		// throws ArrayIndexOutOfBoundsException.
		giftNames = getResources().getStringArray(R.array.gift_name);
		howToGetArray = getResources().getStringArray(R.array.how_to_get);
		methodArray = getResources().getStringArray(R.array.get_gift_method);

		giftRuleText = (TextView) findViewById(R.id.gift_rule);
		giftNameText = (TextView) findViewById(R.id.gift_name);
		howToGetText = (TextView) findViewById(R.id.how_to_get);

		gallery = (ThemeGallery) findViewById(R.id.theme_gallery);
		adapter = new GiftGalleryAdapter(this);
		gallery.setAdapter(adapter);
		// Gallery spacing is given in pixels, so this gap does not scale with screen density.
		gallery.setSpacing(64);
		gallery.setOnItemClickListener(this);
		gallery.setSelection(0);
		// Filled by hand so the texts match position 0 as soon as the screen opens, without
		// waiting for the listener registered below.
		giftNameText.setText(giftNames[0]);
		howToGetText.setText(howToGetArray[0]);
		giftRuleText.setText(methodArray[0]);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				giftNameText.setText(giftNames[position]);
				howToGetText.setText(howToGetArray[position]);
				giftRuleText.setText(methodArray[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	@Override
	public void initData() {

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	private GiftGalleryAdapter adapter;

}

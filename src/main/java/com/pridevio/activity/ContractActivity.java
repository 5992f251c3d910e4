/*
 * Lists the user's wishes and lets a user whose session has a parent name start a new wish from a
 * camera photo or the gallery, through a selector panel that fades in and out.
 * WishUpdateRequest(null, 2, session) loads the list from initViews, and loads it again after an
 * OK result from the gallery, publish or detail screens. handleResponse replaces or clears the
 * shared contracts list and posts REQUEST_REFRESH, and the Handler hands that list to the adapter.
 * openCamera stores the photo path before the camera starts; onActivityResult adds it to
 * PictureCache.paths and opens PublishedActivity.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.adapter.WishListAdapter;
import com.pridevio.cuotiben.R;
import com.pridevio.model.Constants;
import com.pridevio.model.DataManager;
import com.pridevio.model.UserInfo;
import com.pridevio.model.WishInfo;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.WishUpdateRequest;
import com.pridevio.picture.util.PictureCache;
import com.pridevio.utils.FileUtils;
import com.pridevio.view.CustomListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContractActivity extends BaseActivity {

	CustomListView wishList;
	WishListAdapter adapter;
	private Button galleryButton;
	private Button cancelSelectButton;
	/**
	 * handleResponse writes this list and the Handler reads it. Case 146 replaces the reference,
	 * so the adapter receives the new list through setData and not through the instance it was
	 * built with.
	 */
	List<WishInfo> contracts = new ArrayList<WishInfo>();
	private TextView titleText;
	private TextView backButton;
	private LinearLayout createWishWallButton;
	private RelativeLayout selectorPanel;
	private Button captureButton;
	/**
	 * Set in openCamera and read in onActivityResult, so it has to hold its value between the
	 * camera launch and its result.
	 */
	private String photoPath = "";
	private UserInfo session;
	/**
	 * Request codes for startActivityForResult. REQUEST_REFRESH is also the only message code the
	 * Handler handles.
	 */
	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_REFRESH = 2;
	private static final int REQUEST_CAPTURE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_activity);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_wish_wall:
			// A wish needs a parent name in the session. TextUtils.isEmpty treats null and ""
			// alike, and in either case the panel does not open.
			if (TextUtils.isEmpty(session.parentName)) {
				Toast.makeText(this, "未绑定家长信息，不能创建愿望。你可以通知家长注册账号并绑定你的信息后再创建愿望！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The same button toggles the panel: fade out and hide if shown, otherwise show and
			// then fade in.
			if (selectorPanel.isShown()) {
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.anim_fade_out);
				selectorPanel.startAnimation(anim);
				selectorPanel.setVisibility(View.GONE);
			} else {
				selectorPanel.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.anim_fade_in);
				selectorPanel.startAnimation(anim);
			}
			break;

		// A tap on the panel background or on cancel closes the panel.
		case R.id.create_wish_wall_selector:
		case R.id.btn_cancel_select:
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.anim_fade_out);
			selectorPanel.startAnimation(anim);
			selectorPanel.setVisibility(View.GONE);
			break;
		case R.id.btn_capture:
			openCamera();
			break;
		case R.id.btn_select_gallery:
			Intent intent = new Intent(ContractActivity.this,
					ImageGridActivity.class);
			startActivityForResult(intent, REQUEST_GALLERY);
			break;
		case R.id.btn_back:
			// 返回上一级
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the wish image folder, including photos written there by openCamera.
		FileUtils.deleteDir(Constants.WISH_IMAGE_DIR);
	}

	public void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo file is named by the current time in milliseconds plus ".jpg", so each capture
		// gets a new name.
		File file = new File(Constants.WISH_IMAGE_DIR, String.valueOf(System
				.currentTimeMillis()) + ".jpg");
		File wishFolder = new File(Constants.WISH_IMAGE_DIR);
		if (!wishFolder.exists()) {
			// mkdir creates only the last folder level, so the parent of WISH_IMAGE_DIR must
			// already exist.
			wishFolder.mkdir();
		}
		photoPath = file.getPath();

		// The camera app writes the full image to this file URI and returns no bitmap, so
		// photoPath is the only record of where the photo is.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	@Override
	public void handleResponse(int code, ApiCallback apiCallback) {
		switch (code) {
		case 144:
			if (contracts != null)
				contracts.clear();
			handler.sendEmptyMessage(REQUEST_REFRESH);
			break;
		case 146:
			if (apiCallback instanceof WishUpdateRequest) {
				contracts = ((WishUpdateRequest) apiCallback).getWishList();
				handler.sendEmptyMessage(REQUEST_REFRESH);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// If the panel is shown, back closes it. Only a back press with the panel hidden leaves
		// the activity.
		if (selectorPanel.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.anim_fade_out);
			selectorPanel.startAnimation(anim);
			selectorPanel.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the panel when another screen such as the camera or gallery comes to the front, so
		// it is closed on return.
		if (selectorPanel.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.anim_fade_out);
			selectorPanel.startAnimation(anim);
			selectorPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void initViews() {
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.contract_title);
		titleText.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		session = ClientApplication.getInstance().getAppService().getUserInfo(this);
		selectorPanel = (RelativeLayout) findViewById(R.id.create_wish_wall_selector);
		selectorPanel.setOnClickListener(this);
		createWishWallButton = (LinearLayout) findViewById(R.id.create_wish_wall);
		createWishWallButton.setOnClickListener(this);
		galleryButton = (Button) findViewById(R.id.btn_select_gallery);
		galleryButton.setOnClickListener(this);
		cancelSelectButton = (Button) findViewById(R.id.btn_cancel_select);
		cancelSelectButton.setOnClickListener(this);
		wishList = (CustomListView) findViewById(R.id.wish_list);
		wishList.setOnItemClickListener(itemClickListener);
		adapter = new WishListAdapter(this, contracts);
		wishList.setAdapter(adapter);
		// First load. The list appears only after handleResponse stores the result and posts
		// REQUEST_REFRESH.
		WishUpdateRequest request = new WishUpdateRequest(null, 2, session);
		sendRequest(request, this);
		captureButton = (Button) findViewById(R.id.btn_capture);
		captureButton.setOnClickListener(this);
	}

	@Override
	public void initData() {
		DataManager.getInstance();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results do nothing. An OK result from the gallery or detail screen
		// reloads the list.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_GALLERY) {
				// 刷新数据
				WishUpdateRequest request = new WishUpdateRequest(null, 2, session);
				sendRequest(request, this);
			}
			if (requestCode == REQUEST_REFRESH) {
				// 刷新数据
				WishUpdateRequest request = new WishUpdateRequest(null, 2, session);
				sendRequest(request, this);
			}
			if (requestCode == REQUEST_CAPTURE) {
				// A photo is added only while the cache holds fewer than 9 paths. With 9 already
				// cached, the new photo is not added, but PublishedActivity still opens. Its
				// result uses REQUEST_GALLERY, so returning from it with OK reloads the list.
				if (PictureCache.paths.size() < 9
						&& resultCode == RESULT_OK) {
					PictureCache.paths.add(photoPath);
				}
				Intent intent = new Intent(ContractActivity.this,
						PublishedActivity.class);
				startActivityForResult(intent, REQUEST_GALLERY);
			}
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ContractActivity.this, WishDetailActivity.class);
			// The clicked WishInfo travels as an extra, which needs it to be Serializable or
			// Parcelable. REQUEST_REFRESH makes an OK return from the detail screen reload the
			// list.
			intent.putExtra("wishInfo", (WishInfo) parent.getItemAtPosition(position));
			startActivityForResult(intent, REQUEST_REFRESH);
		}
	};

	/**
	 * Runs on the main thread that created it, so the adapter update and notifyDataSetChanged
	 * happen on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_REFRESH:
				adapter.setData(contracts);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
}

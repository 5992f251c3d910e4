/*
 * Composes a secret: a cover image from a crop-capable picker, a show time from
 * TimePickerActivity, a recipient and text, then sends a PublishSecretRequest. The cropped cover
 * is decoded from a temp file and saved under SECRET_IMAGE_DIR with a per-user name. On send, that
 * name gives the coverUrl, and the saved file is handed to an upload on a background thread. The
 * secret field is filled in steps across onActivityResult and onClick. Responses 109 and 110 reach
 * the Handler, which shows a toast and, on success, finishes the activity.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.cuotiben.R;
import com.pridevio.model.ApiConstants;
import com.pridevio.model.Constants;
import com.pridevio.model.SecretItem;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.PublishSecretRequest;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.FileUtils;
import com.pridevio.view.ComboBox;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class CreateSecretActivity extends BaseActivity {
	private TextView titleText;
	private TextView backButton;
	private TextView commonButton;
	private RelativeLayout coverLayout;
	private FileUtils fileHelper;
	private Bitmap cover;
	private EditText contentEdit;
	private TextView timeText;
	private LinearLayout coverSelector;
	private Button captureButton;
	private Button galleryButton;
	private Button cancelButton;
	private Button sendButton;
	private long showTime;
	/**
	 * Request codes and message codes are checked in different places, so REQUEST_CROP and
	 * MSG_SUCCESS can both be 0.
	 */
	private static final int REQUEST_CROP = 0;
	private static final int REQUEST_TIME = 1;
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;
	UserInfo session;
	private SecretItem secret;
	private ComboBox recipientBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_secret_layout);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel_select:
			onBackPressed();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_select_gallery:
			// Opens an image picker with crop extras. Because return-data is false, the cropped
			// image is written to temp_cropped.jpg in CROP_TEMP_DIR, and onActivityResult reads it
			// back from there.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Constants.CROP_TEMP_DIR, "temp_cropped.jpg")));
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, REQUEST_CROP);
			break;
		case R.id.set_cover:
			coverSelector.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.anim_fade_in);
			coverSelector.startAnimation(anim);
			break;
		case R.id.secret_show_time:
			intent = new Intent(this, TimePickerActivity.class);
			startActivityForResult(intent, REQUEST_TIME);
			break;
		case R.id.send_secret:
			// The author is the user's own name when userType is 1; for any other type it is the
			// parent name.
			if (session.userType == 1) {
				secret.author = session.userName;
			} else {
				secret.author = session.parentName;
			}
			secret.recipient = recipientBox.getSelectedValue();
			secret.content = contentEdit.getText().toString();
			secret.createTime = System.currentTimeMillis();
			secret.showTime = showTime;
			// coverName is set in onActivityResult when a cropped cover is saved. Its file name is
			// joined to IMAGE_URL_PREFIX to form the coverUrl sent with the secret.
			String filename = FileUtils.getFileName(secret.coverName);

			secret.coverUrl = ApiConstants.IMAGE_URL_PREFIX + filename;
			// The publish request is sent and the upload thread is started in the same tap,
			// without waiting for the response.
			sendRequest(new PublishSecretRequest(secret), this);

			File file = new File(Constants.SECRET_IMAGE_DIR + filename);
			// upload the cover image in the background
			new Thread(new CoverUploadTask(this, file)).start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the cover selector when the picker or time screen comes to the front, so it is
		// closed on return.
		if (coverSelector.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.anim_fade_out);
			coverSelector.startAnimation(anim);
			coverSelector.setVisibility(View.GONE);
		}
	}

	@Override
	public void handleResponse(int code, ApiCallback apiCallback) {
		switch (code) {
		// 109 and 110 become MSG_SUCCESS and MSG_FAILURE; any other code is ignored.
		case 109:
			handler.sendEmptyMessage(MSG_SUCCESS);
			break;
		case 110:
			handler.sendEmptyMessage(MSG_FAILURE);
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		session = ClientApplication.getInstance().getAppService().getUserInfo(this);
		secret = new SecretItem();
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.create_secret_title);
		titleText.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		commonButton = (TextView) findViewById(R.id.btn_common);
		commonButton.setOnClickListener(this);
		commonButton.setVisibility(View.VISIBLE);
		recipientBox = (ComboBox) findViewById(R.id.serect_to_text);
		coverLayout = (RelativeLayout) findViewById(R.id.set_cover);
		coverLayout.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.secret_content);
		coverSelector = (LinearLayout) findViewById(R.id.set_cover_selector);
		coverSelector.setOnClickListener(this);
		captureButton = (Button) findViewById(R.id.btn_capture);
		captureButton.setOnClickListener(this);
		galleryButton = (Button) findViewById(R.id.btn_select_gallery);
		galleryButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel_select);
		cancelButton.setOnClickListener(this);
		timeText = (TextView) findViewById(R.id.secret_show_time);
		timeText.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.send_secret);
		sendButton.setOnClickListener(this);
		// The FileUtils instance remembers a directory, which onActivityResult sets with
		// setDirectory before each save.
		fileHelper = new FileUtils(this);
		// mkdirs also creates missing parent folders. The crop output and the saved covers both
		// need their folder to exist before anything is written.
		File cropTempDir = new File(Constants.CROP_TEMP_DIR);
		if (!cropTempDir.exists()) {
			cropTempDir.mkdirs();
		}
		File secretDir = new File(Constants.SECRET_IMAGE_DIR);
		if (!secretDir.exists()) {
			secretDir.mkdirs();
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void onBackPressed() {
		if (coverSelector.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.anim_fade_out);
			coverSelector.startAnimation(anim);
			coverSelector.setVisibility(View.GONE);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CROP) {
			// A non-null intent is taken as success. The bitmap comes from the temp file, not from
			// the intent.
			if (data != null) {
				cover = decodeBitmap(Uri.fromFile(new File(Constants.CROP_TEMP_DIR,
						"temp_cropped.jpg")));
				if (cover == null)
					return;
				// The name is the user id followed by a generated suffix, so covers from the same
				// user differ by suffix.
				secret.coverName = session.userId
						+ DialogUtils.generateSuffix();
				fileHelper.setDirectory(Constants.SECRET_IMAGE_DIR);
				fileHelper.saveBitmap(secret.coverName, cover);
				BitmapDrawable drawable = new BitmapDrawable(cover);
				Log.d("devuser", "-------------------mCover:" + cover);
				// setBackground requires API level 16 or later.
				coverLayout.setBackground(drawable);
			}
		}
		// The picker returns a display string under "time" and a Date under "date". showTime
		// changes only when a Date is present; until then it is 0.
		if (requestCode == REQUEST_TIME) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String time = bundle.getString("time");
				Date date = (Date) bundle.getSerializable("date");
				if (date != null)
					showTime = date.getTime();
				timeText.setText(time);

			}
		}
	}

	/**
	 * Returns null when the stream cannot be opened or read. BitmapFactory.decodeStream also
	 * returns null for data it cannot decode, and the caller returns early on null.
	 */
	private Bitmap decodeBitmap(Uri uri) {
		InputStream input = null;
		try {
			input = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void uploadSecret() {
		// Runs SecretUploadTask on its own thread; the task is given this activity and can read
		// the secret through getSecret.
		new Thread(new SecretUploadTask(this)).start();
	}

	/** The secret being written, for SecretUploadTask. */
	static SecretItem getSecret(CreateSecretActivity owner) {
		return owner.secret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the temp crop file and every saved cover when the activity is destroyed.
		FileUtils.deleteDir(Constants.CROP_TEMP_DIR);
		FileUtils.deleteDir(Constants.SECRET_IMAGE_DIR);
	}

	/**
	 * Success shows a toast and finishes the activity. Failure shows a toast and leaves the form
	 * open so it can be sent again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				Toast.makeText(CreateSecretActivity.this, "发表成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case MSG_FAILURE:
				Toast.makeText(CreateSecretActivity.this, "发表失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}

/*
 * Lets the user write a wish, attach up to nine photos, pick a condition and a come-true time,
 * then send it as a WishUpdateRequest. Photos are kept in the static PictureCache. Paths come from
 * the camera in onActivityResult or from AlbumActivity. PhotoGridAdapter.loadThumbnails decodes
 * the new paths on a worker thread and hands each bitmap to its handler, which adds it to bitmaps.
 * On save, each bitmap is written into PHOTO_DIR, the names are joined into the wish's pictures,
 * and the request is sent; handleResponse finishes on 142 and allows another try on 143. onDestroy
 * empties PictureCache and deletes PHOTO_DIR, so the next visit starts with no photos.
 */
package com.pridevio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.cuotiben.R;
import com.pridevio.model.Constants;
import com.pridevio.model.UserInfo;
import com.pridevio.model.WishInfo;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.WishUpdateRequest;
import com.pridevio.picture.util.PictureCache;
import com.pridevio.utils.FileUtils;
import com.pridevio.view.ComboBox;

import java.io.File;
import java.util.Date;

public class PublishedActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a time-picker result.
	 */
	private static final int REQUEST_CAMERA = 0;
	private static final int REQUEST_TIME_PICK = 1;

	GridView photoGrid;
	PhotoGridAdapter photoAdapter;
	private TextView titleView;
	private TextView saveButton;
	private TextView cancelButton;
	private EditText contentEdit;
	private ComboBox conditionBox;
	private TextView comeTrueTimeView;
	/**
	 * Milliseconds taken from the Date returned by TimePickerActivity; it stays 0 until a date
	 * arrives.
	 */
	private long comeTrueTime;
	FileUtils fileHelper;
	/**
	 * Saved picture names joined by "/". For user 7 with two pictures this is "7_<first
	 * name>/7_<second name>".
	 */
	String imagePaths = "";

	/**
	 * One instance is reused and refilled on each save attempt.
	 */
	WishInfo wishInfo = new WishInfo();
	/**
	 * Blocks repeated saves until handleResponse reports success (142) or failure (143).
	 */
	private boolean submitting = false;

	UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// paths, bitmaps and loadedCount are reset together, because loadThumbnails resumes
		// decoding from loadedCount.
		PictureCache.selectionEnabled=true;
		PictureCache.paths.clear();
		PictureCache.bitmaps.clear();
		PictureCache.loadedCount=0;
		// Removes both camera shots and the bitmaps written on save.
		FileUtils.deleteDir(Constants.PHOTO_DIR);
	}

	@Override
	public void initViews() {
		userInfo = ClientApplication.getInstance().getAppService().getUserInfo(this);
		photoGrid = (GridView) findViewById(R.id.noScrollgridview);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		photoAdapter = new PhotoGridAdapter(this);
		photoAdapter.refresh();
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The cell just past the last bitmap is the add button and opens the photo source
				// popup. Any other cell opens GalleryActivity at that photo with state "0".
				if (position == PictureCache.bitmaps.size()) {
					new PhotoPickerPopup(PublishedActivity.this, photoGrid);
				} else {
					
					Intent intent = new Intent(PublishedActivity.this,
							GalleryActivity.class);

					if (PictureCache.bitmaps.size() <= 0) {
						intent.putExtra("ID", position - 1);
					} else {
						intent.putExtra("ID", position);
					}
					intent.putExtra("state", "0");
					startActivity(intent);
				}
			}
		});

		cancelButton = (TextView) findViewById(R.id.btn_back);
		cancelButton.setBackground(null);
		cancelButton.setOnClickListener(this);
		cancelButton.setText(R.string.str_cancel);
		cancelButton.setVisibility(View.VISIBLE);

		saveButton = (TextView) findViewById(R.id.btn_common);
		saveButton.setOnClickListener(this);
		saveButton.setText(R.string.save);
		saveButton.setVisibility(View.VISIBLE);

		contentEdit = (EditText) findViewById(R.id.wish_content);
		conditionBox = (ComboBox) findViewById(R.id.wish_condition);
		String[] conditionOptions = getResources().getStringArray(
				R.array.wish_condition);
		// The choices come from wish_condition; on save the chosen text is mapped to
		// wish_condition_value by the same index.
		conditionBox.setItems(conditionOptions);
		comeTrueTimeView = (TextView) findViewById(R.id.come_true_time);
		comeTrueTimeView.setOnClickListener(this);
		fileHelper = new FileUtils(this);
		// saveBitmap writes into PHOTO_DIR.
		fileHelper.setDirectory(Constants.PHOTO_DIR);
	}

	public String nullToEmpty(String text) {
		return text == null ? "" : text;
	}

	@Override
	protected void onRestart() {
		// Coming back from the camera, the album or the gallery decodes any paths added since the
		// last load.
		photoAdapter.refresh();
		super.onRestart();
	}

	/**
	 * 开启相机
	 */
	public void openCamera() {
		// The capture is written to a file in PHOTO_DIR named after the current time in
		// milliseconds. mkdir creates only that last directory level.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photoFile = new File(Constants.PHOTO_DIR, String
				.valueOf(System.currentTimeMillis())
				+ ".jpg");
		File photoDir=new File(Constants.PHOTO_DIR);
		if(!photoDir.exists()){
			photoDir.mkdir();
		}
		// Kept in a field so onActivityResult can add this path once the camera reports success.
		cameraImagePath = photoFile.getPath();
		// 将file装换成Uri
		Uri uri = Uri.fromFile(photoFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private String cameraImagePath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case REQUEST_CAMERA:
			// A cancelled capture, or a tenth photo, is not added.
			if (PictureCache.paths.size() < 9 && resultCode == RESULT_OK) {
				PictureCache.paths.add(cameraImagePath);
			}
			break;
		case REQUEST_TIME_PICK:
			// The "time" text is shown as given, and comeTrueTime changes only when a "date" value
			// is also present.
			if (data != null) {
				Bundle bundle = data.getExtras();
				String selectedTime = bundle.getString("time");
				Date selectedDate = (Date) bundle.getSerializable("date");
				if (selectedDate != null) {
					comeTrueTime = selectedDate.getTime();
				}
				comeTrueTimeView.setText(selectedTime);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.come_true_time:
			Intent intent = new Intent(this, TimePickerActivity.class);
			startActivityForResult(intent, REQUEST_TIME_PICK);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_common:
			// Ignores taps while a request is in flight; handleResponse clears the flag.
			if (!submitting) {
				String content = contentEdit.getText().toString();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.wish_content_empty),
							Toast.LENGTH_SHORT).show();
				} else{
				// Each picture is saved into PHOTO_DIR under the user's id and its own name.
				imagePaths = "";
				// Relies on paths and bitmaps being in the same order, since bitmaps[i] is named
				// from paths[i].
				for (int i = 0; i < PictureCache.bitmaps.size(); i++) {
					String name = userInfo.userId + "_" + FileUtils.getFileName(PictureCache.paths.get(i));
					fileHelper.saveBitmap(name, PictureCache.bitmaps.get(i));
					imagePaths += (i == 0 ? "" : "/") + name;
				}
				// start a background task for each stored image file
				if (!TextUtils.isEmpty(imagePaths)) {
					String imagePath[] = imagePaths.split("/");
					for (int i = 0; i < imagePath.length; i++) {
						String fileName = FileUtils.getFileName(imagePath[i]);
						File imageFile = new File(Constants.PHOTO_DIR + fileName);
						new Thread(new ImageFileTask(this, imageFile)).start();
					}
				}

				String conditionText = conditionBox.getTextView()
						.getText().toString();
				if (TextUtils.isEmpty(conditionText)) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.wish_condition_empty), Toast.LENGTH_SHORT).show();
				} else {
					String[] conditions = getResources().getStringArray(
							R.array.wish_condition);
					// Example: text equal to the second wish_condition entry gives
					// wish_condition_value[1]. Text that matches nothing leaves the previous
					// condition in place.
					for (int i = 0; i < conditions.length; i++) {
						if (conditionText.equals(conditions[i])) {
							wishInfo.condition = getResources().getIntArray(
									R.array.wish_condition_value)[i];
						}
					}
					if (TextUtils.isEmpty(comeTrueTimeView.getText()
							.toString())) {
						Toast.makeText(
								this,
								getResources().getString(
										R.string.wish_cometure_time_empty), Toast.LENGTH_SHORT).show();
					} else {
						// Only a time later than now is accepted; otherwise an error toast is
						// shown and nothing is sent.
						if (comeTrueTime > System.currentTimeMillis()) {
							wishInfo.comeTrueTime = comeTrueTime;
							wishInfo.createTime = System.currentTimeMillis();
							wishInfo.account = userInfo.account;
							wishInfo.nickName = userInfo.nickName;
							wishInfo.content = content;
							wishInfo.state = 0;
							wishInfo.pictures = imagePaths;
							WishUpdateRequest request = new WishUpdateRequest(
									wishInfo, 1, userInfo);
							sendRequest(request, this);
							// Set after sending, so any later tap is ignored until the response
							// arrives.
							submitting = true;
						} else {
							Toast.makeText(
									this,
									getResources().getString(
											R.string.wish_cometure_time_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows one cell per decoded bitmap plus one trailing add cell.
	 */
	@SuppressLint("HandlerLeak")
	public class PhotoGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean selectable;

		public PhotoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isSelectable() {
			return selectable;
		}

		public void setSelectable(boolean selectable) {
			this.selectable = selectable;
		}

		public void refresh() {
			loadThumbnails();
		}

		@Override
		public int getCount() {
			// The extra one is the add cell.
			return PictureCache.bitmaps.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PhotoHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new PhotoHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (PhotoHolder) convertView.getTag();
			}
			// The add cell is hidden once nine photos are shown, since it then sits at position 9.
			if (position == PictureCache.bitmaps.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(PictureCache.bitmaps.get(position));
			}
			return convertView;
		}

		public class PhotoHolder {
			public ImageView image;
		}

		/**
		 * Message 10 adds the decoded bitmap and refreshes the grid. Message 11 comes after the
		 * last bitmap and removes dialog 10 from the activity.
		 */
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 10:
					PictureCache.bitmaps.add((Bitmap) msg.obj);
					photoAdapter.notifyDataSetChanged();
					break;
				case 11:
					removeDialog(10);
					break;
				}

			}
		};

		/**
		 * Decodes each path from loadedCount to the end at half width and height (inSampleSize 2).
		 * Paths already decoded are skipped, and loadedCount is advanced on the worker thread
		 * after each bitmap is posted.
		 */
		public void loadThumbnails() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					final BitmapFactory.Options options = new BitmapFactory.Options();

					options.inSampleSize = 2;
					for (int i = PictureCache.loadedCount; i < PictureCache.paths.size(); i++) {

						Bitmap bitmap = BitmapFactory.decodeFile(
								PictureCache.paths.get(i), options);
						Message message = new Message();
						message.obj = bitmap;
						message.what = 10;
						handler.sendMessage(message);
						PictureCache.loadedCount++;
					}

					handler.sendEmptyMessage(11);
				}
			}).start();

		}
	}

	/**
	 * 弹出的Popupwindow的布局
	 * 
	 */
	public class PhotoPickerPopup extends PopupWindow {

		/**
		 * The popup shows itself at the bottom of the parent as soon as it is built; each button
		 * closes it after its action.
		 */
		public PhotoPickerPopup(final Context context, View parent) {

			View view = View.inflate(context, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A non-null background together with setOutsideTouchable lets a touch outside dismiss
			// the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt_take_photo = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt_pick_photo = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt_cancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);

			bt_take_photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openCamera();
					dismiss();
				}
			});
			bt_pick_photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cleared before opening the album; onDestroy sets it back to true.
					PictureCache.selectionEnabled = false;
					Intent intent = new Intent(PublishedActivity.this,
							AlbumActivity.class);

					startActivity(intent);
					dismiss();
				}
			});
			bt_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	@Override
	public void handleResponse(int code, ApiCallback request) {
		switch (code) {
		case 142:
			setResult(RESULT_OK);
			submitting = false;
			finish();
			break;
		case 143:
			Toast.makeText(this, "发送失败，请重试!", Toast.LENGTH_SHORT).show();
			submitting = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {

	}
}

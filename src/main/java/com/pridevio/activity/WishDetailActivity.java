/*
 * Shows one wish taken from the launching Intent, lets the user edit its condition and come-true
 * time, and sends a WishUpdateRequest to send, modify, agree to or cash it. initViews reads the
 * current user and the wish and fills the views. It picks the pupil or the parent button bar by
 * userType and starts background downloads of the wish's pictures for a grid that reads the static
 * PictureCache. A date chosen in TimePickerActivity comes back through onActivityResult into
 * comeTrueTime, which onClick checks and copies onto the wish. Network results reach
 * handleResponse and are relayed to a handler, and onDestroy resets the shared PictureCache state.
 */
package com.pridevio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.cuotiben.R;
import com.pridevio.model.Constants;
import com.pridevio.model.UserInfo;
import com.pridevio.model.WishInfo;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.WishUpdateRequest;
import com.pridevio.picture.util.PictureCache;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.FileUtils;
import com.pridevio.view.ComboBox;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WishDetailActivity extends BaseActivity {

	private TextView titleText;
	private TextView backButton;
	private TextView usernameText;
	private TextView createTimeText;
	private TextView contentText;
	private TextView deleteButton;
	private ComboBox conditionBox;
	private TextView comeTrueTimeText;
	private Button sendButton;
	private Button cashButton;
	private Button modifyButton;
	private Button agreeButton;
	private static final int REQUEST_CODE_TIME_PICKER = 1;
	private static final int DEFAULT_REQUEST_CODE = 1;
	/**
	 * Read from the "wishInfo" extra in initViews; onClick changes its fields in place just before
	 * each update request.
	 */
	WishInfo wish;

	GridView gridView;
	WishPictureAdapter adapter;
	private FileUtils imageLoader;
	private LinearLayout parentBottomMenu;
	private RelativeLayout pupilBottomMenu;
	UserInfo user;
	/**
	 * Milliseconds, first taken from wish.comeTrueTime in initViews and then replaced by the
	 * picker's Date; it reaches the wish only through the send, modify or agree clicks.
	 */
	private long comeTrueTime;

	/**
	 * Built while the activity is constructed, so it runs on the main thread. handleResponse only posts
	 * codes to it.
	 */
	private Handler handler = new WishDetailHandler(this);

	// 供图片下载任务取得图片缓存工具
	static FileUtils getImageLoader(WishDetailActivity activity) {
		// Lets picture download tasks outside this class reach the cache tool; it stays null until
		// initViews has run.
		return activity.imageLoader;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_detial_activity);
		// All setup, including the picture downloads, happens here, so every clickable view has
		// its listener before the user can touch it.
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_delete_wish:
			// Id 1 is built by onCreateDialog(int, Bundle) as the delete confirmation.
			showDialog(1);
			break;
		// Send and modify share one path: time text must be non-empty, then comeTrueTime must be
		// later than now, then a condition must be chosen; a failing check shows a toast and
		// returns without sending.
		case R.id.wish_send:
		case R.id.wish_modify:
			if(TextUtils.isEmpty(comeTrueTimeText.getText().toString())){
				Toast.makeText(this, getResources().getString(R.string.wish_cometure_time_empty), Toast.LENGTH_SHORT).show();
				return;
			}
			// Uses <=, so a picked time equal to the current millisecond is rejected as well as
			// any earlier one.
			if(comeTrueTime <= System.currentTimeMillis()){
				Toast.makeText(this, getResources().getString(R.string.wish_cometure_time_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// Copied before the condition check, so a later return for a blank condition still
			// leaves the new time on the wish.
			wish.comeTrueTime = comeTrueTime;
			
			String conditionText = conditionBox.getTextView().getText().toString();
			if(TextUtils.isEmpty(conditionText)){
				Toast.makeText(this, getResources().getString(R.string.wish_condition_empty), Toast.LENGTH_SHORT).show();
				return;
			}
			String[] wishConditionNames = getResources().getStringArray(R.array.wish_condition);
			// Maps the shown label back to a number by index: label i of wish_condition pairs with
			// value i of wish_condition_value, so both arrays must keep the same order and length;
			// with no match, wish.condition keeps its old value.
			for (int i = 0; i < wishConditionNames.length; i++) {
				if(conditionText.equals(wishConditionNames[i])){
					wish.condition = getResources().getIntArray(R.array.wish_condition_value)[i];
				}
			}
			// Each button below sends the same request with 3 and the user; only the wish fields
			// set just before differ.
			sendRequest(new WishUpdateRequest(wish,3,user), this);
			break;
		case R.id.wish_agree:
			// Agree skips the checks above, copies whatever comeTrueTime holds and sets state 1.
			wish.comeTrueTime = comeTrueTime;
			wish.state = 1;
			sendRequest(new WishUpdateRequest(wish,3,user), this);
			break;
		case R.id.wish_cash:
			// Cash sets only state 2; time and condition stay as loaded.
			wish.state = 2;
			sendRequest(new WishUpdateRequest(wish,3,user), this);
			break;
		case R.id.come_true_time:
			Intent intent = new Intent(this, TimePickerActivity.class);
			// The answer arrives in onActivityResult under this same request code.
			startActivityForResult(intent, REQUEST_CODE_TIME_PICKER);
			break;
		default:
			break;
		}
	}

	/** Robolectric, the host, asks this one only; Android asks the one with the Bundle. */
	@Override
	protected Dialog onCreateDialog(int id) {
		return id == 1 ? onCreateDialog(id, null) : super.onCreateDialog(id);
	}

	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		// Id 1 matches showDialog(1) in onClick.
		case 1:
			// The confirm and cancel listeners each get this activity; the dismiss listener is set
			// on its own so it runs however the dialog closes.
			dialog = DialogUtils.createConfirmDialog(this,
					"\u6e29\u99a8\u63d0\u793a",
					"\u70b9\u786e\u5b9a\u5c06\u5220\u9664\u672c\u6761\u613f\u671b\uff0c\u662f\u5426\u771f\u7684\u8981\u5220\u9664?",
					new DeleteWishConfirmListener(this), new DeleteWishCancelListener(this));
			dialog.setOnDismissListener(new DeleteWishDismissListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_TIME_PICKER:
			// With no returned Intent, both the label and comeTrueTime stay as they were.
			if (data != null) {
				Bundle bundle = data.getExtras();
				String timeString = bundle.getString("time");
				Date date = (Date) bundle.getSerializable("date");
				// When the bundle has a "time" string but no Date, the label changes while
				// comeTrueTime keeps its previous value.
				if(date != null){
					comeTrueTime = date.getTime();
				}
				comeTrueTimeText.setText(timeString);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void initData() {
	}

	/**
	 * 处理交换的结果
	 */
	@Override
	public void handleResponse(int code, ApiCallback result) {
		// Each listed code is posted unchanged to the handler so that UI work runs on the main
		// thread; any other code is ignored.
		switch (code) {
		case 147:
			handler.sendEmptyMessage(code);
			break;
		case 155:
			handler.sendEmptyMessage(155);
			break;
		case 156:
			handler.sendEmptyMessage(156);
			break;
		case 148:
			handler.sendEmptyMessage(148);
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		// This user decides both which name is shown and which bottom menu is visible.
		user = ClientApplication.getInstance().getAppService().getUserInfo(this);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.wish_detail);
		titleText.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setText(R.string.btn_cancel);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			wish = (WishInfo) intent.getSerializableExtra("wishInfo");
		}
		usernameText = (TextView) findViewById(R.id.username_text);
		// userType 1 sees the nickname (else the user name) and the pupil menu. Any other type sees
		// the real name and the parent menu.
		if(user.userType == 1){
			if(TextUtils.isEmpty(user.nickName)){
				// A blank nickName is filled with userName on the user object itself, not only in
				// the label.
				user.nickName = user.userName;
			}
			usernameText.setText(user.nickName);
		}else{
			usernameText.setText(user.realName);
		}
		contentText = (TextView) findViewById(R.id.wish_content);
		if(wish != null)
			contentText.setText(wish.content);
		parentBottomMenu = (LinearLayout) findViewById(R.id.parent_bottom_menu);
		pupilBottomMenu = (RelativeLayout) findViewById(R.id.pupil_bottom_menu);
		if(user.userType == 1){
			parentBottomMenu.setVisibility(View.GONE);
			pupilBottomMenu.setVisibility(View.VISIBLE);
		}else{
			parentBottomMenu.setVisibility(View.VISIBLE);
			pupilBottomMenu.setVisibility(View.GONE);
		}
		
		conditionBox = (ComboBox) findViewById(R.id.wish_condition);
		String[] wishConditionNames = getResources().getStringArray(R.array.wish_condition);
		conditionBox.setItems(wishConditionNames);
		
		int[] wishConditionValues = getResources().getIntArray(R.array.wish_condition_value);
		// The reverse of the lookup in onClick: the label at the index whose value equals
		// wish.condition is selected; with no match nothing is selected here.
		for (int i = 0; i < wishConditionValues.length; i++) {
			if(wish.condition == wishConditionValues[i]){
				conditionBox.setSelectedItem(getResources().getStringArray(R.array.wish_condition)[i]);
			}
		}
		comeTrueTimeText = (TextView) findViewById(R.id.come_true_time);
		// Shows year-month-day only, while comeTrueTime keeps the full milliseconds, hour and
		// minute included.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		comeTrueTime = wish.comeTrueTime;
		String timeString = dateFormat.format(new Date(wish.comeTrueTime));
		comeTrueTimeText.setText(timeString);
		comeTrueTimeText.setOnClickListener(this);
		
		createTimeText = (TextView) findViewById(R.id.wish_create_time);
		Time createTime = new Time();
		createTime.set(wish.createTime);
		// Time.month counts from 0, hence the +1; minute is not zero-padded, so 9:05 shows as 9:5.
		String createTimeString = (createTime.month+1)+"\u6708"+createTime.monthDay+"\u65e5"+" "+createTime.hour+":"+createTime.minute;
		createTimeText.setText(createTimeString);
		
		// 图片缓存工具及目录
		imageLoader = new FileUtils(this);
		// The directory is set before the adapter exists because reload starts downloads that
		// reach this tool through getImageLoader.
		imageLoader.setDirectory(Constants.HOME_WORK_IMAGE_DIR);
		gridView = (GridView) findViewById(R.id.noScrollgridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new WishPictureAdapter(this);
		// reload starts one thread per picture name; the grid itself only shows what
		// PictureCache.bitmaps holds whenever it asks.
		adapter.reload();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new WishPictureItemClickListener(this));
		
		agreeButton = (Button) findViewById(R.id.wish_agree);
		agreeButton.setOnClickListener(this);
		modifyButton = (Button) findViewById(R.id.wish_modify);
		modifyButton.setOnClickListener(this);
		cashButton = (Button) findViewById(R.id.wish_cash);
		cashButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.wish_send);
		sendButton.setOnClickListener(this);
		deleteButton = (TextView) findViewById(R.id.btn_delete_wish);
		deleteButton.setOnClickListener(this);
		
	}

	/**
	 * Grid adapter whose items all come from the static PictureCache.bitmaps list; it also starts
	 * the threads that fetch the wish's pictures.
	 */
	@SuppressLint("HandlerLeak")
	/**
	 * 适配相册图片
	 */
	class WishPictureAdapter extends BaseAdapter {

		private LayoutInflater inflater; // 视图容器
		private int position = -1;
		private boolean selected;
		Handler handler = new WishPictureHandler(this);

		public boolean getSelected() {
			return selected;
		}

		public void setSelected(boolean sel) {
			selected = sel;
		}

		public WishPictureAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/** The screen whose pictures this adapter shows. */
		WishDetailActivity getOwner() {
			// Gives helper classes outside this adapter the enclosing activity.
			return WishDetailActivity.this;
		}

		public void reload() {
			downloadAll();
		}

		public class ViewHolder {
			public ImageView imageView;
		}

		@Override
		public int getCount() {
			// The count follows the static cache rather than wish.pictures, so it matches however
			// many bitmaps the cache holds at that moment.
			return PictureCache.bitmaps.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are not looked up through getItem or getItemId; getView reads the bitmap
			// straight from the cache by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setPosition(int pos) {
			position = pos;
		}

		public int getPosition() {
			return position;
		}

		/**
		 * ListView Item设置
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 获得当前项视图
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView.setImageBitmap(PictureCache.bitmaps.get(position));
			return convertView;
		}

		private void downloadAll() {
			Log.d("zhangsan", "-----------downloadBitmap:"+String.valueOf(wish));
			
			if(wish == null || TextUtils.isEmpty(wish.pictures)){
				return;
			}
			// pictures is a "/"-separated list: "a.jpg/b.jpg" gives two downloads; split drops
			// trailing empty parts, but an inner "//" still passes an empty name.
			String[] pictures = wish.pictures.split("/");
			
			for (int i = 0; i < pictures.length; i++) {
				Log.d("zhangsan", "---------------i:"+i+" ---picture:"+pictures[i]);
				downloadBitmap(pictures[i]);
			}
			
		}

		public void downloadBitmap(final String pictureName) {
			// 开启线程下载图片
			new Thread(new WishPictureDownloadTask(this, pictureName)).start();
		}

		public void fetchPictures() {
			// 使用线程抓取图片
			new Thread(new WishPictureFetchTask(this)).start();
		}

	}

	/* 选择从相机获取图片还是从相册获取图片Popupwindow */
	public class PhotoPopupWindow extends PopupWindow {

		/**
		 * The window shows itself at the bottom as soon as it is built, filling the parent; the
		 * background drawable with focusable and outside-touchable set lets a touch outside close
		 * it.
		 */
		public PhotoPopupWindow(Context context, View parent) {
			super();
			View view = View.inflate(context, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context,R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button albumButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			cameraButton.setOnClickListener(new PhotoCameraClickListener(this));
			albumButton.setOnClickListener(new PhotoAlbumClickListener(this));
			cancelButton.setOnClickListener(new PhotoCancelClickListener(this));
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is static, so it is cleared here to keep the next screen that uses it from
		// starting with this wish's paths, bitmaps and loaded count.
		PictureCache.selectionEnabled = true;
		PictureCache.paths.clear();
		PictureCache.bitmaps.clear();
		PictureCache.loadedCount = 0 ;
	}

}

/*
 * Fills a profile screen with the stored user's name, avatar and QR code, opens other activities
 * from its entries, shows a logout selector and syncs the last day's drafts. initViews, run from
 * onActivityCreated, binds the views through the host activity, so onClick, hideSelector and
 * isSelectorShown rely on it having run. A sync tap queries drafts through syncLastDay, applyGifts
 * filters and stores a draft list, and showSyncProgress, when a network is up, calls startGiftSync
 * to send one GiftSyncTask per draft plus one per image path and server URL. handleResponse counts
 * replies down in pendingCount, starts an upload or download thread for image replies and clears
 * syncing when the count reaches zero.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pridevio.model.ApiConstants;
import com.pridevio.model.Constants;
import com.pridevio.model.DataListener;
import com.pridevio.model.DataManager;
import com.pridevio.model.Draft;
import com.pridevio.model.UserInfo;
import com.pridevio.activity.BindSchoolActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.ContractActivity;
import com.pridevio.activity.CthQQActivity;
import com.pridevio.activity.FeedBackActivity;
import com.pridevio.activity.GiftAndWishRuleActivity;
import com.pridevio.activity.GiftRoomActivity;
import com.pridevio.activity.LoginActivity;
import com.pridevio.activity.MainActivity;
import com.pridevio.activity.PersonalPageActivity;
import com.pridevio.activity.SecretActivity;
import com.pridevio.activity.SettingsActivity;
import com.pridevio.activity.SynchroActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.service.AppService;
import com.pridevio.network.NetworkUtils;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.http.request.UploadTopicRequest;
import com.pridevio.http.task.GiftSyncTask;
import com.pridevio.net.request.UserInfoRequest;
import com.pridevio.printbox.PrintBoxActivity;
import com.pridevio.utils.Analytics;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.FileUtils;
import com.pridevio.version.VersionCheckTask;
import com.pridevio.view.ConfirmDialog.AlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Must be hosted by MainActivity: the logout branch of onClick casts the host activity to it, and
 * any other host throws ClassCastException there.
 */
public class GiftFragment extends BaseFragment implements OnClickListener {
	
	/**
	 * Inflated once and reused for as long as this instance lives, so later onCreateView calls
	 * hand back the same view tree.
	 */
	private View rootView;
	
	private DataManager accountManager;
	
	private RelativeLayout userInfoContainer;
	private TextView wishWallText;
	private TextView secretText;
	private TextView giftBoxText;
	private TextView regulationText;
	private TextView settingsText;
	private TextView contactUsText;
	private TextView printBoxText;
	private TextView exitTipsText;
	RelativeLayout synchroBackground;
	TextView behindSynchronText;
	TextView checkNetworkText;
	TextView rotateText;
	TextView synchronText;
	private TextView usernameText;
	private TextView draftBoxText;
	private RelativeLayout exitLoginLayout;
	private RelativeLayout selectorToggleLayout;
	private LinearLayout exitLoginSelector;
	private Button cancelSelectButton;
	private Button exitLoginButton;
	private RelativeLayout updateVersionLayout;
	private ImageView userHeaderImage;
	private ImageView qrCodeView;//二维码显示控件
	private RelativeLayout cthQqLayout;
	private View synchronDialogView;
	private TextView synchroBoxText;
	
	/**
	 * 用户信息
	 */
	UserInfo userInfo;
	private TextView bindSchoolText;
	
	public static final int STATE_IDLE = 0;
	Activity hostActivity;
	private FileUtils fileCache;
	String cachedText;
	ImageView unusedImage;
	FileUtils imageCache;
	
	private AppService syncManager;
	
	/**
	 * Number of sync requests sent and not yet answered with code 276, 277 or 278; raised in
	 * startGiftSync and enqueueDraftTasks and lowered inside synchronized(this) in handleResponse.
	 */
	private int pendingCount = 0;
	/**
	 * True from showSyncProgress until pendingCount drops back to zero or the no-network branch
	 * resets it; while true, a tap on the sync entry only shows a toast.
	 */
	private boolean syncing = false;
	Handler syncHandler = new SyncHandler(this);
	/**
	 * Replaced wholesale by filterGifts; stays null until applyGifts is first called.
	 */
	private List<Draft> pendingGifts;//代记录列表
	private DataListener syncCallback = new SyncCallbackImpl(this);
	/**
	 * Set back to null whenever it is dismissed here, so a null check tells whether this fragment
	 * still holds an open sync dialog.
	 */
	Dialog syncDialog = null;
	Handler dialogHandler = new DialogHandler(this);
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are looked up through the host activity rather than rootView, so binding waits
		// until onActivityCreated, after onCreateView has returned the view.
		initViews();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.gift_fragment, null);
		}
		return rootView;
	}
	
	private void initViews() {
		// Must come first: the caches and every lookup below use hostActivity.
		hostActivity = getActivity();
		syncManager = ClientApplication.getInstance().getAppService();
		
		fileCache = new FileUtils(hostActivity);
		fileCache.setDirectory(Constants.IMAGE_CACHE_DIR);
		
		userHeaderImage = (ImageView) hostActivity.findViewById(R.id.user_header_pic);
		qrCodeView = (ImageView) hostActivity.findViewById(R.id.user_qrCode);
		imageCache = new FileUtils(getActivity());
		imageCache.setDirectory(Constants.IMAGE_CACHE_DIR);
		
		accountManager = DataManager.getInstance();
		userInfo = ClientApplication.getInstance().getAppService().getUserInfo(hostActivity);
		usernameText = (TextView) hostActivity.findViewById(R.id.username_text);		
		
		// With no stored user, the name, avatar and QR code stay as the layout has them, but the
		// click listeners below are still wired.
		if (userInfo != null) {
		// loginType 1 shows userName and any other value shows nickName; the avatar below follows
		// the same split between avatarUrl and thirdAvatarUrl.
		if (userInfo.loginType == 1) {
			usernameText.setText(userInfo.userName);
		} else {
			usernameText.setText(userInfo.nickName);
		}
			if (userInfo.loginType == 1) {
				if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
					// When displayCached does not report a hit, loadImage fetches the image on a
					// new thread.
					if (!imageCache.displayCached(userInfo.avatarUrl, userHeaderImage)) {
						loadImage(userHeaderImage, userInfo.avatarUrl);
					}
				}
			} else {
				if (!TextUtils.isEmpty(userInfo.thirdAvatarUrl)) {
					if (!imageCache.displayCached(userInfo.thirdAvatarUrl, userHeaderImage)) {
						loadImage(userHeaderImage, userInfo.thirdAvatarUrl);
					}
				}
			}
		/**
		 * 二维码信息
		 */
		if (TextUtils.isEmpty(userInfo.qrCodeUrl)) {
			// With no stored QR key a code is generated locally, which also writes its key back
			// into userInfo; otherwise the stored key goes to displayCached first.
			createQrCode(ApiConstants.QR_CODE_CONTENT);
		} else {
			if (!imageCache.displayCached(userInfo.qrCodeUrl, qrCodeView)) {
				loadImage(qrCodeView, userInfo.qrCodeUrl);
			}
		}
		}
		
		userInfoContainer = (RelativeLayout) hostActivity.findViewById(R.id.user_info_container);
		userInfoContainer.setOnClickListener(this);
		
		wishWallText = (TextView) hostActivity.findViewById(R.id.wish_wall);
		wishWallText.setOnClickListener(this);
		secretText = (TextView) hostActivity.findViewById(R.id.secret);
		secretText.setOnClickListener(this);
		giftBoxText = (TextView) hostActivity.findViewById(R.id.gift_box);
		giftBoxText.setOnClickListener(this);
		regulationText = (TextView) hostActivity.findViewById(R.id.regulation);
		regulationText.setOnClickListener(this);
		settingsText = (TextView) hostActivity.findViewById(R.id.user_settings);
		settingsText.setOnClickListener(this);
		contactUsText = (TextView) hostActivity.findViewById(R.id.contact_us);
		contactUsText.setOnClickListener(this);
		printBoxText = (TextView) hostActivity.findViewById(R.id.printbox);
		printBoxText.setOnClickListener(this);
		exitLoginLayout = (RelativeLayout) hostActivity.findViewById(R.id.exit_login);
		exitLoginLayout.setOnClickListener(this);
		exitLoginSelector = (LinearLayout) hostActivity.findViewById(R.id.exit_login_selector);
		draftBoxText = (TextView) hostActivity.findViewById(R.id.draftBox);
		draftBoxText.setOnClickListener(this);
		cancelSelectButton = (Button) hostActivity.findViewById(R.id.btn_cancel_select);
		cancelSelectButton.setOnClickListener(this);
		exitTipsText = (TextView) hostActivity.findViewById(R.id.exit_tips);
		exitTipsText.setOnClickListener(this);
		exitLoginButton = (Button) hostActivity.findViewById(R.id.btn_exit_login);
		exitLoginButton.setOnClickListener(this);
		updateVersionLayout = (RelativeLayout) hostActivity.findViewById(R.id.update_version_container);
		updateVersionLayout.setOnClickListener(this);
		cthQqLayout = (RelativeLayout) hostActivity.findViewById(R.id.cth_qq);
		cthQqLayout.setOnClickListener(this);
		selectorToggleLayout = (RelativeLayout) hostActivity.findViewById(R.id.rl_show_or_hide_selector);
		selectorToggleLayout.setOnClickListener(this);
		
		synchroBoxText = (TextView) hostActivity.findViewById(R.id.tv_synchro_box);
		synchroBoxText.setOnClickListener(this);
		bindSchoolText = (TextView)hostActivity.findViewById(R.id.tv_bind_school);
		bindSchoolText.setOnClickListener(this);
		
	}
	
	/**
	 * 过滤待同步代记录
	 * @param gifts
	 */
	private void filterGifts(List<Draft> gifts) {
		
		// Builds a new list, so the caller's list is untouched. Of drafts (localPath "a", state
		// 0), ("", 0) and ("b", 1) only the first is kept, giving a size of 1. A null list throws
		// NullPointerException at gifts.size().
		List<Draft> newGifts = new ArrayList<Draft>();
		for (int i = 0; i < gifts.size(); i++) {
			Draft gift = gifts.get(i);
			if (!TextUtils.isEmpty(gift.localPath) && gift.state != 1) {
				newGifts.add(gift);
			}
		}
		this.pendingGifts = newGifts;
	}
	
	/** Lets SyncCallbackImpl keep the drafts to sync; returns how many there are. */
	static int applyGifts(GiftFragment fragment, List<Draft> drafts) {
		// Returns the size of the list just stored, so 0 means nothing to sync; pendingGifts is
		// non-null after this call.
		fragment.filterGifts(drafts);
		return fragment.pendingGifts.size();
	}

	private void syncLastDay() {
		
		// With current at 100,000,000,000 the window starts at 99,913,600,000, since DAY_IN_MILLIS
		// is 86,400,000. userInfo must be non-null; onClick checks it before calling.
		long current = System.currentTimeMillis();
		// The window is the last 24 hours. Both bounds are epoch milliseconds sent as strings, and
		// the result arrives in syncCallback.
		syncManager.queryDraftsByTime(hostActivity, String.valueOf(current - DateUtils.DAY_IN_MILLIS), String.valueOf(current), String.valueOf(userInfo.userId), this.syncCallback);
	}

	/**
	 * 创建二维码
	 * @param text
	 */
	private void createQrCode(String text) {
		try {
			QRCodeWriter writer = new QRCodeWriter();
			Log.i("devuser", "生成的文本："+text);
			// A null or empty text returns before any encoding, leaving the QR view and userInfo
			// unchanged.
			if (text == null || "".equals(text) || text.length() < 1) {

				return;
			}
			// Side length in pixels of a 224 dp square; the requested matrix, pixel array and
			// bitmap all use it.
			int widthAndHeight = DialogUtils.dpToPx(224);
			//把输入的文本转为二维码
			BitMatrix matrix2 = writer.encode(text, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);
			System.out.println("w:" + matrix2.getWidth() + "h:" + matrix2.getHeight());
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
			
			int[] pixels = new int[widthAndHeight * widthAndHeight];
			// Row-major copy of the matrix: module (x, y) lands at index y * size + x, set modules
			// opaque black and clear ones opaque white. With a size of 448, x = 3, y = 2 goes to
			// index 899.
			for (int y = 0; y < widthAndHeight; y++) {
				for (int x = 0; x < widthAndHeight; x++) {
					if (matrix.get(x, y)) {
						pixels[y * widthAndHeight + x] = 0xff000000;
					} else {
						pixels[y * widthAndHeight + x] = 0xffffffff;
					}
				}
			}
			Bitmap qrcodeBitmap = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
			qrcodeBitmap.setPixels(pixels, 0, widthAndHeight, 0, 0, widthAndHeight, widthAndHeight);
			
			// The key is the user id plus a generated suffix; it is both the saveBitmap key and
			// the new qrCodeUrl, so the next initViews passes it to displayCached instead of
			// generating again.
			String qrCodeKey = String.valueOf(userInfo.userId) + DialogUtils.generateSuffix();
			//保存二维码
			imageCache.saveBitmap(qrCodeKey, qrcodeBitmap);
			userInfo.qrCodeUrl = qrCodeKey;
			//保存信息
			ClientApplication.getInstance().getAppService().saveUserInfo(hostActivity, userInfo, false);
			qrCodeView.setImageBitmap(qrcodeBitmap);
			//根据qrCodeKey生成文件名
			String fileName = FileUtils.getFileName(qrCodeKey);
			// Handed to SaveQrCodeTask on its own thread; the name comes from the same getFileName
			// used for downloaded images.
			final File file = new File(imageCache.getCacheDir() + fileName);
			new Thread(new SaveQrCodeTask(this,file)).start();
			sendRequest(new UserInfoRequest(userInfo, hostActivity), this);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on view id. Most ids only start another activity; exit_login,
	 * rl_show_or_hide_selector and btn_cancel_select show or hide the logout selector together
	 * with its backdrop layout, and ids not listed are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_container:
			//个人资料
			startActivityForResult(new Intent(hostActivity, PersonalPageActivity.class), 37);
			break;
		case R.id.gift_box:
			//错题本
			startActivity(new Intent(hostActivity, GiftRoomActivity.class));
			break;
		case R.id.wish_wall:
			//心愿墙
			startActivity(new Intent(hostActivity, ContractActivity.class));
			break;
		case R.id.secret:
			startActivity(new Intent(hostActivity, SecretActivity.class));
			break;
		case R.id.tv_bind_school:
			//绑定学校
			startActivity(new Intent(hostActivity, BindSchoolActivity.class));
			break;
		case R.id.regulation:
			//使用详解
			startActivity(new Intent(hostActivity, GiftAndWishRuleActivity.class));
			break;
		case R.id.contact_us:
			//意见反馈
			startActivity(new Intent(hostActivity, FeedBackActivity.class));
			break;
		case R.id.user_settings:
			//设置
			startActivity(new Intent(hostActivity, SettingsActivity.class));
			break;
		case R.id.update_version_container:
			// 点击检查更新
			new VersionCheckTask(hostActivity, false).execute();
			break;
		case R.id.exit_login:
			// Toggle: a shown selector fades out and both layouts go GONE; otherwise both become
			// VISIBLE before the fade-in starts.
			if (exitLoginSelector.isShown()) {
				Animation anim = AnimationUtils.loadAnimation(hostActivity, R.anim.anim_fade_out);
				exitLoginSelector.startAnimation(anim);
				selectorToggleLayout.setVisibility(View.GONE);
				exitLoginSelector.setVisibility(View.GONE);
			} else {
				selectorToggleLayout.setVisibility(View.VISIBLE);
				exitLoginSelector.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(hostActivity, R.anim.anim_fade_in);
				exitLoginSelector.startAnimation(anim);
			}
			break;
		case R.id.rl_show_or_hide_selector:
			// The backdrop only closes the selector, never opens it.
			if (exitLoginSelector.isShown()) {
				Animation anim = AnimationUtils.loadAnimation(hostActivity, R.anim.anim_fade_out);
				exitLoginSelector.startAnimation(anim);
				exitLoginSelector.setVisibility(View.GONE);
				selectorToggleLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.printbox:{//打印盒
				startActivity(new Intent(hostActivity, PrintBoxActivity.class));
			}
			break;
		case R.id.cth_qq:{
				startActivity(new Intent(hostActivity, CthQQActivity.class));
			}
			break;
		case R.id.btn_cancel_select:{//取消退出登录
			if (exitLoginSelector.isShown()) {
				Animation anim = AnimationUtils.loadAnimation(hostActivity, R.anim.anim_fade_out);
				exitLoginSelector.startAnimation(anim);
				selectorToggleLayout.setVisibility(View.GONE);
				exitLoginSelector.setVisibility(View.GONE);
			}
		}
			break;
		case R.id.btn_exit_login:
			// 退出登录
			DataManager.getInstance().setToken("");
			DataManager.getInstance().setLoggedIn(false);
			if (userInfo != null && userInfo.loginType == 1) {
				DataManager.getInstance().saveLoginName(userInfo.userName, null);
			} else if (userInfo != null && userInfo.loginType == 2) {
				DataManager.getInstance().saveLoginName(userInfo.nickName, null);
			}
			startActivity(new Intent(hostActivity, LoginActivity.class));
			((MainActivity)hostActivity).getController().reset();
			((MainActivity)hostActivity).getController().refresh(hostActivity);
			((MainActivity)hostActivity).getController().getNetwork().release(hostActivity);
			break;

		case R.id.tv_synchro_box:
			// 同步错题盒
			if (!syncing) {
				// A null userInfo makes the tap do nothing, since syncLastDay reads
				// userInfo.userId.
				if (userInfo != null)
					syncLastDay();
				break;
			}
			// Reached only while syncing is true; the break inside the check skips it otherwise.
			Toast.makeText(hostActivity, "数据正在同步中", Toast.LENGTH_SHORT).show();
			break;
			case R.id.draftBox:
				Analytics.onEvent(hostActivity, "count_print_box_use_click");
				startActivity(new Intent(hostActivity, SynchroActivity.class));
			break;
		}
	}

	/**
	 * An empty message is replaced by a prompt chosen from the network state, checked in the order
	 * Wi-Fi, mobile, none. The confirm listener receives the original argument, not the chosen
	 * text, so it may be empty.
	 */
	final void showSyncConfirm(String message) {
		
		String text = message;
		if (TextUtils.isEmpty(text)) {
			if (NetworkUtils.isWifiConnected(getActivity())) {
				text = "同步未同步的数据";
			} else if (NetworkUtils.isMobileConnected(getActivity())) {
				text = "确定要在移动网络下同步数据？";
			} else {
				text = "网络连接异常";
			}
		}
		new AlertDialogBuilder(getActivity())
				.setMessage(text)
				.setCancelable(true)
				.setTitle("提示")
				.setPositiveButton(R.string.buttonOK, new ConfirmSyncListener(this, message))
				.setNegativeButton(R.string.buttonCancle, new CancelSyncListener(this)).create().show();
	}

	/**
	 * The dialog is built and shown in both branches, with a failure look or a progress look, and
	 * cannot be closed by touching outside it.
	 */
	protected void showSyncProgress() {
		
		// syncing is set before the network check; with no network nothing is sent, and it is
		// cleared again.
		syncing = true;
		synchronDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_synchron_topic, null);
		synchroBackground = (RelativeLayout) synchronDialogView.findViewById(R.id.rl_synchro_background);
		behindSynchronText = (TextView) synchronDialogView.findViewById(R.id.tv_behind_synchron);
		checkNetworkText = (TextView) synchronDialogView.findViewById(R.id.tv_check_network);
		rotateText = (TextView) synchronDialogView.findViewById(R.id.tv_rotate);
		synchronText = (TextView) synchronDialogView.findViewById(R.id.tv_synchron);
		
		if (!NetworkUtils.isWifiConnected(getActivity()) && !NetworkUtils.isMobileConnected(getActivity())) {
			synchroBackground.setBackgroundResource(R.drawable.rl_syn_fail);
			behindSynchronText.setVisibility(View.GONE);
			rotateText.setVisibility(View.GONE);
			checkNetworkText.setText("请检查您的网络");
			syncing = false;
		} else {			
			// behindSynchronText gets a listener that only dismisses the dialog; requests already
			// sent keep running.
			rotateText.setVisibility(View.VISIBLE);
			Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.animation_rotate);
			rotateAnimation.setDuration(600);
			rotateText.startAnimation(rotateAnimation);
			checkNetworkText.setText("正在同步...");
			synchronText.setVisibility(View.GONE);
			behindSynchronText.setOnClickListener(new DismissClickListener());
			startGiftSync();
		}
		
		// Built after the branch so both looks end up in the same dialog.
		syncDialog = new AlertDialogBuilder(getActivity()).setView(synchronDialogView).create();
		syncDialog.setCanceledOnTouchOutside(false);
		syncDialog.show();
	}
	
	private void startGiftSync() {
		
		// A null or empty list sends nothing.
		if (pendingGifts != null && pendingGifts.size() > 0) {
			Log.d("info", "size = "+pendingGifts.size());
			for (int i = 0; i < pendingGifts.size(); i++) {
				Draft gift = pendingGifts.get(i);
				if (gift != null) {
					// Each non-null draft adds one for its own task, then enqueueDraftTasks adds
					// one per image path and server URL: imagePaths "a,b" and imageUrls "u" add 1
					// + 2 + 1 = 4.
					pendingCount++;
					GiftSyncTask syncTask = new GiftSyncTask(hostActivity, gift, userInfo);
					syncTask.setSyncType(1);
					sendRequest(syncTask, this);
					enqueueDraftTasks(gift);
				}
			}
		}
	}

	/**
	 * Dismisses and forgets syncDialog without touching syncing or pendingCount, so replies keep
	 * counting down in handleResponse.
	 */
	private class DismissClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			
			if (syncDialog != null && syncDialog.isShowing()) {
				syncDialog.dismiss();
				syncDialog = null;
			}
		}
	}
	
	/**
	 * exitLoginSelector is null until initViews has run, so an earlier call throws
	 * NullPointerException.
	 */
	public boolean isSelectorShown() {
		return exitLoginSelector.isShown();
	}
	/**
	 * Checks the backdrop's visibility rather than the selector's; when the backdrop is already
	 * GONE nothing happens.
	 */
	public void hideSelector() {
		if (selectorToggleLayout.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(hostActivity, R.anim.anim_fade_out);
			exitLoginSelector.startAnimation(anim);
			exitLoginSelector.setVisibility(View.GONE);
			selectorToggleLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		
		// Closes any open logout selector when the fragment is hidden, so it is closed when shown
		// again.
		if (hidden) {
			hideSelector();
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; only RESULT_OK with non-null data whose isUserInfoUpdate
		// extra is true reloads userInfo.
		if (resultCode == Activity.RESULT_OK && data != null) {
			boolean isUserInfoUpdate = data.getBooleanExtra("isUserInfoUpdate", false);
			if (isUserInfoUpdate) {
				userInfo = ClientApplication.getInstance().getAppService().getUserInfo(hostActivity);
				if (userInfo != null) {
					if (userInfo.loginType == 1) {
						if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
							// The old avatar is cleared first, so a slow download leaves the view
							// blank rather than showing the previous picture. Only the avatar is
							// refreshed; the name text and QR code keep their values.
							userHeaderImage.setImageBitmap(null);
							if (!imageCache.displayCached(userInfo.avatarUrl, userHeaderImage)) {
								loadImage(userHeaderImage, userInfo.avatarUrl);
							}
						}
					} else {
						if (!TextUtils.isEmpty(userInfo.thirdAvatarUrl)) {
							userHeaderImage.setImageBitmap(null);
							if (!imageCache.displayCached(userInfo.thirdAvatarUrl, userHeaderImage)) {
								loadImage(userHeaderImage, userInfo.thirdAvatarUrl);
							}
						}
					}
				}
			}			
		}
	}
	
	/**
	 * Only dismisses the dialog; syncing and pendingCount are untouched, so replies still arriving
	 * are counted as before.
	 */
	public void onSyncMovedToBackground() {

		Toast.makeText(hostActivity, "已转为后台处理", Toast.LENGTH_SHORT).show();
		if (syncDialog != null && syncDialog.isShowing()) {
			syncDialog.dismiss();
			syncDialog = null;
		}
	}
	
	/**
	 * Each call starts its own thread. The file cache path is IMAGE_CACHE_DIR plus the encoded
	 * URL.
	 */
	public void loadImage(ImageView imageView, String imageUrl) {
		
		//根据图片地址生成文件名
		String fileName = FileUtils.getFileName(imageUrl);
		//缓存完整路径
		String fullName = Constants.IMAGE_CACHE_DIR + fileName;
		// fullName uses the same IMAGE_CACHE_DIR plus getFileName scheme as the 278 branch of
		// handleResponse, so both map a given URL to the same path.
		Thread downloadThread = new Thread(new LoadImageTask(this, fullName, imageUrl, imageView));
		downloadThread.start();
	}
	
	/**
	 * Code 185 is relayed to syncHandler unchanged. Codes 276, 277 and 278 each take one off
	 * pendingCount under the fragment's lock, and the reply that brings it to zero clears syncing
	 * and sends message 0. Other codes are ignored.
	 */
	@Override
	public void handleResponse(int code, ApiCallback apiCallback) {
		
		switch (code) {
		case 185:
			syncHandler.sendEmptyMessage(185);
			break;
		case 276:
			synchronized (this) {
				pendingCount--;
				Draft gift = ((GiftSyncTask)apiCallback).getGift();
				if (gift != null) {
					// A successful sync of a draft is followed by a UploadTopicRequest for the same
					// draft.
					UploadTopicRequest uploadRequest = new UploadTopicRequest(getActivity(), gift, userInfo);
					// This request is not added to pendingCount, so its reply is not waited for by
					// the countdown.
					uploadRequest.prepare();
					uploadRequest.setSyncType(1);
					sendRequest(uploadRequest, this);
				}
				if (pendingCount == 0) {
					syncing = false;
					syncHandler.sendEmptyMessage(0);
				}
			}
			break;
		case 277:
			synchronized (this) {
				pendingCount--;
				if (pendingCount == 0) {
					syncing = false;
					syncHandler.sendEmptyMessage(0);
				}
			}
			break;
		case 278:
			synchronized (this) {
				pendingCount--;
				
				// The task's url picks the cached file and its index picks the status slot.
				// syncType 1 uploads and 2 downloads; any other value starts no thread but still
				// counts as a reply.
				GiftSyncTask task = (GiftSyncTask)apiCallback;
				Draft gift = task.getGift();
				String fileName = task.getUrl();
				int index = task.getIndex();
				int syncType = task.getSyncType();
				//根据文件名创建文件缓存对象
				String cacheName = FileUtils.getFileName(fileName);
				File file = new File(Constants.IMAGE_CACHE_DIR + cacheName);
				if (syncType == 1) {
					new UploadThread(index, file, gift).start();
				} else if (syncType == 2) {
					new DownloadThread(index, file, gift).start();
				}
				if (pendingCount == 0) {
					syncing = false;
					syncHandler.sendEmptyMessage(0);
				}
			}
			break;
		}
	}
	
	/**
	 * Calls DialogUtils.uploadFile with false for one server image of a draft and stores the
	 * outcome in downloadStatus0 to 2, chosen by index.
	 */
	private class DownloadThread extends Thread {
		private File file;
		private Draft gift;
		private int index;
		public DownloadThread(int index, File file, Draft gift) {
			this.index = index;
			this.file = file;
			this.gift = gift;
		}
		
		@Override
		public void run() {
			
			// index selects an entry of the comma-split imageUrls and must be below the entry
			// count or this throws ArrayIndexOutOfBoundsException; with "u0,u1" and index 1 the
			// entry is "u1".
			int statusCode = DialogUtils.uploadFile(file, ApiConstants.UPLOAD_URL, gift.imageUrls.split(",")[index], false,userInfo);
			if (statusCode == 200) {//同步成功 更新同步状态
				if (index == 0) {
					gift.downloadStatus0 = 1;
				} else if (index == 1) {
					gift.downloadStatus1 = 1;
				} else if (index == 2) {
					gift.downloadStatus2 = 1;
				}
				// saveDraft runs on this worker thread for both outcomes.
				syncManager.saveDraft(hostActivity, gift, false);
			} else {//同步失败
				if (index == 0) {
					gift.downloadStatus0 = 0;
				} else if (index == 1) {
					gift.downloadStatus1 = 0;
				} else if (index == 2) {
					gift.downloadStatus2 = 0;
				}
				syncManager.saveDraft(hostActivity, gift, false);
			}
		}
	}

	/**
	 * Counterpart of DownloadThread for local images: passes the imagePaths entry and true, and
	 * stores the outcome in uploadStatus0 to 2.
	 */
	private class UploadThread extends Thread {
		private File file;
		private Draft gift;
		private int index;
		public UploadThread(int index,File file, Draft gift) {
			this.index = index;
			this.file = file;
			this.gift = gift;
		}
		
		@Override
		public void run() {
			
			// With imagePaths "p0,p1,p2" and index 2 this sends "p2" and, on 200, sets
			// uploadStatus2.
			int statusCode = DialogUtils.uploadFile(file, ApiConstants.UPLOAD_URL, gift.imagePaths.split(",")[index], true,userInfo);
			// Status 200 sets the selected slot to 1 and anything else sets it to 0. An index
			// outside 0 to 2 changes no slot but still saves the draft.
			if (statusCode == 200) {//同步成功 更新同步状态
				if (index == 0) {
					gift.uploadStatus0 = 1;
				} else if (index == 1) {
					gift.uploadStatus1 = 1;
				} else if (index == 2) {
					gift.uploadStatus2 = 1;
				}
				syncManager.saveDraft(hostActivity, gift, false);
			} else {//同步失败
				if (index == 0) {
					gift.uploadStatus0 = 0;
				} else if (index == 1) {
					gift.uploadStatus1 = 0;
				} else if (index == 2) {
					gift.uploadStatus2 = 0;
				}
				syncManager.saveDraft(hostActivity, gift, false);
			}
		}
	}
	/**
	 * Queues one task per local path (syncType 1) and one per server URL (syncType 2), each with
	 * its position as index and flag 1, raising pendingCount after each send. Null or empty
	 * strings add nothing, and split drops trailing empty entries, so "a," yields one task.
	 */
	private void enqueueDraftTasks(Draft draft) {
		
		//本地图片
		if (!TextUtils.isEmpty(draft.imagePaths)) {
			if (draft.imagePaths.contains(",")) {
				String[] localPaths = draft.imagePaths.split(",");
				for (int i = 0; i < localPaths.length; i++) {
					GiftSyncTask nextTask = new GiftSyncTask(hostActivity, draft, userInfo);
					nextTask.setSyncType(1);
					nextTask.setUrl(localPaths[i]);
					nextTask.setIndex(i);
					nextTask.setFlag(1);
					sendRequest(nextTask, this);
					pendingCount++;
				}
			} else {
				GiftSyncTask nextTask = new GiftSyncTask(hostActivity, draft, userInfo);
				nextTask.setSyncType(1);
				nextTask.setUrl(draft.imagePaths);
				nextTask.setIndex(0);
				nextTask.setFlag(1);
				sendRequest(nextTask, this);
				pendingCount++;
			}
		}
		//服务器图片未同步
		if (!TextUtils.isEmpty(draft.imageUrls)) {
			if (draft.imageUrls.contains(",")) {
				String[] imageUrls = draft.imageUrls.split(",");
				for (int i = 0; i < imageUrls.length; i++) {
					GiftSyncTask nextTask = new GiftSyncTask(hostActivity, draft, userInfo);
					nextTask.setSyncType(2);
					nextTask.setUrl(imageUrls[i]);
					nextTask.setIndex(i);
					nextTask.setFlag(1);
					sendRequest(nextTask, this);
					pendingCount++;
				}
			} else {
				GiftSyncTask nextTask = new GiftSyncTask(hostActivity, draft, userInfo);
				nextTask.setUrl(draft.imageUrls);
				nextTask.setSyncType(2);
				nextTask.setIndex(0);
				nextTask.setFlag(1);
				sendRequest(nextTask, this);
				pendingCount++;
			}
		}
	}
}

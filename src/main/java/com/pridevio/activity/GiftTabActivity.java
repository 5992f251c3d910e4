/*
 * Gift tab screen that shows the current user's name and a QR code, with entries to the personal
 * page, gift box, wish wall and secret screens. initViews reads the user from the application
 * service. When the user has no stored QR file name, it draws a QR code, saves it as a bitmap file
 * and records the name on the user. It then persists the user, starts a background task on the
 * file and sends a UserInfoRequest. Otherwise it shows the cached image through FileUtils.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pridevio.cuotiben.R;
import com.pridevio.model.ApiConstants;
import com.pridevio.model.Constants;
import com.pridevio.model.DataManager;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.UserInfoRequest;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.FileUtils;

import java.io.File;
import java.util.Hashtable;

public class GiftTabActivity extends BaseActivity {

	// 用户信息
	UserInfo user = null;

	private ImageView qrCodeView;// 二维码

	private TextView wishWallButton;// 许愿墙入口
	private TextView secretButton;// 秘密基地入口
	private TextView giftBoxButton;// 礼物盒入口
	private TextView usernameText;// 昵称
	private RelativeLayout userInfoContainer;// 用户昵称二维码
	// 文件操作类
	private FileUtils qrCodeHelper;

	// 获取数据缓存类实例
	private DataManager dataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_fragment);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_container:
			// Each entry opens its screen on top of this one without finishing this screen.
			startActivity(new Intent(this, PersonalPageActivity.class));
			break;
		case R.id.gift_box:

			startActivity(new Intent(this, GiftBoxActivity.class));
			break;
		case R.id.wish_wall:
			startActivity(new Intent(this, ContractActivity.class));
			break;
		case R.id.secret:
			startActivity(new Intent(this, SecretActivity.class));
			break;
		}

	}

	@Override
	public void handleResponse(int code, ApiCallback response) {

	}

	@Override
	public void initViews() {

		// 二维码
		qrCodeView = (ImageView) findViewById(R.id.user_qrCode);
		qrCodeHelper = new FileUtils(this);
		// Set before displayCached and saveBitmap run below, since both go through this helper.
		qrCodeHelper.setDirectory(Constants.QR_CODE_DIR);
		dataManager = DataManager.getInstance();
		user = ClientApplication.getInstance().getAppService().getUserInfo(this);
		usernameText = (TextView) findViewById(R.id.username_text);
		// loginType 1 shows userName and every other type shows nickName. user is used without a
		// null check, so a current user must exist.
		if (user.loginType == 1) {
			usernameText.setText(user.userName);
		} else {
			usernameText.setText(user.nickName);
		}
		// 没有二维码文件时生成，否则加载已有的
		if (TextUtils.isEmpty(user.qrCodeUrl)) {
			createQrCode(ApiConstants.QR_CODE_CONTENT);
		} else {
			qrCodeHelper.displayCached(user.qrCodeUrl, qrCodeView);
		}

		// 用户信息区域
		userInfoContainer = (RelativeLayout) findViewById(R.id.user_info_container);
		userInfoContainer.setOnClickListener(this);
		// 许愿墙入口
		wishWallButton = (TextView) findViewById(R.id.wish_wall);
		wishWallButton.setOnClickListener(this);

		// 秘密基地入口
		secretButton = (TextView) findViewById(R.id.secret);
		secretButton.setOnClickListener(this);

		// 礼物盒入口
		giftBoxButton = (TextView) findViewById(R.id.gift_box);
		giftBoxButton.setOnClickListener(this);

	}

	private void createQrCode(String txt) {
		try {
			QRCodeWriter writer = new QRCodeWriter();
			Log.i("asmith", "生成的文本：" + txt);
			// A null or empty text returns without drawing, saving or sending anything, and the
			// image view keeps whatever the layout gave it.
			if (txt == null || "".equals(txt) || txt.length() < 1) {
				return;
			}
			// 生成二维码
			int qrCodeWidth = DialogUtils
					.dpToPx(80);
			BitMatrix matrix = writer.encode(txt,
					BarcodeFormat.QR_CODE, qrCodeWidth, qrCodeWidth);

			System.out.println("w:" + matrix.getWidth() + "h:" + matrix.getHeight());

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 编码 utf-8
			// The UTF-8 hint lets non-ASCII content be encoded. This is the matrix that is drawn
			// below.
			BitMatrix bitMatrix = new QRCodeWriter().encode(txt,
					BarcodeFormat.QR_CODE, qrCodeWidth, qrCodeWidth, hints);

			// Row-major buffer: module (x, y) is stored at index y * width + x, so with width 240
			// the point (10, 2) is index 490. Set modules become opaque black and the others
			// opaque white.
			int[] pixels = new int[qrCodeWidth * qrCodeWidth];
			for (int y = 0; y < qrCodeWidth; y++) {
				for (int x = 0; x < qrCodeWidth; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * qrCodeWidth + x] = 0xff000000;// 0xff000000 修改此处的色值可以改黑白色差
					} else {
						pixels[y * qrCodeWidth + x] = 0xffffffff;
					}
				}
			}

			// 将二维码放到bitmap中
			Bitmap bitmap = Bitmap.createBitmap(qrCodeWidth, qrCodeWidth, Bitmap.Config.ARGB_8888);

			bitmap.setPixels(pixels, 0, qrCodeWidth, 0, 0, qrCodeWidth, qrCodeWidth);
			String fileName = user.userId + DialogUtils.generateSuffix();
			qrCodeHelper.saveBitmap(fileName, bitmap);
			// The name is set before saveUserInfo so the persisted record points to the saved file.
			user.qrCodeUrl = fileName;
			// 保存持久
			ClientApplication.getInstance().getAppService().saveUserInfo(this, user, false);
			qrCodeView.setImageBitmap(bitmap);
			// The file path is rebuilt from the stored name via FileUtils.getFileName and
			// QR_CODE_DIR. The task runs on its own thread, so this method returns without waiting
			// for it.
			String fileLocalPath = FileUtils.getFileName(user.qrCodeUrl);
			File resFile = new File(Constants.QR_CODE_DIR + fileLocalPath);
			Thread thread = new Thread(new QrCodeFileTask(this, resFile));
			thread.start();
			// 上传用户二维码信息
			sendRequest(new UserInfoRequest(user, this), this);
		} catch (WriterException e) {
			// Only the encode calls throw WriterException, and both run before the save. A failure
			// therefore saves, persists and sends nothing, and qrCodeUrl stays empty, so the next
			// initViews tries again.
			e.printStackTrace();
		}
	}

	@Override
	public void initData() {

	}
}

/*
 * Runs the main registration form: it validates the user name, phone number, verification code and
 * password, stores them in registerInfo under pupil or plain fields according to the DataManager
 * identity, and sends a RegisterRequest while a loading dialog shows. The SMS button sends a
 * "register" SmsCodeRequest and starts a 60-second countdown. Results arrive in handleResponse as
 * integer codes. Code 103 sends a LoginRequest with the credentials just stored, code 101 sends
 * load and user-info requests and opens the next screen, and error codes are re-posted to the
 * handler for toasts and shaking fields. registerInfo is shared between onClick and
 * handleResponse, so the login reads whatever the last register tap filled.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.model.DataManager;
import com.pridevio.model.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.LoadRequest;
import com.pridevio.net.request.LoginRequest;
import com.pridevio.net.request.RegisterRequest;
import com.pridevio.net.request.SmsCodeRequest;
import com.pridevio.net.request.UserInfoRequest;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.LoadingDialogUtils;
import com.pridevio.utils.FeedbackUtils;

public class RegisterActivity extends BaseActivity {
	/**
	 * Shared by onClick and handleResponse: the register tap fills it, and the 103 branch later
	 * reads the same fields back as login credentials.
	 */
	private UserInfo registerInfo;
	private TextView userLoginView;
	private EditText userNameInput, phoneNumberInput, verificationCodeInput;
	EditText passwordInput;
	Button verificationCodeButton;
	private TextView lawView;
	private Button registerButton;
	private LinearLayout userNameContainer, phoneNumberContainer,
			verifyCodeContainer, passwordContainer;
	private RelativeLayout registerContainer;
	private Animation shakeAnimation;
	/**
	 * Created on each register tap and null before the first one, so every dismiss checks for null
	 * first.
	 */
	Dialog progressDialog;
	// 获取验证码的倒计时(s)
	int countdown = 0;
	/**
	 * Created as a field during construction, so it binds to the main looper and these cases run
	 * on the UI thread. handleResponse posts response codes here to touch the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:// 注册成功
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				break;
			case 102:// 注册失败
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, "注册失败",
						Toast.LENGTH_SHORT).show();
				break;
			// handleResponse forwards both 117 and 118 as 117, so they land here.
			case 117:// 手机号已经注册
			case 118:
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, "该手机号已被注册",
						Toast.LENGTH_SHORT).show();
				phoneNumberContainer.startAnimation(shakeAnimation);
				FeedbackUtils.feedback(getApplicationContext());
				break;
			// Ends the flow without a login: it toasts success, finishes this activity, clears the
			// app's activity list and opens LoginActivity.
			case 103:// 登录失败，显示注册成功，让用户自己登录
				Toast.makeText(RegisterActivity.this, "注册成功",
						Toast.LENGTH_SHORT).show();
				finish();
				ClientApplication.getInstance().removeActivity(RegisterActivity.this);
				ClientApplication.getInstance().finishAllActivities();
				startActivity(new Intent(RegisterActivity.this,
						LoginActivity.class));
				break;
			// Closes the dialog and reports that the maximum number of attempts was reached.
			case 104:// 登录受限
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, "已达最大尝试次数",Toast.LENGTH_SHORT).show();
				break;
			case 123:// 验证码发送成功
				Toast.makeText(RegisterActivity.this, "正在尝试接收语音短信，请注意接听", Toast.LENGTH_SHORT).show();
				break;
			case 124:// 验证码发送失败
				// 重置获取验证码按钮
				Toast.makeText(RegisterActivity.this, "验证码请求失败",Toast.LENGTH_SHORT).show();
				// Cancels the next tick and zeroes countdown so the guard in startCountdown
				// accepts the next tap. The button is restored here by hand because the runnable
				// will not run again.
				removeCallbacks(countdownRunnable);
				countdown = 0;
				verificationCodeButton.setText(RegisterActivity.this
						.getResources().getString(R.string.get_verification_code));
				verificationCodeButton.setBackgroundResource(R.drawable.default_button);
				verificationCodeButton.setEnabled(true);
				break;
			case 162:/*用户名限制*/
				
				if(progressDialog!=null && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, "该用户名已被占用，请尝试其它用户名！", Toast.LENGTH_SHORT).show();
				userNameContainer.startAnimation(shakeAnimation);
				FeedbackUtils.feedback(getApplicationContext());
				break;
			// The message is about what was typed as the user name, so the user-name field shakes
			// rather than the phone field.
			case 163:/*用户名非法*/
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, "手机号码不能用做登录名！",Toast.LENGTH_SHORT).show();
				userNameContainer.startAnimation(shakeAnimation);
				FeedbackUtils.feedback(getApplicationContext());
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Counts down one second per run and reposts itself with a 1000 ms delay while countdown stays
	 * above zero. Starting at 60, the first run shows 59 at once, and the last run, about 59 s
	 * later, finds 0 and restores the label, background and enabled state.
	 */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			countdown -= 1;
			if (countdown > 0) {
				verificationCodeButton.setText(countdown
						+ RegisterActivity.this.getResources().getString(
								R.string.countdown));
				verificationCodeButton.setBackgroundResource(R.drawable.verification_code_count_button);
				verificationCodeButton.setEnabled(false);
				handler.postDelayed(this, 1000); // 每隔1s执行
			} else {
				verificationCodeButton.setText(RegisterActivity.this
						.getResources().getString(
								R.string.get_verification_code));
				verificationCodeButton.setBackgroundResource(R.drawable.default_button);
				verificationCodeButton.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first, then initViews, which finds every view by id.
		setContentView(R.layout.register_layout);
		initViews();
	}

	/**
	 * Must run before any failed check shakes a field; initViews calls it before the register
	 * button gets its listener.
	 */
	private void initAnimation() {
		shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.shake);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verification_code:
			String phoneNumber = phoneNumberInput.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Returning here skips startCountdown, so no SMS request is sent and no countdown
			// starts.
			if (!DialogUtils.isPhoneNumber(phoneNumber)) {
				Toast.makeText(this,getResources().getString(R.string.phonenumber_error_toast),Toast.LENGTH_SHORT).show();
				return;
			}
			startCountdown(phoneNumber);
			break;
		case R.id.register:
			String role = DataManager.getInstance().getIdentity();
			boolean pupilRegisterFlag = false;
			// Only an empty identity or "child" counts as pupil here, so "toefl" registers with
			// type 2. handleResponse's 103 branch repeats this test to choose the login
			// credentials.
			if(TextUtils.isEmpty(role) || "child".equals(role))
			  pupilRegisterFlag = true;			
			String inputUserName = userNameInput.getText().toString();
			if(!TextUtils.isEmpty(inputUserName)){
				//正则表达式判断用户名是否合法
				    if(!inputUserName.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]+")){//大小写字母、数字、下划线、汉字
				     Toast.makeText(this, "不规则的用户名！",Toast.LENGTH_SHORT).show();
				     userNameContainer.startAnimation(shakeAnimation);
				     FeedbackUtils.feedback(getApplicationContext());
				    // break exits the switch without sending anything; each check below stops the
				    // same way.
				    break;
				  }else if(inputUserName.length()<3){
					Toast.makeText(this, "用户名不能少于3位！",Toast.LENGTH_SHORT).show();
					userNameContainer.startAnimation(shakeAnimation);
					FeedbackUtils.feedback(getApplicationContext());
					break;
				  }
			  if(pupilRegisterFlag)
			    registerInfo.pupilUserName = inputUserName;
			  else
				  registerInfo.userName = inputUserName;
			}else{
				 userNameContainer.startAnimation(shakeAnimation);
				 FeedbackUtils.feedback(getApplicationContext());
				 break;
			 }
			String inputPhoneNumber = phoneNumberInput.getText().toString();
			 if(!TextUtils.isEmpty(inputPhoneNumber)){
				 // A non-empty but invalid number gets the shake, the feedback and a toast. An
				 // empty one, handled below, gets only the shake and the feedback.
				 if(!DialogUtils.isPhoneNumber(inputPhoneNumber)){
					phoneNumberContainer.startAnimation(shakeAnimation); 
					FeedbackUtils.feedback(getApplicationContext());
					Toast.makeText(this, getResources().getString(R.string.phonenumber_error_toast), Toast.LENGTH_SHORT).show();
	               break;
				 }
				if(pupilRegisterFlag)
				  registerInfo.pupilPhoneNumber = inputPhoneNumber;
				else
				  registerInfo.phoneNumber = inputPhoneNumber;
			 }else{
				 phoneNumberContainer.startAnimation(shakeAnimation);
				 FeedbackUtils.feedback(getApplicationContext());
				 break;
			 }
			String verificationCode = verificationCodeInput.getText()
					.toString();
			// Only emptiness is checked. The code goes on the request, not into registerInfo.
			if (TextUtils.isEmpty(verificationCode)) {
				verifyCodeContainer.startAnimation(shakeAnimation);
				FeedbackUtils.feedback(getApplicationContext());
				break;
			}
			String password = passwordInput.getText().toString();
			if (TextUtils.isEmpty(password)) {
				passwordContainer.startAnimation(shakeAnimation);
				FeedbackUtils.feedback(getApplicationContext());
				break;
			}
			// 6–16 chars, the same bounds as the pattern below.
			if(password.length()>16){
				 Toast.makeText(this, "密码太长！",Toast.LENGTH_SHORT).show();
				 break;
			 }else if(password.length()<6){
				 Toast.makeText(this, "密码太简单！",Toast.LENGTH_SHORT).show();					 
				 break;
			 }
			// Rejects characters other than letters, digits, space and ! @ # $ % ? _ + ^ = -, and
			// its length bounds repeat the checks above. "pass word1" passes, while "pass&word"
			// does not.
			if(!password.matches("^[a-zA-Z0-9! @ # $ % ?_+^_=-]{6,16}$")){
				 Toast.makeText(this, "密码包含非法字符！",Toast.LENGTH_SHORT).show();
				 break;
			 }
			if(pupilRegisterFlag)
			  registerInfo.pupilPassword = password;
			else
				registerInfo.password = password;
			
			// Shown before sending. Every answer to the request dismisses it.
			progressDialog = LoadingDialogUtils.createLoadingDialog(this);
			progressDialog.show();
			
			// Type 1 goes with the pupil fields and type 2 with the plain ones. Both requests
			// carry registerInfo as filled above.
			if(pupilRegisterFlag){
			  RegisterRequest request = new RegisterRequest(this, registerInfo,1,
					 100000); // 1表示小孩注册
		      request.setVerificationCode(verificationCode);
			  sendRequest(request,this);
			}else{
				RegisterRequest request = new RegisterRequest(this, registerInfo,2,
						 100000);
			   request.setVerificationCode(verificationCode);
			   sendRequest(request,this);
			}
			break;
		// finish removes this screen, so pressing Back on the login screen does not return here.
		case R.id.user_login:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.register_law_view:
			startActivity(new Intent(this, RegisterLawEventActivity.class));
			break;
		case R.id.register_container:
			// Tapping the background hides the keyboard only while the window's softInputMode is
			// SOFT_INPUT_STATE_UNSPECIFIED; in any other mode the tap does nothing.
			if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			break;
		default:
			break;
		}
	}

	private void startCountdown(String phoneNumber) {
		// A second tap while the countdown runs is ignored. The SMS request goes out first, then
		// countdown is set and the runnable is posted without delay.
		if (countdown <= 0) {
			sendVerificationCode(phoneNumber);
			countdown = 60; // (s)倒计时
			handler.post(countdownRunnable);
		}
	}

	private void sendVerificationCode(String phoneNumber) {
		SmsCodeRequest smsRequest = new SmsCodeRequest(phoneNumber);
		// Marks the SMS request as a registration code, as opposed to the "retrievePassword" type
		// used by the password reset screen.
		smsRequest.setType("register");
		sendRequest(smsRequest,this);
	}

	@Override
	public void initViews() {
		userNameInput = (EditText) findViewById(R.id.user_name);
		verificationCodeInput = (EditText) findViewById(R.id.verification_code);
		lawView = (TextView) findViewById(R.id.register_law_view);
		lawView.setOnClickListener(this);
		phoneNumberInput = (EditText) findViewById(R.id.phone_number);
		passwordInput = (EditText) findViewById(R.id.password);
		verificationCodeButton = (Button) findViewById(R.id.get_verification_code);
		verificationCodeButton.setOnClickListener(this);
		initAnimation();
		userNameContainer = (LinearLayout) findViewById(R.id.username_container);
		phoneNumberContainer = (LinearLayout) findViewById(R.id.phonenumber_container);
		verifyCodeContainer = (LinearLayout) findViewById(R.id.verifycode_container);
		passwordContainer = (LinearLayout) findViewById(R.id.password_container);
		registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(this);
		// A fresh object for each activity instance. Every field stays unset until a register tap
		// passes the checks that fill it.
		registerInfo = new UserInfo();
		userLoginView = (TextView) findViewById(R.id.user_login);
		userLoginView.setOnClickListener(this);
		registerContainer = (RelativeLayout)findViewById(R.id.register_container);
		registerContainer.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending tick from touching the button after the activity is destroyed.
		handler.removeCallbacks(countdownRunnable);
	}

	/**
	 * Takes the integer result codes. Error and SMS codes are re-posted to handler so the toasts
	 * and view changes run there, 117 and 118 merge into 117, and unlisted codes do nothing.
	 */
	@Override
	public void handleResponse(int type, ApiCallback callback) {
		switch (type) {
		// With no current user, id becomes -1. Only userType 1 opens MainActivity; every other
		// type, or a null user, opens BindChildActivity.
		case 101:
			// The dialog is closed through handler first. The LoadRequest takes its id from the
			// stored user but carries registerInfo, and the UserInfoRequest is sent after the next
			// screen is started.
			handler.sendEmptyMessage(101);
			preferences.setFirstLogin(true);
			UserInfo loginInfo = ClientApplication.getInstance().getAppService().getUserInfo(this);
			int id = loginInfo != null ? loginInfo.userId : -1;
			LoadRequest loadRequest = new LoadRequest(id, 1, registerInfo);
			sendRequest(loadRequest, this);
			if(loginInfo != null && loginInfo.userType == 1)
				startActivity(new Intent(this, MainActivity.class));
			else
				startActivity(new Intent(this, BindChildActivity.class));
			sendRequest(new UserInfoRequest(loginInfo, this), this);
			break;
		case 102:
			handler.sendEmptyMessage(102);
			break;
		case 103:// 注册完成后用注册的用户名和密码登录
			// Uses the same pupil test as onClick, so the login reads the fields that tap filled.
			// An identity of "toefl" logs in with userName and password, and an empty identity
			// logs in with the pupil fields.
			String role = DataManager.getInstance().getIdentity();
			if(!TextUtils.isEmpty(role) && !"child".equals(role)) {
				sendRequest(new LoginRequest(this, registerInfo.userName, registerInfo.password), this);
				break;
			}
			sendRequest(new LoginRequest(this, registerInfo.pupilUserName, registerInfo.pupilPassword), this);
			break;
		case 104:
			handler.sendEmptyMessage(104);
			break;
		case 117:
		case 118:
			handler.sendEmptyMessage(117);
			break;
		case 123:
			handler.sendEmptyMessage(123);
			break;
		case 124:
			handler.sendEmptyMessage(124);
			break;
		case 162:
			handler.sendEmptyMessage(162);
			break;
		case 163:
			handler.sendEmptyMessage(163);
			break;
		default:
			break;
		}
	}
}

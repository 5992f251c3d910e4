/*
 * Runs a registration form that checks the user name, phone number, verification code and
 * password, then sends a RegisterRequest while a loading dialog shows. The identity held by
 * DataManager decides whether the inputs fill the pupil fields and use register type 1, or fill
 * the plain fields and use type 2. A separate button sends an SMS code request and starts a
 * 60-second countdown that keeps the button disabled. Server results reach handleResponse as
 * integer codes, and most are re-posted to the handler, which closes the dialog, shows toasts and
 * shakes the field at fault. Code 103 fetches the stored user, sends a LoadRequest, calls
 * finishAllActivities and opens MainActivity or BindChildActivity.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.pridevio.net.request.RegisterRequest;
import com.pridevio.net.request.SmsCodeRequest;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.LoadingDialogUtils;
import com.pridevio.utils.FeedbackUtils;

public class PupilRegisterActivity extends BaseActivity{
	/**
	 * Filled field by field as onClick's checks pass, so a check that fails later leaves the
	 * earlier fields set until the next tap overwrites them. The pupil flag decides which fields
	 * are filled.
	 */
	private UserInfo registerInfo;
	private EditText userNameInput,phoneNumberInput,verificationCodeInput;
	EditText passwordInput;
	Button verificationCodeButton;
	private TextView lawView;
	private Button registerButton;
	private LinearLayout userNameContainer,phoneNumberContainer,verifyCodeContainer,passwordContainer;
	private RelativeLayout registerContainer;
	private TextView freeUseView;
	private Animation shakeAnimation;
	/**
	 * Created anew on each register tap and null before the first one, so every dismiss checks for
	 * null and isShowing first.
	 */
	Dialog progressDialog;
	// 获取验证码的倒计时(s)
	int countdown = 0;
	/**
	 * Created as a field while the activity is constructed, so it binds to the main looper and
	 * every case below runs on the UI thread. handleResponse reaches the views only by posting these
	 * message codes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by handleResponse's 103 branch, which switches screens itself, so this case
			// only closes the dialog.
			case 101:// 注册成功
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				break;
			case 102:// 注册失败
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(PupilRegisterActivity.this, "注册失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 162:/*用户限制注册，请尝试其它用户名*/
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(PupilRegisterActivity.this, "该用户名已被占用，请尝试其它用户名！",
						Toast.LENGTH_SHORT).show();
				// Marks the user-name field with the shake animation and FeedbackUtils feedback;
				// the other error cases do the same for their own field.
				userNameContainer.startAnimation(shakeAnimation);
				FeedbackUtils.feedback(getApplicationContext());	
				break;	
			// handleResponse forwards both 117 and 118 as 118, so this shared branch is the one
			// that runs.
			case 117:// 手机号已经注册
			case 118:
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(PupilRegisterActivity.this, "该手机号已被注册",
						Toast.LENGTH_SHORT).show();
				phoneNumberContainer.startAnimation(shakeAnimation);
				FeedbackUtils.feedback(getApplicationContext());				
				break;
			case 163:/*手机号码不能用做登录名*/
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(PupilRegisterActivity.this, "手机号码不能用做登录名！",
						Toast.LENGTH_SHORT).show();
				userNameContainer.startAnimation(shakeAnimation);
				FeedbackUtils.feedback(getApplicationContext());				
				break;
			case 123:// 验证码发送成功
				Toast.makeText(PupilRegisterActivity.this, "正在尝试接收语音短信，请注意接听",Toast.LENGTH_SHORT).show();
				break;
			case 124:// 验证码发送失败
				// 重置获取验证码按钮
				Toast.makeText(PupilRegisterActivity.this, "验证码请求失败",Toast.LENGTH_SHORT).show();
				// Cancels the next countdown tick and zeroes countdown, so the guard in
				// startCountdown lets the next tap request a code at once.
				removeCallbacks(countdownRunnable);
				countdown = 0;
				verificationCodeButton.setText(PupilRegisterActivity.this
						.getResources().getString(R.string.get_verification_code));
				verificationCodeButton.setBackgroundResource(R.drawable.default_button);
				verificationCodeButton.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Each run takes one from countdown and reposts itself after 1000 ms while the value stays
	 * above zero. Starting from 60, the first run shows 59 straight away, the 59th shows 1, and
	 * the 60th, about 59 s after the tap, restores the label and re-enables the button.
	 */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			countdown -= 1;
			if (countdown > 0) {
				verificationCodeButton.setText(countdown
						+ PupilRegisterActivity.this.getResources().getString(
								R.string.countdown));
				verificationCodeButton.setBackgroundResource(R.drawable.verification_code_count_button);
				verificationCodeButton.setEnabled(false);
				handler.postDelayed(this, 1000); // 每隔1s执行
			} else {
				verificationCodeButton.setText(PupilRegisterActivity.this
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
		// initViews looks up its views by id, so the layout has to be set before it runs.
		setContentView(R.layout.pupil_register_layout);
		initViews();
	}
	
	/**
	 * Fills shakeAnimation, which every failed check uses; initViews calls it before the register
	 * button gets its listener.
	 */
	private void initAnimation(){
		shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_verification_code:
			String phoneNumber = phoneNumberInput.getText().toString();
			if (TextUtils.isEmpty(phoneNumber)) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Both checks return before startCountdown, so a bad number neither sends a request
			// nor starts the countdown.
			if(!DialogUtils.isPhoneNumber(phoneNumber)){
				Toast.makeText(this, getResources().getString(R.string.phonenumber_error_toast), Toast.LENGTH_SHORT).show();
				return;
			}
			startCountdown(phoneNumber);
			break;
		case R.id.free_use:
			startActivity(new Intent(this,MainActivity.class));
			finish();
			break;
		case R.id.register:
			 // An empty role, "toefl" and "ielts" are treated like "child". Any other role fills the
			 // parent fields and sends register type 2.
			 String role = DataManager.getInstance().getIdentity();
			 boolean pupilRegisterFlag = false;
			 if(TextUtils.isEmpty(role) || "child".equals(role) || "toefl".equals(role) || "ielts".equals(role))
				 pupilRegisterFlag = true;
			 String inputUserName = userNameInput.getText().toString();
			 if(!TextUtils.isEmpty(inputUserName)){
				 //正则表达式判断用户名是否合法
				 Log.d("jiangbiao", "------------length:"+inputUserName.length());
				 if(!inputUserName.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]+")){//大小写字母、数字、下划线、汉字
					 Toast.makeText(this, "不规则的用户名！",Toast.LENGTH_SHORT).show();
					 userNameContainer.startAnimation(shakeAnimation);
					 FeedbackUtils.feedback(getApplicationContext());
					 // break leaves the switch, so nothing is sent; every later check ends the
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
				 // An empty name gets only the shake and the feedback, without a toast.
				 userNameContainer.startAnimation(shakeAnimation);
				 FeedbackUtils.feedback(getApplicationContext());
				 break;
			 }
			 String inputPhoneNumber = phoneNumberInput.getText().toString();
			 if(!TextUtils.isEmpty(inputPhoneNumber)){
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
				
			// Only emptiness is checked. The code travels on the request through
			// setVerificationCode, not in registerInfo.
			String verificationCode = verificationCodeInput.getText()
					.toString();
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
			 // After the length checks, this only rejects characters outside the class: letters,
			 // digits, space and ! @ # $ % ? _ + ^ = -. "abc 123" passes, while "abc*123" gets the
			 // illegal-character toast.
			 if(!password.matches("^[a-zA-Z0-9! @ # $ % ?_+^_=-]{6,16}$")){
				 Toast.makeText(this, "密码包含非法字符！",Toast.LENGTH_SHORT).show();
				 break;
			 }
			 if(pupilRegisterFlag)
				   registerInfo.pupilPassword = password;
		    else
		    	 registerInfo.password = password;	
			 // Shown before the request goes out. Every answer to the request dismisses it.
			 progressDialog = LoadingDialogUtils.createLoadingDialog(this);
			 progressDialog.show();
			 // The two branches differ only in the register type. Type 1 goes with the pupil
			 // fields filled above, and type 2 goes with the plain ones.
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
		case R.id.register_law_view:
	        startActivity(new Intent(this,RegisterLawEventActivity.class));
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
		// Taps during a countdown are ignored. The request goes out before countdown is set, and
		// the runnable is posted without delay so the label changes at once.
		if (countdown <= 0) {
			sendVerificationCode(phoneNumber);
			countdown = 60; // (s)倒计时
			handler.post(countdownRunnable);
		}
	}

	private void sendVerificationCode(String phoneNumber) {
		// Unlike RegisterActivity and RetrievePasswordActivity, this code does not set a request
		// type on the SMS request.
		SmsCodeRequest smsRequest = new SmsCodeRequest(phoneNumber);
		sendRequest(smsRequest,this);
	}

	@Override
	public void initViews() {
		registerInfo = ClientApplication.getInstance().getAppService().getUserInfo(this);		
		userNameInput = (EditText) findViewById(R.id.user_name);
		verificationCodeInput = (EditText) findViewById(R.id.verification_code);
		lawView = (TextView) findViewById(R.id.register_law_view);
		lawView.setOnClickListener(this);
		phoneNumberInput = (EditText) findViewById(R.id.phone_number);
		passwordInput = (EditText) findViewById(R.id.password);
		verificationCodeButton = (Button) findViewById(R.id.get_verification_code);
		verificationCodeButton.setOnClickListener(this);
		initAnimation();
		userNameContainer = (LinearLayout)findViewById(R.id.username_container);
		phoneNumberContainer = (LinearLayout)findViewById(R.id.phonenumber_container);
		verifyCodeContainer = (LinearLayout)findViewById(R.id.verifycode_container);
		passwordContainer = (LinearLayout)findViewById(R.id.password_container);
		registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(this);
		// Replaces the object read from the app service above, so each registration starts from an
		// empty UserInfo.
		registerInfo = new UserInfo();  // 注册用的用户信息
		freeUseView = (TextView)findViewById(R.id.free_use);
		freeUseView.setOnClickListener(this);
		registerContainer = (RelativeLayout)findViewById(R.id.register_container);
		registerContainer.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending countdown tick so the runnable stops updating the button once the
		// activity is destroyed.
		handler.removeCallbacks(countdownRunnable);
	}

	/**
	 * Takes the integer result codes through ApiCallback. Most are re-posted to handler under the
	 * same code, 117 and 118 merge into 118, and unlisted codes do nothing.
	 */
	@Override
	public void handleResponse(int type, ApiCallback callback) {
		switch (type) {
		// This code only closes the loading dialog.
		case 101:
			if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
			break;
		case 162:
			handler.sendEmptyMessage(162);
			break;
		case 102:
			handler.sendEmptyMessage(102);
			break;
		case 103:// 加载用户数据并进入下一页面
			// A null user gives id -1 for the LoadRequest and leads to BindChildActivity. userType
			// 1, 3 or 4 opens MainActivity, so for example userType 2 opens BindChildActivity.
			UserInfo loginInfo = ClientApplication.getInstance().getAppService().getUserInfo(this);
			preferences.setFirstLogin(true);
			handler.sendEmptyMessage(101);
			int id = loginInfo != null?loginInfo.userId:-1;
			LoadRequest loadRequest = new LoadRequest(id, 1, loginInfo);
			sendRequest(loadRequest,this);
			// This activity is finished and taken out of the app's list before finishAllActivities
			// runs, and the next screen is started afterwards from it.
			finish();
			ClientApplication.getInstance().removeActivity(this);
			ClientApplication.getInstance().finishAllActivities();
			if(loginInfo != null && (loginInfo.userType == 1 || loginInfo.userType == 3 || loginInfo.userType == 4))
			   startActivity(new Intent(this,MainActivity.class));
			else
			  startActivity(new Intent(this,BindChildActivity.class));
			break;
		case 104:
			handler.sendEmptyMessage(104);
			break;
		case 117:
		case 118:
			handler.sendEmptyMessage(118);
			break;
		case 123:
			handler.sendEmptyMessage(123);
			break;
		case 124:
			handler.sendEmptyMessage(124);
			break;
		case 163:
			handler.sendEmptyMessage(163);
			break;
		default:
			break;
		}
	}
}

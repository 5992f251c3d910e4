/*
 * Walks a user through resetting a password in three steps, each shown in its own container: first
 * a user name, then a phone number with an SMS code, then a new password typed twice. A single
 * next button serves every step. onClick works out the current step from which container is shown
 * and sends a PasswordResetRequest with step 1, 2 or 3. handleResponse forwards the integer result
 * codes to the handler, which switches containers on 135 and 129, shows toasts for failures, and
 * on 132 opens MainActivity. The SMS button sends a "retrievePassword" code request and runs a
 * 60-second countdown like the registration screens.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pridevio.cuotiben.R;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.PasswordResetRequest;
import com.pridevio.net.request.SmsCodeRequest;
import com.pridevio.utils.DialogUtils;
import com.pridevio.view.ComboBox;

public class RetrievePasswordActivity extends BaseActivity{
	
	Button retrieveNextButton;
	/**
	 * The handler swaps the visibility of these containers as steps succeed, and onClick reads it
	 * through isShown to decide which step to send.
	 */
	LinearLayout retrieveNextContainer,retrieveContainer,retrieveCompleteContainer;
	private LinearLayout userNameContainer,phoneNumberContainer,verifyCodeContainer,newPasswordContainer,confirmPasswordContainer;
	private ComboBox retrieveModeBox;
	private EditText userNameInput,phoneNumberInput,verificationCodeInput,newPasswordInput,confirmPasswordInput;
	Button verificationCodeButton;
	/**
	 * Set when steps 1 and 2 are sent and read by step 3. An attempt the server rejects still
	 * leaves the value it stored.
	 */
	private String savedUserName,savedPhoneNumber;
	int countdown = 0;
	/**
	 * Index 0 is the item selected by default in initViews.
	 */
	private String[] retrieveModes = {"已验证的手机","已激活的邮箱"};
	/**
	 * Does the UI work for each code from handleResponse. It has no default case, so any other
	 * code does nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 134:
			Toast.makeText(RetrievePasswordActivity.this, "该用户名不存在", Toast.LENGTH_SHORT).show();
			break;
			// Step 1 accepted: the phone-and-code container replaces the user name.
			case 135:
			retrieveContainer.setVisibility(View.GONE);
			retrieveNextContainer.setVisibility(View.VISIBLE);
			break;
			case 130:
			Toast.makeText(RetrievePasswordActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
			break;
			// Step 2 accepted: the new-password container takes the place of the phone-and-code
			// one.
			case 129:
			retrieveNextContainer.setVisibility(View.GONE);
		    retrieveCompleteContainer.setVisibility(View.VISIBLE);
		    break;
			case 133:
			Toast.makeText(RetrievePasswordActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
			break;
			case 131:
			Toast.makeText(RetrievePasswordActivity.this, "该手机号不匹配", Toast.LENGTH_SHORT).show();
			break;
			case 132:
			Toast.makeText(RetrievePasswordActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
		    startActivity(new Intent(RetrievePasswordActivity.this,MainActivity.class));
		    finish();
		    break;
			case 123://验证码发送成功
			Toast.makeText(RetrievePasswordActivity.this, "正在尝试接收语音短信，请注意接听", Toast.LENGTH_SHORT).show();
			break;
			// Unlike the registration screens, no toast is shown here. The pending tick is
			// cancelled, countdown is zeroed so startCountdown accepts the next tap, and the
			// button is restored.
			case 124://验证码发送失败
			//重置获取验证码按钮
			removeCallbacks(countdownRunnable);
			countdown = 0;
			verificationCodeButton.setText(RetrievePasswordActivity.this.getResources().getString(R.string.get_verification_code));
			verificationCodeButton.setBackgroundResource(R.drawable.default_button);
			verificationCodeButton.setEnabled(true);
			break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_password_layout);
		initViews();
	}

	@Override
	public void onClick(View v) {
		// All inputs are read on every click, whatever view was tapped. The local userName is the
		// current input; the field savedUserName keeps the name stored in step 1 for use in step 3.
		String phoneNumber = phoneNumberInput.getText().toString();
		String userName = userNameInput.getText().toString();
		String verificationCode = verificationCodeInput.getText().toString();
		switch (v.getId()) {
		// An empty or invalid number only shakes the phone field; no request is sent and no
		// countdown starts.
		case R.id.get_verification_code:
			//向服务器申请验证码
			if(!TextUtils.isEmpty(phoneNumber) && DialogUtils.isPhoneNumber(phoneNumber))
			      startCountdown(phoneNumber);
			else
				 DialogUtils.shakeView(getApplicationContext(),phoneNumberContainer);
			break;
		case R.id.retrieve_next:
			// isShown is true only when the container and its ancestors are visible. The first
			// shown container decides the step, and if neither is shown the new-password step
			// runs.
			if(retrieveContainer.isShown()){//输入用户名
				 if(!TextUtils.isEmpty(userName)){
					 // Stored before sending, so step 3 uses this name even if the input changes
					 // later.
					 savedUserName = userName;
					 PasswordResetRequest resetRequest = new PasswordResetRequest(userName);
					 resetRequest.setStep(1);
					 sendRequest(resetRequest,this);
				 }
				 else{
					 DialogUtils.shakeView(getApplicationContext(),userNameContainer);
				 }
			   }
			else if(retrieveNextContainer.isShown()){ //重置密码(输入手机和验证码)
				  if(!TextUtils.isEmpty(phoneNumber) && DialogUtils.isPhoneNumber(phoneNumber)){
					 if(!TextUtils.isEmpty(verificationCode)){
						 savedPhoneNumber = phoneNumber;
						 // This request sends the name currently in the input, while
						 // savedPhoneNumber is kept for step 3.
						 PasswordResetRequest resetRequest = new PasswordResetRequest(userName,phoneNumber,verificationCode);
						 resetRequest.setStep(2);
						 sendRequest(resetRequest,this);
					 }else{
						 DialogUtils.shakeView(getApplicationContext(), verifyCodeContainer);
					 }
				  }
				 else{
					  DialogUtils.shakeView(getApplicationContext(), phoneNumberContainer);
				  }
				
			}
			else{// 输入新密码
				String newPassword = newPasswordInput.getText().toString();
				  if(!TextUtils.isEmpty(newPassword)){
					String confirmPassword = confirmPasswordInput.getText().toString();
						if(!TextUtils.isEmpty(confirmPassword)){
							// This is exact string equality, so "abc123" against "abc124" shakes
							// the confirmation field, as an empty confirmation does.
							if(newPassword.equals(confirmPassword)){
								// Uses the name and phone saved in steps 1 and 2 rather than the
								// current inputs.
								PasswordResetRequest resetRequest = new PasswordResetRequest(this.savedUserName,savedPhoneNumber,newPassword);
								 resetRequest.setStep(3);
								 sendRequest(resetRequest,this);
							}else{
								DialogUtils.shakeView(getApplicationContext(),confirmPasswordContainer);
							}
						}else{
							DialogUtils.shakeView(getApplicationContext(),confirmPasswordContainer);
						}
				  }else{
					  DialogUtils.shakeView(getApplicationContext(),newPasswordContainer);
				  }
			}
		break;
		default:
			break;
		}
	}
	
	private void startCountdown(String phoneNumber){
		// Taps while the countdown runs are ignored; posting without delay updates the label at
		// once.
		if(countdown <= 0){
			sendVerificationCode(phoneNumber);
			countdown = 60 ; //(s)倒计时
			handler.post(countdownRunnable);
		}
	}
	
	/**
	 * Takes off one second per run and reposts after 1000 ms while the value stays above zero.
	 * Starting from 60, the label shows 59 down to 1, and about 59 s after the tap the button is
	 * restored.
	 */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			countdown -= 1;
			if(countdown > 0){
				verificationCodeButton.setText(countdown+RetrievePasswordActivity.this.getResources().getString(R.string.countdown));
				verificationCodeButton.setBackgroundResource(R.drawable.verification_code_count_button);
			    verificationCodeButton.setEnabled(false);
				handler.postDelayed(this, 1000);  //每隔1s执行
			}else{
				verificationCodeButton.setText(RetrievePasswordActivity.this.getResources().getString(R.string.get_verification_code));
				verificationCodeButton.setBackgroundResource(R.drawable.default_button);
				verificationCodeButton.setEnabled(true);
			}
		}
	};
		private void sendVerificationCode(String phoneNumber) {
		SmsCodeRequest smsRequest = new SmsCodeRequest(phoneNumber);
		// Marks this code request as part of the password-reset flow.
		smsRequest.setType("retrievePassword");
		sendRequest(smsRequest,this);
	}
	
	@Override
	public void handleResponse(int type, ApiCallback callback) {
		// Every listed code is forwarded unchanged to handler, which does the view work; other
		// codes are dropped.
		switch (type) {
		case 129:
			handler.sendEmptyMessage(129);
			break;
		case 130:
			handler.sendEmptyMessage(130);
			break;
		case 131:
			handler.sendEmptyMessage(131);
			break;
		case 132:
			handler.sendEmptyMessage(132);
			break;
		case 133:
			handler.sendEmptyMessage(133);
			break;
		case 134:
			handler.sendEmptyMessage(134);
			break;
		case 135:
			handler.sendEmptyMessage(135);
			break;
		case 123:
			handler.sendEmptyMessage(123);
			break;
		case 124:
			handler.sendEmptyMessage(124);
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		retrieveContainer = (LinearLayout)findViewById(R.id.retrieve_container);
		retrieveNextContainer = (LinearLayout)findViewById(R.id.retrieve_next_container);
		retrieveCompleteContainer = (LinearLayout)findViewById(R.id.retrieve_complete_container);
		userNameContainer = (LinearLayout)findViewById(R.id.username_container);
		phoneNumberContainer = (LinearLayout)findViewById(R.id.phonenumber_container);
		verifyCodeContainer = (LinearLayout)findViewById(R.id.verifycode_container);
		newPasswordContainer = (LinearLayout)findViewById(R.id.new_password_container);
		confirmPasswordContainer = (LinearLayout)findViewById(R.id.confirm_password_container);
		userNameInput = (EditText)findViewById(R.id.user_name);
		phoneNumberInput = (EditText)findViewById(R.id.phone_number);
		verificationCodeInput = (EditText)findViewById(R.id.verification_code);
		newPasswordInput = (EditText)findViewById(R.id.new_password);
		confirmPasswordInput = (EditText)findViewById(R.id.confirm_password);
		verificationCodeButton = (Button)findViewById(R.id.get_verification_code);
		verificationCodeButton.setOnClickListener(this);
		retrieveModeBox = (ComboBox)findViewById(R.id.retrieve_mode);
		retrieveModeBox.setItems(retrieveModes);
		retrieveModeBox.setSelectedItem(retrieveModes[0]); //默认是手机找回
		retrieveNextButton = (Button)findViewById(R.id.retrieve_next);
		retrieveNextButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending tick from updating the button after the activity is destroyed.
		handler.removeCallbacks(countdownRunnable);
	}

	@Override
	public void initData() {
		
	}
}

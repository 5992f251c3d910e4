/*
 * Login screen. initViews prefills both fields from DataManager and wires the login and
 * forgot-password buttons; initData is empty. A login click checks the fields, then sends a
 * LoginRequest with this screen as listener. handleResponse routes the outcome by its code.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pridevio.cuotiben.R;
import com.pridevio.model.DataManager;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.LoginRequest;

/**
 * Logs a user in with name and password (the name of the user who logged out filled in), then
 * opens the home screen; a link leads to the password reset.
 */
public class LoginActivity extends BaseActivity {
	private EditText userNameInput, passwordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		initViews();
	}

	@Override
	public void initViews() {
		userNameInput = (EditText) findViewById(R.id.user_name);
		passwordInput = (EditText) findViewById(R.id.password);
		// Both fields are filled from DataManager, so a stored password appears already typed.
		userNameInput.setText(DataManager.getInstance().getLoginName());
		passwordInput.setText(DataManager.getInstance().getLoginPassword());
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.forgot_password).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			String userName = userNameInput.getText().toString();
			String password = passwordInput.getText().toString();
			// An empty name or password shows a toast and breaks out without sending anything.
			if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			sendRequest(new LoginRequest(this, userName, password), this);
			break;
		case R.id.forgot_password:
			startActivity(new Intent(this, RetrievePasswordActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void handleResponse(int code, ApiCallback request) {
		switch (code) {
		// 101 opens MainActivity and finishes login, so back does not return here. 104 shows its
		// own toast. Every other code, including any not listed, shows the wrong-credentials
		// toast.
		case 101:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case 104:
			Toast.makeText(this, "已达最大尝试次数", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}

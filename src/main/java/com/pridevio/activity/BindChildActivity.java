/*
 * Collects a student username and password and a choice between two mutually exclusive options,
 * "student exists" and "student does not exist", checks them, and sends a BindChildRequest. Each
 * option's state lives in a SelectionState object stored as the tag of its TextView. onClick reads
 * both tags on every tap and changes them in place. handleResponse passes five known codes to the
 * Handler. The Handler dismisses the loading dialog, sets the confirm button enabled and shows one
 * toast per code.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.cuotiben.R;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.BindChildRequest;
import com.pridevio.utils.DialogUtils;
import com.pridevio.utils.LoadingDialogUtils;

public class BindChildActivity extends BaseActivity {

	/**
	 * A mutable flag wrapped in an object, so that one instance can sit in a view tag and onClick
	 * can flip it without replacing the tag.
	 */
	class SelectionState {

		boolean selected = false;
		
	}

	private TextView existText;
	private TextView notExistText;
	private LinearLayout existContainer;
	private LinearLayout usernameContainer;
	private LinearLayout passwordContainer;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private Button confirmButton;
	UserInfo session;
	private RelativeLayout hideLayout;
	Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_child_layout);
		initViews();
	}

	@Override
	public void onClick(View v) {
		// Both tags are read before the switch because each option branch redraws both indicators,
		// and confirm_bind tests both flags.
		SelectionState existState = (SelectionState) existText.getTag();
		SelectionState notExistState = (SelectionState) notExistText.getTag();
		switch (v.getId()) {
		case R.id.rl_hide:
			hideKeyboard(v);
			break;
		// Toggles "exist", then clears "not exist" if both are now selected, so at most one option
		// is ever selected, though both may be unselected. Example: "not exist" is selected and
		// the user taps exist; exist becomes true, both are true, so notExist is set false and its
		// icon is redrawn as unselected.
		case R.id.exist:
			if (existState != null) {
				existState.selected = !existState.selected;
				Drawable d;
				if (existState.selected) {
					d = getResources().getDrawable(
							R.drawable.pupil_exist_selected);
				} else {
					d = getResources().getDrawable(
							R.drawable.pupil_exist_unselected);
				}
				// setCompoundDrawables draws the drawable within the bounds it already has, so the
				// bounds are set to its intrinsic size first; with empty bounds the icon would not
				// appear.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				existText.setCompoundDrawables(d, null, null, null);
			}
			existText.setTag(existState);
			if (notExistState != null) {
				if (existState.selected && notExistState.selected) {
					notExistState.selected = false;
				}
				Drawable d;
				if (notExistState.selected) {
					d = getResources().getDrawable(
							R.drawable.pupil_exist_selected);
				} else {
					d = getResources().getDrawable(
							R.drawable.pupil_exist_unselected);
				}
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				notExistText.setCompoundDrawables(d, null, null, null);
			}
			notExistText.setTag(notExistState);
			break;
		// Mirror of the exist branch with the roles swapped: a newly selected "not exist" clears
		// "exist".
		case R.id.not_exist:
			if (notExistState != null) {
				notExistState.selected = !notExistState.selected;
				Drawable d;
				if (notExistState.selected) {
					d = getResources().getDrawable(
							R.drawable.pupil_exist_selected);
				} else {
					d = getResources().getDrawable(
							R.drawable.pupil_exist_unselected);
				}
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				notExistText.setCompoundDrawables(d, null, null, null);
			}
			notExistText.setTag(notExistState);
			if (existState != null) {
				if (notExistState.selected && existState.selected) {
					existState.selected = false;
				}
				Drawable d;
				if (existState.selected) {
					d = getResources().getDrawable(
							R.drawable.pupil_exist_selected);
				} else {
					d = getResources().getDrawable(
							R.drawable.pupil_exist_unselected);
				}
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				existText.setCompoundDrawables(d, null, null, null);
			}
			existText.setTag(existState);
			break;
		// The checks run in a fixed order, and the first one that fails shows its toast and
		// breaks, so each tap shows at most one message. Where a container is passed, the shake
		// points at the section that failed.
		case R.id.confirm_bind:
			if (!existState.selected && !notExistState.selected) {
				Toast.makeText(BindChildActivity.this, "请选择学生用户是否存在!",
						Toast.LENGTH_SHORT).show();
				DialogUtils.shakeView(getApplicationContext(), existContainer);
				break;
			}
			String name = usernameEdit.getText().toString();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(BindChildActivity.this, "学生用户名不能为空!",
						Toast.LENGTH_SHORT).show();
				DialogUtils.shakeView(getApplicationContext(), usernameContainer);
				break;
			}
			// matches() must cover the whole string, so every character has to be an ASCII letter,
			// a digit, an underscore or a character in the range U+4E00 to U+9FA5. An input such
			// as "tom-1" is refused because of the hyphen.
			if (!name.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]+")) {
				Toast.makeText(BindChildActivity.this, "不规则的用户名！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			String password = passwordEdit.getText().toString();
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(BindChildActivity.this, "学生密码不能为空!",
						Toast.LENGTH_SHORT).show();
				DialogUtils.shakeView(getApplicationContext(), passwordContainer);
				break;
			}
			
			
			// The length checks run before the pattern check, with its {6,16} bounds.
			if (password.length() > 16) {
				Toast.makeText(this, "密码太长！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if (password.length() < 6) {
				Toast.makeText(this, "密码太简单！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// The length is already known to be between 6 and 16 here, so a failure means some
			// character is outside the class of letters, digits, space and the listed symbols.
			if (!password.matches("^[a-zA-Z0-9! @ # $ % ?_+^_=-]{6,16}$")) {
				Toast.makeText(this, "密码包含非法字符！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			
			// The dialog is kept in a field so that the Handler can dismiss it once the response
			// arrives.
			progressDialog = LoadingDialogUtils.createLoadingDialog(BindChildActivity.this);
			progressDialog.show();
			// Only existState.selected is sent. The first check lets the request through only when
			// one option is selected, so false here means "not exist" was chosen.
			sendRequest(new BindChildRequest(
					BindChildActivity.this, name, password,
					existState.selected), this);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the soft keyboard of the window that holds the tapped view. It is reached when the
	 * rl_hide background layout is tapped.
	 */
	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void handleResponse(int code, ApiCallback apiCallback) {
		switch (code) {
		case 125:
			handler.sendEmptyMessage(125);
			break;
		case 126:
			handler.sendEmptyMessage(126);
			break;
		case 127:
			handler.sendEmptyMessage(127);
			break;
		case 128:
			handler.sendEmptyMessage(128);
			break;
		case 161:
			handler.sendEmptyMessage(161);
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		session = ClientApplication.getInstance().getAppService().getUserInfo(this);
		existText = (TextView) findViewById(R.id.exist);
		existText.setOnClickListener(this);
		// Both options start unselected, so confirm is refused until one of them is tapped.
		SelectionState existState = new SelectionState();
		existState.selected = false;
		existText.setTag(existState);
		notExistText = (TextView) findViewById(R.id.not_exist);
		notExistText.setOnClickListener(this);
		SelectionState notExistState = new SelectionState();
		notExistState.selected = false;
		notExistText.setTag(notExistState);
		confirmButton = (Button) findViewById(R.id.confirm_bind);
		confirmButton.setOnClickListener(this);
		existContainer = (LinearLayout) findViewById(R.id.pupil_exist_container);
		usernameContainer = (LinearLayout) findViewById(R.id.pupil_username_container);
		passwordContainer = (LinearLayout) findViewById(R.id.pupil_password_container);
		usernameEdit = (EditText) findViewById(R.id.pupil_username);
		passwordEdit = (EditText) findViewById(R.id.pupil_password);
		hideLayout = (RelativeLayout) findViewById(R.id.rl_hide);
		hideLayout.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	/**
	 * Created on the activity's main thread, so handleMessage runs there and can touch views.
	 * Every case does the same three things with a different toast, and the activity stays open
	 * after success.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 125:
				LoadingDialogUtils.dismissDialog(progressDialog);
				confirmButton.setEnabled(true);
				Toast.makeText(BindChildActivity.this, "用户添加并绑定成功！",
						Toast.LENGTH_SHORT).show();
				break;
			case 126:
				LoadingDialogUtils.dismissDialog(progressDialog);
				confirmButton.setEnabled(true);
				Toast.makeText(BindChildActivity.this,
						"用户不可用或被占用，添加不成功！", Toast.LENGTH_SHORT).show();
				break;
			case 127:
				LoadingDialogUtils.dismissDialog(progressDialog);
				confirmButton.setEnabled(true);
				Toast.makeText(BindChildActivity.this, "绑定成功！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 128:
				LoadingDialogUtils.dismissDialog(progressDialog);
				confirmButton.setEnabled(true);
				Toast.makeText(BindChildActivity.this, "绑定失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 161:
				LoadingDialogUtils.dismissDialog(progressDialog);
				confirmButton.setEnabled(true);
				Toast.makeText(BindChildActivity.this, "此用户已经被绑定！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}

/*
 * Landing screen for a signed-out user, with one button that starts RegisterActivity and one that
 * starts LoginActivity. Each click finishes this screen after starting the next one, so pressing
 * back there does not return here. No request is made, so handleResponse and initData do nothing.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pridevio.cuotiben.R;
import com.pridevio.net.request.ApiCallback;

public class UnLoginActivity extends BaseActivity {
    private Button loginButton, registerButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlogin_main_activity);
        initViews();
    }
    
	@Override
	public void onClick(View v) {
        switch(v.getId()) {
        case R.id.goto_register:
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
            break;
        case R.id.goto_login:
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            break;
        }
	}


    @Override
    public void handleResponse(int action, ApiCallback result) {
	}

    @Override
    public void initViews() {
        // Both buttons share this activity's onClick, which tells them apart by view id.
        loginButton = (Button) findViewById(R.id.goto_login);
        loginButton.setOnClickListener(this);
        registerButton = (Button) findViewById(R.id.goto_register);
        registerButton.setOnClickListener(this);
	}

    @Override
    public void initData() {
		
	}
}

/*
 * Shows a list of secret items for the current user and opens a screen to create one. onCreate
 * builds the views before initData, which reads the user from the app service, sends a
 * SecretListResponse request with this activity as listener and asks DataManager to fetch secrets.
 * The reply comes back through handleResponse as action 111, which stores the returned list in
 * secrets and signals the handler with message 1. The back button closes the screen, and the
 * create container starts CreateSecretActivity.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridevio.model.DataManager;
import com.pridevio.model.SecretItem;
import com.pridevio.model.UserInfo;
import com.pridevio.adapter.SecretAdapter;
import com.pridevio.cuotiben.R;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.SecretListResponse;

import java.util.ArrayList;
import java.util.List;

public class SecretActivity extends BaseActivity {
    private UserInfo userAccount;
    private TextView titleView, backButton;
    private RelativeLayout createSecretContainer;
    ListView secretListView;
    SecretAdapter secretAdapter;
    /**
     * Starts empty and is handed to the adapter in initViews; handleResponse later points this
     * field at the response's list.
     */
    List<SecretItem> secrets = new ArrayList<SecretItem>();
    private Handler handler = new SecretHandler(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_activity);
        // Views must exist before initData sends the request, since the response path relies on
        // the adapter and handler.
        initViews();
        initData();
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        // No break here: control falls into default, which only breaks, so the outcome is the
        // same.
        case R.id.create_secret_container:
            startActivity(new Intent(this, CreateSecretActivity.class));
        default:
            break;
        }
        
    }
    @Override
    public void handleResponse(int action, ApiCallback result) {
        switch(action) {
        // Only action 111 with a SecretListResponse result is handled; any other action or result
        // type is ignored.
        case 111:
            if (result instanceof SecretListResponse) {
                SecretListResponse response = (SecretListResponse) result;
                secrets = response.getSecrets();
                Log.d("debuguser", "onUpdate----------------size:"+secrets.size());
                // The view update is left to SecretHandler through message 1 rather than done in
                // this callback.
                handler.sendEmptyMessage(1);
            }
            break;
        default:
            break;
        }
    }
    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText(R.string.secret_title);
        titleView.setVisibility(View.VISIBLE);
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        
        createSecretContainer = (RelativeLayout) findViewById(R.id.create_secret_container);
        createSecretContainer.setOnClickListener(this);

        
        secretListView = (ListView)findViewById(R.id.all_secret_list);
        secretAdapter = new SecretAdapter(this,secrets);
        secretListView.setAdapter(secretAdapter);
        secretAdapter.notifyDataSetChanged();
        
        secretListView.setOnItemClickListener(new SecretItemClickListener(this));
    }
    
    @Override
    public void initData() {
        userAccount = ClientApplication.getInstance().getAppService().getUserInfo(this);
        sendRequest(new SecretListResponse(userAccount), this);
        DataManager.getInstance().fetchSecrets();
    }
}

/*
 * Shows subjects in a grid. It uses the list cached in DataManager when that list is not null, and
 * otherwise sends a LoadRequest. A 105 response posts MSG_REFRESH, and the Handler then reads the
 * subjects from DataManager again. The adapter and the item click listener are rebuilt on every
 * onResume, and the listener's body is empty.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.pridevio.adapter.SubjectGridAdapter;
import com.pridevio.cuotiben.R;
import com.pridevio.model.DataManager;
import com.pridevio.model.Subject;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.LoadRequest;

import java.util.List;

public class CreateTopicTabActivity extends BaseActivity {

	private static final int MSG_REFRESH = 0;
	GridView gridView;
	SubjectGridAdapter adapter;
	private List<Subject> subjects;
	private UserInfo session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_topic_fragment);
		initViews();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void handleResponse(int code, ApiCallback apiCallback) {
		switch (code) {
		case 105:
			handler.sendEmptyMessage(MSG_REFRESH);
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		gridView = (GridView) findViewById(R.id.home_gridview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// load the subjects
		subjects = DataManager.getInstance().getSubjects();
		UserInfo user = ClientApplication.getInstance().getAppService().getUserInfo(this);
		adapter = new SubjectGridAdapter(this);
		// Null means the subjects are not loaded yet. An empty list counts as loaded and is shown
		// as an empty grid.
		if (subjects != null) {
			adapter.setSubjects(subjects);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			int userId = -1;
			// userId stays -1 when no user is stored.
			if (user != null)
				userId = user.userId;
			sendRequest(new LoadRequest(userId, 1, user), this);
		}

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	@Override
	public void initData() {
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				// Reads DataManager again and not the subjects field, which still holds the null
				// read in onResume when the request was sent.
				adapter.setSubjects(DataManager.getInstance().getSubjects());
				gridView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

}

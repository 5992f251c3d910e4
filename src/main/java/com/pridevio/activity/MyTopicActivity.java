package com.pridevio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pridevio.adapter.SubjectGridAdapter;
import com.pridevio.cuotiben.R;
import com.pridevio.model.DataManager;
import com.pridevio.model.Subject;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.LoadRequest;
import com.pridevio.view.ConfirmDialog;

import java.util.List;

public class MyTopicActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final int DEFAULT_TAB = 0;
	GridView topicGrid;
	SubjectGridAdapter topicAdapter;
	UserInfo userInfo;
	public static final String[] SUBJECT_KEYS = { "music", "movie",
			"philosophy" };

	List<Subject> topics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_topic_main_activity);
		initViews();
	}

	@Override
	public void initViews() {
		topicGrid = (GridView) findViewById(R.id.home_gridview);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void initData() {

	}

	/**
	 * Runs on every resume, so the grid picks up any subject list stored while the screen was
	 * hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		topics = DataManager.getInstance().getSubjects();
		userInfo = ClientApplication.getInstance().getAppService().getUserInfo(this);
		// The cached subject list is used when present. Otherwise a load request is sent, and its
		// reply arrives as 105.
		if (topics != null) {
			topicAdapter = new SubjectGridAdapter(this);
			topicAdapter.setSubjects(topics);
			topicGrid.setAdapter(topicAdapter);
			topicAdapter.notifyDataSetChanged();
		} else {
			// Stays at -1 when no user is signed in.
			int studentId = -1;
			if (userInfo != null) {
				studentId = userInfo.userId;
			}
			// The grid is filled later from the handler, from the subjects the request stored.
			LoadRequest request = new LoadRequest(studentId, 1, userInfo);
			sendRequest(request, this);
		}
		topicGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object tag = view.getTag();
		// A cell without a tag opens the subject picker instead of a subject screen.
		if (tag != null) {
			Subject topicInfo = (Subject) tag;
			Intent intent = new Intent(this, TopicListActivity.class);
			intent.putExtra("subjectInfo", topicInfo);
			startActivity(intent);
		} else {
			showSubjectPicker();
		}
	}

	private void showSubjectPicker() {
		new ConfirmDialog.AlertDialogBuilder(this).setTitle("选择科目")
				.setSingleChoiceItems(R.array.subject_type, DEFAULT_TAB, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing an item only closes the dialog.
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				topics = DataManager.getInstance().getSubjects();
				if (topicAdapter == null) {
					topicAdapter = new SubjectGridAdapter(MyTopicActivity.this);
					topicAdapter.setSubjects(topics);
					topicGrid.setAdapter(topicAdapter);
				} else {
					topicAdapter.setSubjects(topics);
					topicAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void handleResponse(int code, ApiCallback request) {
		switch (code) {
		case 105:
			// Forwarded to the handler so adapter work happens on the main thread.
			handler.sendEmptyMessage(0);
			break;

		default:
			break;
		}
	}
}

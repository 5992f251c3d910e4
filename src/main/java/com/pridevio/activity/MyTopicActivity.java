/*
 * Shows the subjects held by DataManager in a grid. Each onResume reads those subjects. If they
 * exist, it builds a new adapter at once. If not, it sends a LoadRequest whose code 105 answer
 * makes the handler read DataManager again and fill or update the grid. Tapping a cell with a
 * Subject tag opens TopicListActivity for that subject; a cell with no tag opens a subject picker
 * dialog.
 */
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
	/**
	 * Index checked first in the subject picker.
	 */
	private static final int DEFAULT_TAB = 0;
	GridView subjectGrid;
	SubjectGridAdapter subjectAdapter;
	UserInfo userInfo;
	public static final String[] SUBJECT_KEYS = { "music", "movie",
			"philosophy" };

	List<Subject> subjects;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_topic_main_activity);
		initViews();
	}

	@Override
	public void initViews() {
		subjectGrid = (GridView) findViewById(R.id.home_gridview);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so subjects stored while another screen was in front show up here.
		subjects = DataManager.getInstance().getSubjects();
		userInfo = ClientApplication.getInstance().getAppService().getUserInfo(this);
		if (subjects != null) {
			subjectAdapter = new SubjectGridAdapter(this);
			subjectAdapter.setSubjects(subjects);
			subjectGrid.setAdapter(subjectAdapter);
			subjectAdapter.notifyDataSetChanged();
		} else {
			// -1 is sent as the student id when there is no user info.
			int studentId = -1;
			if (userInfo != null) {
				studentId = userInfo.userId;
			}
			// The grid is filled later from the handler, from the subjects the request stored.
			LoadRequest request = new LoadRequest(studentId, 1, userInfo);
			sendRequest(request, this);
		}
		// Set in both branches, so taps work whichever way the grid gets its adapter.
		subjectGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object tag = view.getTag();
		if (tag != null) {
			Subject subject = (Subject) tag;
			Intent intent = new Intent(this, TopicListActivity.class);
			intent.putExtra("subjectInfo", subject);
			startActivity(intent);
		} else {
			showSubjectPicker();
		}
	}

	/**
	 * Choosing an entry only closes the dialog; the chosen index is not kept.
	 */
	private void showSubjectPicker() {
		new ConfirmDialog.AlertDialogBuilder(this).setTitle("选择科目")
				.setSingleChoiceItems(R.array.subject_type, DEFAULT_TAB, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Reuses the adapter if onResume already made one, otherwise creates and attaches
				// it.
				subjects = DataManager.getInstance().getSubjects();
				if (subjectAdapter == null) {
					subjectAdapter = new SubjectGridAdapter(MyTopicActivity.this);
					subjectAdapter.setSubjects(subjects);
					subjectGrid.setAdapter(subjectAdapter);
				} else {
					subjectAdapter.setSubjects(subjects);
					subjectAdapter.notifyDataSetChanged();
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
			handler.sendEmptyMessage(0);
			break;

		default:
			break;
		}
	}
}

/*
 * Shows the subjects held by DataManager in a grid and opens an answer screen for the tapped
 * subject. Each onResume builds a new adapter from the cached list when there is one. Otherwise it
 * sends a LoadRequest, and a later handleResponse with code 105 posts to the handler, which reads
 * the cache again and installs a fresh adapter. The subjects field is written on both paths, each
 * time from DataManager.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telbevio.cuotibenexam.ui.CreateSelfExamAnswerActivity;
import com.pridevio.adapter.SubjectGridAdapter;
import com.pridevio.cuotiben.R;
import com.pridevio.model.DataManager;
import com.pridevio.model.Subject;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.LoadRequest;

import java.util.List;

/**
 * Tab screen that shows the cached subjects in a grid. Tapping a subject opens
 * CreateSelfExamAnswerActivity for it.
 */
public class ExamTabActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	GridView gridView;// 考试界面的grid
	private static final int MSG_REFRESH = 0;
	SubjectGridAdapter adapter;
	private List<Subject> subjects;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_topic_fragment);
		initViews();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Created in a field initializer with no Looper argument, so it binds to the looper of the
	 * thread that builds the activity, and the grid is updated there. handleMessage ignores
	 * msg.what, so any message triggers a refresh.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			subjects = DataManager.getInstance().getSubjects();
			adapter = new SubjectGridAdapter(ExamTabActivity.this);
			adapter.setSubjects(subjects);
			gridView.setAdapter(adapter);
		}
	};

	@Override
	public void handleResponse(int code, ApiCallback response) {

		switch (code) {

		// Only code 105 is handled. It posts MSG_REFRESH to the handler, and other codes are
		// ignored.
		case 105:
			handler.sendEmptyMessage(MSG_REFRESH);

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
		DataManager dataManager = DataManager.getInstance();
		subjects = dataManager.getSubjects();
		UserInfo curUser = ClientApplication.getInstance().getAppService().getUserInfo(this);
		if (subjects != null) {
			adapter = new SubjectGridAdapter(this);
			adapter.setSubjects(subjects);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			// With no current user, the request goes out with userId -1 and a null user object.
			int userId = curUser!=null?curUser.userId:-1;
			LoadRequest loadRequest = new LoadRequest(userId,1,curUser);
			sendRequest(loadRequest, this);
		}
		// Registered on every resume and on both branches, so taps are handled even before a load
		// completes.
		gridView.setOnItemClickListener(this);
		

	}
	@Override
	public void initData() {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The Subject comes from the tapped row's tag rather than from subjects.get(position), so
		// this depends on the adapter tagging its views. Tapping an untagged row does nothing.
		Subject subjectInfo = (Subject) view.getTag();
		if (subjectInfo != null) {
			Intent intent = new Intent(this, CreateSelfExamAnswerActivity.class);
			Log.d("jdoe", "-----------------------subjectType:" + subjectInfo.id);
			Log.d("jdoe", "-----------------------subjectName:" + subjectInfo.name);
			intent.putExtra("key_subject_info", subjectInfo);
			startActivity(intent);
		}
	}
}

/*
 * Fills a grid with subjects once the host activity exists. With no logged-in user it shows the
 * default subjects, and otherwise the user's own. When that list is null it sends a LoadRequest
 * instead, and a 105 response posts MSG_REFRESH to the handler. Grid item clicks go to
 * CreateTopicItemClickListener.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.SubjectGridAdapter;
import com.pridevio.cuotiben.R;
import com.pridevio.model.DataManager;
import com.pridevio.model.Subject;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.LoadRequest;

import java.util.List;

/**
 * Shows the subject grid from cached subjects, or requests them when none are cached.
 */
public class CreateTopicFragment extends BaseFragment {

	private View rootView;
	GridView gridView;
	SubjectGridAdapter adapter;
	private List<Subject> subjects;
	static final int MSG_REFRESH = 0;
	Activity activity;

	UserInfo user;
	
	private Handler handler = new CreateTopicHandler(this);

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.create_topic_fragment, null);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading waits until here because it needs both getActivity and the rootView built in
		// onCreateView.
		loadSubjects();
	}

	private void loadSubjects() {
		activity = getActivity();
		gridView = (GridView) rootView.findViewById(R.id.home_gridview);
		user = ClientApplication.getInstance().getAppService().getUserInfo(activity);
		if(user == null){
			subjects = DataManager.getInstance().getDefaultSubjects();
		}else{
			subjects = DataManager.getInstance().getSubjects();
		}
		adapter = new SubjectGridAdapter(getActivity());
		if (subjects != null) {
			adapter.setSubjects(subjects);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			// A missing user is sent as id -1.
			int userId = user != null ? user.userId : -1;
			// In this branch the adapter is built but not set on the grid.
			sendRequest(new LoadRequest(userId, 1, user), this);
		}
		gridView.setOnItemClickListener(new CreateTopicItemClickListener(this));

	}

	@Override
	public void handleResponse(int code, ApiCallback result) {
		switch (code) {
		case 105:
			// The response may arrive off the main thread, so only a refresh message is posted
			// here.
			handler.sendEmptyMessage(MSG_REFRESH);
			break;

		default:
			break;
		}
	}

}

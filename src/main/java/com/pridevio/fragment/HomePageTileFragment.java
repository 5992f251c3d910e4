/*
 * Shows the user's subjects in a GridView and can open a single-choice subject dialog.
 * onActivityCreated stores the host activity and calls loadSubjects. loadSubjects finds the grid
 * in the activity's view hierarchy and picks default or user subjects. It then either binds those
 * subjects or sends a LoadRequest with this fragment as callback. A code-105 answer is posted to
 * HomePageHandler, and onHiddenChanged binds a fresh adapter each time the fragment is shown again
 * while subjects are held.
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
import com.pridevio.model.DataManager;
import com.pridevio.model.Subject;
import com.pridevio.model.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.LoadRequest;
import com.pridevio.view.ConfirmDialog.AlertDialogBuilder;

import java.util.List;

/**
 * Home tab that shows the user's subjects as a grid. Cached subjects are shown at once; only when
 * none are cached is a load request sent, and its answer comes back through handleResponse.
 */
public class HomePageTileFragment extends BaseFragment {
	
	public static final String[]SUBJECT_TYPES = new String[]{"music","movie","philosophy"};

	static final int MSG_REFRESH = 0;

	/**
	 * Receives MSG_REFRESH from handleResponse; it is built with this fragment so it can act on
	 * it.
	 */
	private Handler handler = new HomePageHandler(this);

	/**
	 * Set in onActivityCreated, so showSubjectDialog needs that callback to have run first.
	 */
	Activity activity;
	
	GridView gridView;
	SubjectGridAdapter adapter;
	List<Subject>subjects;
	UserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_page_fragment_tile, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// Runs here rather than in onCreateView because loadSubjects looks the grid up through
		// getActivity().
		loadSubjects();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (subjects!=null && !hidden) {
			adapter = new SubjectGridAdapter(getActivity());
			adapter.setSubjects(subjects);
			gridView.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
	}
	
	private void loadSubjects() {
		// Searches the activity's hierarchy, not the view returned by onCreateView; by
		// onActivityCreated that view is attached.
		gridView = (GridView) getActivity().findViewById(R.id.home_gridview);
		userInfo = ClientApplication.getInstance().getAppService().getUserInfo(activity);
		if (userInfo == null) {
			subjects = DataManager.getInstance().getDefaultSubjects();
		}else {
			subjects = DataManager.getInstance().getSubjects();
		}
		adapter = new SubjectGridAdapter(getActivity());
		if (subjects != null) {
			adapter.setSubjects(subjects);
			gridView.setAdapter(adapter);
		} else {
			// -1 is sent when no UserInfo is stored.
			int userId = userInfo != null ? userInfo.userId : -1;
			sendRequest(new LoadRequest(userId, 1, userInfo), this);
		}
		// Set in both branches, so the grid keeps its click listener even while the subjects are
		// still being requested.
		gridView.setOnItemClickListener(new HomePageItemClickListener(this));
	}

	@Override
	public void handleResponse(int code, ApiCallback callback) {
		switch (code) {
		// Code 105 only posts MSG_REFRESH to the handler; other codes are ignored.
		case 105:
			handler.sendEmptyMessage(MSG_REFRESH);
			break;
		default:
			break;
		}
	}

	final void showSubjectDialog() {
		// Preselects index 0 of R.array.subject_type; a pick goes to HomePageDialogListener, and
		// the negative button only closes the dialog.
		new AlertDialogBuilder(activity).setTitle("选择科目").setSingleChoiceItems(R.array.subject_type, 0,
				new HomePageDialogListener(this)).setNegativeButton("取消", null).show();
	}
}

/*
 * Shows the topics of one subject in a BookLayout. setupBookLayout reads the Subject from the host
 * activity's intent extra "subjectInfo". It then asks AppService.loadTopics for that subject's
 * topics, with dataListener as callback, and binds a TopicBookAdapter that shares a FileUtils
 * pointed at Constants.TOPIC_DIR.
 */
package com.pridevio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridevio.activity.ClientApplication;
import com.pridevio.model.Constants;
import com.pridevio.model.DataListener;
import com.pridevio.model.Draft;
import com.pridevio.model.Subject;
import com.pridevio.adapter.TopicBookAdapter;
import com.pridevio.service.AppService;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.FileUtils;
import com.pridevio.view.BookLayout;

import java.util.List;

public class MyTopicViewFragment extends BaseFragment{
	FileUtils fileUtils;
	BookLayout bookLayout;
	List<Draft> topics;
	private Subject subjectInfo;
	private AppService appService;
	TopicBookAdapter topicAdapter;
	/**
	 * Built with this fragment so that TopicDataListener can act on it; it is handed to
	 * loadTopics.
	 */
	private DataListener dataListener = new TopicDataListener(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.topic_view_container, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		setupBookLayout();
	}
	
	private void setupBookLayout() {
		appService = ClientApplication.getInstance().getAppService();				
		fileUtils = new FileUtils(getActivity());
		fileUtils.setDirectory(Constants.TOPIC_DIR);		
		bookLayout = (BookLayout)getActivity().findViewById(R.id.book_layout);	
		// The host intent must carry a Subject under this key, because its id is read below
		// without a null check.
		subjectInfo = (Subject) getActivity().getIntent().getSerializableExtra("subjectInfo");
		// Its id selects which topics load.
		appService.loadTopics(getActivity(), subjectInfo.id, dataListener);
		topicAdapter = new TopicBookAdapter(getActivity(), fileUtils);
		// Only topics already held at this point are handed to the adapter here.
		if (topics != null) {
			topicAdapter.setTopics(topics);
		}
		bookLayout.setAdapter(topicAdapter);
	}
}

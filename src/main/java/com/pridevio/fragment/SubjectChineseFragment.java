/*
 * Builds a multiple-choice ListView over a TopicBookAdapter that reads images from the topic
 * directory, then loads the subject's topics through the app service. reload clears ready, and its
 * DataListener hands the drafts to the adapter and sets ready again. So isReady tells whether the
 * latest load has answered. The selection lives in the ListView's checked states, which
 * setSelectAll sets row by row. refresh and the loading callback use adapter, so onCreateView must
 * have run first.
 */
package com.pridevio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.TopicBookAdapter;
import com.pridevio.model.Constants;
import com.pridevio.model.DataListener;
import com.pridevio.model.Draft;
import com.pridevio.model.Subject;
import com.pridevio.utils.FileUtils;

import java.util.List;

/**
 * One subject's tab in MyTopicFragment: lists the topics stored for the subject, which it gets
 * as the argument MyTopicFragment.SUBJECT_INFO. Topics can be selected, all at once with
 * setSelectAll.
 */
public class SubjectChineseFragment extends Fragment {
	/** The topic list; null until the view is created. */
	public View operationView;
	/**
	 * Created again on every onCreateView, together with a new list.
	 */
	private TopicBookAdapter adapter;
	/**
	 * Written by the load callback; false between a reload and its answer.
	 */
	private boolean ready;

	static SubjectChineseFragment newInstance(Subject subject) {
		SubjectChineseFragment fragment = new SubjectChineseFragment();
		Bundle args = new Bundle();
		args.putSerializable(MyTopicFragment.SUBJECT_INFO, subject);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each view gets its own FileUtils set to TOPIC_DIR, so the pages look up their images
		// there.
		FileUtils fileUtils = new FileUtils(getActivity());
		fileUtils.setDirectory(Constants.TOPIC_DIR);
		adapter = new TopicBookAdapter(getActivity(), fileUtils);
		ListView list = new ListView(getActivity());
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(adapter);
		// Stored before reload so setSelectAll can reach the list as soon as it exists.
		operationView = list;
		reload();
		return list;
	}

	/** True once the subject's topics have loaded. */
	public boolean isReady() {
		return ready;
	}

	/** Loads the subject's topics from the store again. */
	public void reload() {
		ready = false;
		// The subject must have been put there by newInstance; without arguments this throws.
		Subject subject = (Subject) getArguments().getSerializable(MyTopicFragment.SUBJECT_INFO);
		ClientApplication.getInstance().getAppService().loadTopics(getActivity(), subject.id,
				new DataListener() {
					@Override
					public void onLoaded(List<Draft> drafts) {
						adapter.setTopics(drafts);
						ready = true;
					}
				});
	}

	/** Shows the list again as it is. */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	/** Brings the list up to date with the store, when the tab is shown again. */
	public void update() {
		reload();
	}

	/** Clears the selection and loads the topics again. */
	public void reset() {
		// Unchecked first because checked states are kept by position and would otherwise stay on
		// whatever rows sit there after the reload.
		setSelectAll(false);
		reload();
	}

	public void setSelectAll(boolean selectAll) {
		ListView list = (ListView) operationView;
		if (list == null)
			return;
		// Runs over the list's current rows, for example positions 0 to 2 for three topics. Rows
		// not yet loaded are not touched.
		for (int i = 0; i < list.getCount(); i++)
			list.setItemChecked(i, selectAll);
	}
}

/*
 * Builds a single page with TopicBookAdapter for the one topic passed in, with its images looked
 * up in the draft directory, and uses that page as the whole screen.
 */
package com.pridevio.activity;

import android.os.Bundle;

import com.pridevio.adapter.TopicBookAdapter;
import com.pridevio.model.Constants;
import com.pridevio.model.Draft;
import com.pridevio.model.Subject;
import com.pridevio.utils.FileUtils;

import java.util.Collections;

/**
 * Shows the topic "topicInfo" just saved as a page of its book, titled with its subject
 * "subjectInfo" when given.
 */
public class TopicViewActivity extends PlainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Draft topic = (Draft) getIntent().getSerializableExtra("topicInfo");
		Subject subject = (Subject) getIntent().getSerializableExtra("subjectInfo");
		if (subject != null)
			setTitle(subject.name);
		// Without a topic no content view is set, so the screen shows only the title.
		if (topic == null)
			return;
		FileUtils images = new FileUtils(this);
		images.setDirectory(Constants.DRAFT_DIR);
		TopicBookAdapter page = new TopicBookAdapter(this, images);
		// A one-item list, so position 0 is the only page; getView gets no view to recycle and no
		// parent, and builds the page fresh.
		page.setTopics(Collections.singletonList(topic));
		setContentView(page.getView(0, null, null));
	}
}

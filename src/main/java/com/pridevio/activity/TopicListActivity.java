/*
 * Sets the title from the subject passed in and hosts MyTopicViewFragment in the content area; the
 * other callbacks are empty.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;

import com.pridevio.fragment.MyTopicViewFragment;
import com.pridevio.model.Subject;
import com.pridevio.net.request.ApiCallback;

/**
 * A subject's topics as a book: hosts MyTopicViewFragment for the Subject in the extra
 * "subjectInfo".
 */
public class TopicListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// itself, and adding it again would stack a second copy.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MyTopicViewFragment()).commit();
	}

	@Override
	public void initViews() {
		// The extra must be present and be a Subject; its name becomes the title.
		setTitle(((Subject) getIntent().getSerializableExtra("subjectInfo")).name);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void handleResponse(int code, ApiCallback request) {
	}
}

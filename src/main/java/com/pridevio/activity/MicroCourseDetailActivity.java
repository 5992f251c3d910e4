package com.pridevio.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.pridevio.cuotiben.R;
import com.pridevio.model.ApiConstants;

/** A micro course, opened from the course list: its cover, from the file download service. */
public class MicroCourseDetailActivity extends PlainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micro_course_detail_activity);
		d_2.a().a(ApiConstants.FILE_DOWNLOAD_URL + "?file_id=" + getIntent().getStringExtra("headUrlId"),
				(ImageView) findViewById(R.id.course_cover), new c_2.a_2().d(), null);
	}
}

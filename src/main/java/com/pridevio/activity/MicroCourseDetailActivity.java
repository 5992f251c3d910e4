/*
 * Loads the cover into course_cover through the shared ImageLoader, using FILE_DOWNLOAD_URL with
 * the "headUrlId" extra as the file_id parameter. A missing extra puts the text null into the
 * address. Default display options are used and no loading listener is given.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.cuotiben.R;
import com.pridevio.model.ApiConstants;

/** A micro course, opened from the course list: its cover, from the file download service. */
public class MicroCourseDetailActivity extends PlainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micro_course_detail_activity);
		ImageLoader.getInstance().displayImage(
				ApiConstants.FILE_DOWNLOAD_URL + "?file_id=" + getIntent().getStringExtra("headUrlId"),
				(ImageView) findViewById(R.id.course_cover), new DisplayImageOptions.Builder().build(), null);
	}
}

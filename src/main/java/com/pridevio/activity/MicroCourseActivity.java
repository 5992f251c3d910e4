/*
 * Shows the user's micro courses as a paged list. initData sends a CourseListRequest, and
 * handleResponse stores the returned courses on code 205 and forwards the code to the handler. The
 * handler and onLoadMore both call loadNextPage, which copies up to ten entries from courses into
 * visibleCourses by advancing nextIndex. updateLoadState then tells the XListView whether more can
 * be pulled. The adapter reads only visibleCourses, and tapping a row opens the detail screen for
 * the course stored in that row's tag.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.model.ApiConstants;
import com.pridevio.data.CourseInfo;
import com.pridevio.model.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.net.request.ApiCallback;
import com.pridevio.net.request.CourseListRequest;
import com.pridevio.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MicroCourseActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.XListViewListener {

	private TextView titleView;
	private TextView backButton;
	private UserInfo userInfo;
	private DisplayImageOptions imageOptions;
	private XListView courseList;
	CourseListAdapter courseAdapter;
	/**
	 * The full list from the last 205 response; loadNextPage replaces a null list with an empty
	 * one.
	 */
	List<CourseInfo> courses;
	/**
	 * The part of courses shown so far, in order; every adapter method reads this list only.
	 */
	List<CourseInfo> visibleCourses = new ArrayList<CourseInfo>();
	/**
	 * Index in courses of the next entry loadNextPage will show; it only moves forward.
	 */
	int nextIndex = 0;
	/**
	 * Set once the end of courses is reached; a fresh course list clears it.
	 */
	private boolean allLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.micro_course_activity);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void handleResponse(int code, ApiCallback request) {
		switch (code) {
		case 205:
			courses = ((CourseListRequest) request).getCourses();
			handler.sendEmptyMessage(code);
			break;
		case 206:
			handler.sendEmptyMessage(code);
			break;
		}
	}

	@Override
	public void initViews() {
		// Cover images are cached in memory only, never on disk.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(false).considerExifParams(true).build();
		userInfo = ClientApplication.getInstance().getAppService().getUserInfo(this);
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.micro_course);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		courseList = (XListView) findViewById(R.id.micro_course_list);
		// Pull-to-refresh is off, which is why onRefresh does nothing; pulling up to load more is
		// on.
		courseList.setPullRefreshEnable(false);
		courseList.setPullLoadEnable(true);
		courseList.setFocusable(false);
		courseList.setOnItemClickListener(this);
		courseList.setXListViewListener(this);
		courses = new ArrayList<CourseInfo>();
		courseAdapter = new CourseListAdapter(this);
		courseList.setAdapter(courseAdapter);
	}

	@Override
	public void initData() {
		CourseListRequest request = new CourseListRequest(userInfo.userId, 1, -1);
		// The response comes back through handleResponse as code 205 with the course list, or as
		// 206.
		sendRequest(request, this);
	}

	/**
	 * Maps a subject name to its cover drawable. Any other name, including null, falls back to
	 * mic_chinese.
	 */
	private void setSubjectIcon(String subject, ImageView imageView) {
		if ("语文".equals(subject)) {
			imageView.setImageResource(R.drawable.mic_chinese);
		} else if ("数学".equals(subject)) {
			imageView.setImageResource(R.drawable.mic_math);
		} else if ("英语".equals(subject)) {
			imageView.setImageResource(R.drawable.mic_english);
		} else if ("物理".equals(subject)) {
			imageView.setImageResource(R.drawable.mic_physics);
		} else if ("化学".equals(subject)) {
			imageView.setImageResource(R.drawable.mic_chemistry);
		} else if ("生物".equals(subject)) {
			imageView.setImageResource(R.drawable.mic_biologry);
		} else if ("政治".equals(subject)) {
			imageView.setImageResource(R.drawable.mic_politics);
		} else if ("历史".equals(subject)) {
			imageView.setImageResource(R.drawable.mic_history);
		} else if ("地理".equals(subject)) {
			imageView.setImageResource(R.drawable.mic_geography);
		} else {
			imageView.setImageResource(R.drawable.mic_chinese);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The course is taken from the tag set in getView, not looked up by position.
		CourseInfo course = (CourseInfo) view.getTag();
		Intent intent = new Intent(this, MicroCourseDetailActivity.class);
		intent.putExtra("course_id", course.id);
		intent.putExtra("headUrlId", course.headUrlId);
		// micNumber is the size of the whole loaded list, not of the rows shown so far.
		intent.putExtra("micNumber", courses.size());
		Log.d("info", "--01------size = " + courses.size());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Posted to the handler so the page change and the adapter notification run on the same
		// thread as response handling.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadNextPage();
				updateLoadState();
				courseAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Code 205 starts the list again from fresh data; 206 and any other code just show the next
	 * page. Either way the load indicator is updated and the adapter invalidated.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 205:
				// A fresh 205 result replaces what is shown instead of adding to it, and a pull
				// that came before it no longer counts.
				visibleCourses.clear();
				allLoaded = false;
				loadNextPage();
				break;
			default:
				loadNextPage();
				break;
			}
			updateLoadState();
			courseAdapter.notifyDataSetInvalidated();
		}
	};

	// moves up to ten more courses from the loaded list into the visible list
	final void loadNextPage() {
		if (courses == null) {
			courses = new ArrayList<CourseInfo>();
		}
		int count = courses.size();
		if (count > 0) {
			int loadCount = 10;
			for (int i = 0; i < loadCount; i++) {
				// Once nextIndex passes the end, the remaining passes of the ten only set
				// allLoaded.
				if (nextIndex <= count - 1) {
					visibleCourses.add(courses.get(nextIndex++));
				} else {
					allLoaded = true;
				}
			}
		} else {
			allLoaded = true;
		}
		if (allLoaded) {
			courseList.setPullLoadEnable(false);
		} else {
			courseList.setPullLoadEnable(true);
		}
	}

	/**
	 * With no visible rows, the empty view is shown and the footer stops. Otherwise stopLoadMore
	 * receives allLoaded, so the footer can tell "more" from "end".
	 */
	final void updateLoadState() {
		if (visibleCourses.size() <= 0) {
			courseList.setShowEmpty(true);
			courseList.stopLoadMore();
		} else {
			courseList.stopLoadMore(allLoaded);
		}
	}

	/**
	 * A new holder is stored on each row under tag_first; the untagged tag of the row holds the
	 * CourseInfo.
	 */
	class ViewHolder {
		TextView title;
		TextView teacher;
		TextView subject;
		TextView createTime;
		ImageView cover;
	}

	class CourseListAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		/**
		 * Formats createTime as month.day hour:minute, for example "03.07 14:05".
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MM.dd HH:mm");

		public CourseListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (visibleCourses != null && visibleCourses.size() > 0) {
				return visibleCourses.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			// Positions past the end give null instead of throwing.
			if (visibleCourses != null && visibleCourses.size() > position) {
				item = visibleCourses.get(position);
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CourseInfo course = visibleCourses.get(position);
			View view = null;
			if (convertView == null) {
				view = inflater.inflate(R.layout.video_view_layout_item, null);
			} else {
				view = convertView;
			}
			// A new holder is made and every child view is looked up again, even when convertView
			// is reused.
			ViewHolder holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.video_title);
			holder.title.setText(course.title);
			holder.teacher = (TextView) view.findViewById(R.id.teacher_name);
			holder.teacher.setText(course.teacherName);
			holder.subject = (TextView) view.findViewById(R.id.subject_name);
			holder.subject.setText(course.subjectName);
			holder.createTime = (TextView) view.findViewById(R.id.create_time);
			// createTime is read as epoch milliseconds.
			holder.createTime.setText(dateFormat.format(new Date(course.createTime)));
			holder.cover = (ImageView) view.findViewById(R.id.video_iv);
			// A non-empty coverFileId is fetched as FILE_DOWNLOAD_URL plus a file_id query.
			// Otherwise a local icon chosen by subject name is shown.
			if (!TextUtils.isEmpty(course.coverFileId)) {
				String headUrl = ApiConstants.FILE_DOWNLOAD_URL + "?file_id="
						+ course.coverFileId;
				ImageLoader.getInstance().displayImage(headUrl, holder.cover, imageOptions, null);
			} else {
				setSubjectIcon(course.subjectName, holder.cover);
			}
			view.setTag(R.id.tag_first, holder);
			// onItemClick reads this tag to find the tapped course.
			view.setTag(course);
			return view;
		}
	}

}

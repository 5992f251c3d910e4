/*
 * Exercises MicroCourseActivity against the StandInServer's course list under Robolectric. setUp
 * first registers a parent through the SMS-code and register requests, so a current user exists
 * before the activity is set up. It then builds the activity, pulls once before setup and waits
 * until the first page of visibleCourses has arrived. Each test reads freshly built rows, either
 * from the activity's courseAdapter or from the XListView's wrapped adapter, which also holds the
 * header and footer. registerParent is reused by the secret and wish tests as their way to make a
 * logged-in parent.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pridevio.StandIn;
import com.pridevio.cuotiben.R;
import com.pridevio.data.CourseInfo;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.RegisterRequest;
import com.pridevio.net.request.SmsCodeRequest;
import com.pridevio.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/**
 * The micro courses against the stand-in's 23 courses (stubs/server/courses.txt): the list, its
 * pages, the covers and the subject icons.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroCourseTest {
	private StandInServer server;
	private MicroCourseActivity activity;
	private XListView list;

	/** Registers a parent through the requests; the parent becomes the current user. */
	static UserInfo registerParent(StandInServer server) {
		Context context = RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.userName = AccountEntryTest.uniqueName("p");
		info.phoneNumber = AccountEntryTest.uniquePhone();
		info.password = "secret1";
		// The SMS code must be requested first, so that the server has a "register" code to return
		// for this phone number.
		new SmsCodeRequest(info.phoneNumber).execute();
		RegisterRequest request = new RegisterRequest(context, info, 2, 10000);
		request.setVerificationCode(server.smsCode(info.phoneNumber, "register"));
		// The register request must return 103, and registering leaves this parent as the current
		// user that is returned.
		assertEquals(103, request.execute());
		return AccountEntryTest.currentUser();
	}

	@Before
	public void setUp() {
		server = StandIn.server();
		registerParent(server);
		ActivityController<MicroCourseActivity> controller = Robolectric.buildActivity(MicroCourseActivity.class);
		// get() returns the activity before any lifecycle step has run, so the pull below happens
		// ahead of onCreate.
		activity = controller.get();
		// a pull before the list arrives takes nothing and leaves paging on
		activity.onLoadMore();
		controller.setup();
		list = (XListView) activity.findViewById(R.id.micro_course_list);
		// The list loads off the main thread after setup, and every test needs at least the first
		// page before it starts.
		StandIn.await(() -> activity.visibleCourses.size() > 0);
	}

	/**
	 * Builds a new row from courseAdapter with no recycled view; the index counts courses only, so
	 * there is no header offset.
	 */
	private View row(int index) {
		return activity.courseAdapter.getView(index, null, list);
	}

	@Test
	public void listsTheCoursesAndOpensOne() {
		// the hidden pull-to-refresh header takes no room above the first course
		View header = list.getAdapter().getView(0, null, list);
		header.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(0, header.getMeasuredHeight());
		View row = row(1);
		assertEquals("一元二次方程", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
		assertEquals("李老师", ((TextView) row.findViewById(R.id.teacher_name)).getText().toString());
		assertEquals("09.02 09:30", ((TextView) row.findViewById(R.id.create_time)).getText().toString());

		// The list's own positions start with the header, so course index 1 sits at position 1
		// plus the header count, which is 2 with one header.
		list.performItemClick(row, 1 + list.getHeaderViewsCount(), 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MicroCourseDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("course_id", 0));
		assertEquals("cover2.png", intent.getStringExtra("headUrlId"));
		// The detail screen is also told the course count, which must be 23.
		assertEquals(23, intent.getIntExtra("micNumber", 0));
		MicroCourseDetailActivity detail = Robolectric.buildActivity(MicroCourseDetailActivity.class, intent)
				.setup().get();
		ImageView cover = (ImageView) detail.findViewById(R.id.course_cover);
		// The cover is fetched asynchronously, so the test waits until a bitmap drawable has
		// replaced whatever was shown first.
		StandIn.await(() -> cover.getDrawable() instanceof BitmapDrawable);
		assertSameBitmap(server.file("cover2.png"), cover);
	}

	/**
	 * Compares the served bytes, decoded, with the shown bitmap by width and by the one pixel at
	 * (5, 5), so both images must be at least 6 by 6.
	 */
	private static void assertSameBitmap(byte[] served, ImageView view) {
		Bitmap expected = BitmapFactory.decodeByteArray(served, 0, served.length);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(expected.getWidth(), shown.getWidth());
		assertEquals(expected.getPixel(5, 5), shown.getPixel(5, 5));
	}

	@Test
	public void pagesByTenThenStopsOfferingMore() {
		ListAdapter adapter = list.getAdapter();
		// The footer is the wrapped adapter's last entry, after the header and the courses; with
		// one header and 10 courses it sits at position 11.
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		assertEquals(10, activity.visibleCourses.size());
		// Each footer tap loads one more page of up to ten: 10 becomes 20, then 23 with a last
		// page of three.
		footer.performClick();
		StandIn.await(() -> activity.visibleCourses.size() == 20);
		footer.performClick();
		StandIn.await(() -> activity.visibleCourses.size() == 23);
		// After a short page the footer stops offering more, and its text changes to say there is
		// nothing further.
		assertEquals("没有更多了", ((TextView) footer).getText().toString());
		footer.performClick();
		// Idling the main looper runs anything the third tap posted, so the unchanged size of 23
		// shows that nothing was loaded.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(23, activity.visibleCourses.size());
		// Index 22 is the 23rd and last course.
		assertEquals("光的折射", activity.visibleCourses.get(22).title);
	}

	@Test
	public void coverComesFromTheStandInElseTheSubjectIcon() {
		CourseInfo first = activity.visibleCourses.get(0);
		ImageView cover = (ImageView) row(0).findViewById(R.id.video_iv);
		StandIn.await(() -> cover.getDrawable() instanceof BitmapDrawable);
		// The first course has a cover on the server, so its row shows those same bytes once they
		// have loaded.
		assertSameBitmap(server.file(first.coverFileId), cover);

		// 英语 without a cover, then 美术, which has no icon of its own.
		assertFalse(activity.visibleCourses.get(2).coverFileId.length() > 0);
		assertEquals(R.drawable.mic_english, iconOf(row(2)));
		assertEquals("美术", activity.visibleCourses.get(9).subjectName);
		assertEquals(R.drawable.mic_chinese, iconOf(row(9)));
	}

	/**
	 * Reads which drawable resource the row's image was created from, so it works only for
	 * drawables loaded from resources and not for loaded covers.
	 */
	private static int iconOf(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.video_iv)).getDrawable()).getCreatedFromResId();
	}
}

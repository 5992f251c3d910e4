/*
 * Exercises SynchroActivity's draft box over records written straight through AppService. setUp
 * stores nine records (seven math drafts, one draft with an empty subject, one topic), opens the
 * box and waits for the first page of five. Rows are built from the XListView's adapter one
 * position further on, the footer is clicked to load a page, and dialogs are answered through the
 * latest AlertDialog. Counts are checked both on screen and in storage, reusing CreateTopicTest's
 * helpers.
 */
package com.pridevio.activity;

import static com.pridevio.activity.CreateTopicTest.answer;
import static com.pridevio.activity.CreateTopicTest.network;
import static com.pridevio.activity.CreateTopicTest.start;
import static com.pridevio.activity.CreateTopicTest.started;
import static com.pridevio.activity.CreateTopicTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pridevio.StandIn;
import com.pridevio.cuotiben.R;
import com.pridevio.model.Draft;
import com.pridevio.service.AppService;
import com.pridevio.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The draft box: its drafts five at a time, deleting, editing and clearing them, and the rules
 * they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftBoxTest {
	private SynchroActivity box;
	private XListView list;

	/** Seven math drafts as CreateTopicActivity keeps them, a draft without subject and a topic. */
	@Before
	public void setUp() {
		StandIn.server();
		CreateTopicTest.newPupil();
		AppService store = ClientApplication.getInstance().getAppService();
		for (int i = 0; i < 9; i++) {
			Draft draft = new Draft();
			draft.topUrlKey = "draft" + i + ".jpg";
			draft.state = 1;
			// Record 8 is a topic and record 7 has no subject; neither appears, so the box shows
			// at most seven rows.
			draft.isDraft = i == 8 ? 0 : 1;
			draft.subjectId = i == 7 ? "" : "math";
			store.saveDraft(RuntimeEnvironment.getApplication(), draft, false);
		}
		box = start(SynchroActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SynchroActivity.class));
		list = (XListView) box.findViewById(R.id.topic_list);
		StandIn.await(() -> shown() == 5);
	}

	private int shown() {
		return box.draftAdapter.getCount();
	}

	private View row(int position) {
		// Adapter position + 1 skips the list's first entry, so row(0) is the first draft.
		return list.getAdapter().getView(position + 1, null, list);
	}

	/** Taps the footer and waits the two seconds the next page takes. */
	private View loadMore() {
		// The footer is the adapter's last entry; idling two seconds lets the delayed next page
		// arrive.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return footer;
	}

	private static void confirm(boolean yes) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE
				: AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stored math drafts. */
	private static int drafts() {
		int count = 0;
		for (Draft draft : stored())
			count += "math".equals(draft.subjectId) ? draft.isDraft : 0;
		return count;
	}

	@Test
	public void draftsArePagedDeletedEditedAndCleared() {
		assertEquals("科目：数学", ((TextView) row(0).findViewById(R.id.subject_text)).getText().toString());
		// The second page adds the last two drafts, and the footer's text changes.
		assertEquals("没有更多了", ((TextView) loadMore()).getText().toString());
		assertEquals(7, shown());
		// Declining the delete keeps all seven stored; confirming removes the row from screen and
		// storage.
		row(6).findViewById(R.id.delete_item).performClick();
		confirm(false);
		assertEquals(7, drafts());
		row(6).findViewById(R.id.delete_item).performClick();
		confirm(true);
		assertEquals(6, shown());
		assertEquals(6, drafts());

		// Opening a draft starts CreateTopicActivity with request code 4 and "fromDraft"; saving
		// it offline turns it into a topic, and the list reloads with one draft fewer.
		list.performItemClick(row(0), 1, 0);
		Intent open = started(box, CreateTopicActivity.class, 4);
		assertTrue(open.getBooleanExtra("fromDraft", false));
		network(null);
		CreateTopicActivity editor = start(CreateTopicActivity.class, open);
		editor.findViewById(R.id.btn_save_create).performClick();
		answer(box, open, editor);
		StandIn.await(() -> shown() == 5);
		assertEquals(5, drafts());

		// After confirming, this button clears every draft, and the empty tip shows.
		box.findViewById(R.id.btn_change_home_page).performClick();
		confirm(true);
		StandIn.await(() -> shown() == 0);
		assertEquals(0, drafts());
		assertEquals(View.VISIBLE, box.findViewById(R.id.none_topic_tip).getVisibility());
	}

	@Test
	public void deletingKeepsThePagesAndRefreshingStartsThemAgain() {
		// Deleting draft1 leaves four on screen; the next page fills to the six left, ending with
		// draft6.jpg, so the paging neither skips nor repeats.
		row(1).findViewById(R.id.delete_item).performClick();
		confirm(true);
		assertEquals(4, shown());
		loadMore();
		assertEquals(6, shown());
		assertEquals("draft6.jpg", box.displayedDrafts.get(5).topUrlKey);
		// pulling the list down reloads it from the first page, with more to load again
		long now = SystemClock.uptimeMillis();
		// A 890-pixel pull down refreshes the list back to its first page of five, and the next
		// page loads again.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 900, 0));
		StandIn.await(() -> shown() == 5);
		loadMore();
		assertEquals(6, shown());
	}
}

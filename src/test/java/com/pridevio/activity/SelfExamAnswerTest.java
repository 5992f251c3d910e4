/*
 * Drives CreateSelfExamAnswerActivity with helpers shared from CreateTopicTest and
 * HomeAndSubjectsTest. setUp makes a new pupil and places a temp.jpg photo for the first capture.
 * capture opens the exam tab, taps its second grid cell to start the math self-exam, and runs the
 * mosaic and type steps on the first answer. The tests then save under different network states
 * and check the draft on disk, on the server and in the stored list. Others cancel or go back and
 * check that every temporary file is gone.
 */
package com.pridevio.activity;

import static com.pridevio.activity.CreateTopicTest.answer;
import static com.pridevio.activity.CreateTopicTest.findButton;
import static com.pridevio.activity.CreateTopicTest.mosaic;
import static com.pridevio.activity.CreateTopicTest.needUpload;
import static com.pridevio.activity.CreateTopicTest.network;
import static com.pridevio.activity.CreateTopicTest.pick;
import static com.pridevio.activity.CreateTopicTest.picture;
import static com.pridevio.activity.CreateTopicTest.start;
import static com.pridevio.activity.CreateTopicTest.started;
import static com.pridevio.activity.CreateTopicTest.stored;
import static com.pridevio.activity.CreateTopicTest.type;
import static com.pridevio.activity.HomeAndSubjectsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.StandIn;
import com.pridevio.cuotiben.R;
import com.pridevio.model.Constants;
import com.pridevio.model.Draft;
import com.pridevio.model.Subject;
import com.pridevio.model.UserInfo;
import com.telbevio.cuotibenexam.ui.CreateSelfExamAnswerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/**
 * Self-exam answers: captured through the mosaic, the type screen and the row's pickers, saved
 * with and without a network, resumed, and discarded.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfExamAnswerTest {
	private StandInServer server;
	private UserInfo user;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		user = CreateTopicTest.newPupil();
		picture("temp.jpg");
	}

	/** A math self-exam opened from the exam tab, with its first answer captured: photo and type. */
	private static CreateSelfExamAnswerActivity capture(String... answer) {
		ExamTabActivity tab = start(ExamTabActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ExamTabActivity.class));
		// Grid position 1 opens the math exam, which the title and the "math" subject id are later
		// checked against.
		tap((GridView) tab.findViewById(R.id.home_gridview), 1);
		CreateSelfExamAnswerActivity exam = start(CreateSelfExamAnswerActivity.class,
				shadowOf(tab).getNextStartedActivity());
		mosaic(exam);
		type(exam, answer);
		return exam;
	}

	/**
	 * Builds the view for one answer row through the activity's own getItemView, using its answer
	 * list as the parent.
	 */
	private static View row(CreateSelfExamAnswerActivity exam, int position) {
		return exam.getItemView(position, (ListView) exam.findViewById(R.id.create_topic_list));
	}

	@Test
	public void answersAreSavedOnWifiAndWithoutNetwork() {
		// The loop runs once on Wi-Fi and once with null, meaning no network.
		for (Integer net : new Integer[] { ConnectivityManager.TYPE_WIFI, null }) {
			CreateSelfExamAnswerActivity exam = capture("B");
			assertEquals("数学", ((TextView) exam.findViewById(R.id.txt_title)).getText().toString());
			// The network is set only now, so the capture itself runs under the default state.
			network(net);
			exam.findViewById(R.id.btn_save_create).performClick();
			// Saving finishes the exam and opens TopicViewActivity with the saved draft and its
			// subject.
			assertTrue(exam.isFinishing());
			Intent view = shadowOf(exam).getNextStartedActivity();
			assertEquals(TopicViewActivity.class.getName(), view.getComponent().getClassName());
			Draft shown = (Draft) view.getSerializableExtra("topicInfo");
			assertEquals("math", ((Subject) view.getSerializableExtra("subjectInfo")).id);
			// In both cases the answer's picture is kept in DRAFT_DIR under its topUrlKey.
			assertTrue(new File(Constants.DRAFT_DIR, shown.topUrlKey).exists());
			if (net != null)
				StandIn.await(() -> server.file(shown.topUrlKey) != null);
			assertEquals(net == null, server.topic(user.account, shown.topUrlKey) == null);
			// Without a network there is no topic on the server and needUpload is "true"; with
			// Wi-Fi the topic exists and needUpload is "false".
			assertEquals(net == null ? "true" : "false", needUpload(shown.topUrlKey));
		}
		List<Draft> saved = stored();
		// Both saves are stored as math answers with text B and isDraft 0.
		assertEquals(2, saved.size());
		for (Draft answer : saved)
			assertEquals(Arrays.asList("math", "B", 0), Arrays.asList(answer.subjectId,
					answer.textAnswer, answer.isDraft));
		// The count is awaited rather than asserted, since the server side is reached
		// asynchronously.
		StandIn.await(() -> server.topicCount(user.account) == 2);
	}

	@Test
	public void resumeAddsAnAnswerAndPickersFillTheTappedRow() throws Exception {
		// The first answer is typed as otherOption with the text "x = 1".
		CreateSelfExamAnswerActivity exam = capture("otherOption", "x = 1");
		exam.findViewById(R.id.btn_resume_create).performClick();
		// the next answer's photo is taken anew
		assertFalse(new File(Constants.IMAGE_TEMP_DIR, "temp.jpg").exists());
		picture("temp.jpg");
		mosaic(exam);
		type(exam, "C");
		// a picker backed out of leaves the screen
		row(exam, 0).findViewById(R.id.row_subject).performClick();
		// The subject tap must have started OptionSelectActivity with request code 33.
		Intent open = started(exam, OptionSelectActivity.class, 33);
		OptionSelectActivity picker = start(OptionSelectActivity.class, open);
		picker.onBackPressed();
		// The cancelled picker's result is passed back to the exam, which must stay open.
		answer(exam, open, picker);
		assertFalse(exam.isFinishing());
		row(exam, 0).findViewById(R.id.row_importance).performClick();
		// The importance picker uses request code 24 and the type picker 21.
		pick(exam, 24, "重要");
		// Row 1 is the answer added after resuming.
		row(exam, 1).findViewById(R.id.row_type).performClick();
		pick(exam, 21, "填空题");
		network(ConnectivityManager.TYPE_MOBILE);
		exam.findViewById(R.id.btn_save_create).performClick();
		// On mobile data saving asks first; cancelling still stores both answers but sends
		// nothing.
		findButton(ShadowDialog.getLatestDialog(), "取消").performClick();
		List<Draft> saved = stored();
		// Row 0 received only an importance and row 1 only a type; each field that was never
		// picked stays empty.
		assertEquals(Arrays.asList("x = 1", "重要", "", "C", "", "填空题"), Arrays.asList(
				saved.get(0).textAnswer, saved.get(0).importance, saved.get(0).topicType,
				saved.get(1).textAnswer, saved.get(1).importance, saved.get(1).topicType));
		assertEquals("true", saved.get(1).needUpload);
		assertEquals("math", saved.get(1).subjectId);
		assertNull(server.topic(user.account, saved.get(0).topUrlKey));
	}

	@Test
	public void cancelAndBackDiscardTheCapturedImages() throws Exception {
		for (int button : new int[] { R.id.btn_cancel_create, R.id.btn_back }) {
			CreateSelfExamAnswerActivity exam = capture("A");
			// The capture has left files in TOPIC_TEMP_DIR, so their removal below means
			// something.
			assertTrue(new File(Constants.TOPIC_TEMP_DIR).list().length > 0);
			exam.findViewById(button).performClick();
			assertTrue(exam.isFinishing());
			// Discarding deletes both temporary directories outright and stores no draft.
			assertFalse(new File(Constants.TOPIC_TEMP_DIR).exists());
			assertFalse(new File(Constants.IMAGE_TEMP_DIR).exists());
			assertTrue(stored().isEmpty());
			// The photo is put back because its directory was removed with the discard.
			picture("temp.jpg");
		}
	}
}

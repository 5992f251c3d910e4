/*
 * Drives the capture of mistaken questions end to end under Robolectric against the StandIn
 * server. Each test registers and signs in a new pupil, writes a generated photo into the
 * temporary image folder, and opens CreateTopicActivity. It then walks the child screens (mosaic
 * editor, type selector, option picker): it takes the intent the capture started for a result,
 * builds that screen from it, clicks through it and hands the result back. Saved topics are
 * checked in three places: the drafts AppService loads, the needUpload column read through the
 * content resolver, and the server's own record. The static helpers are shared with DraftBoxTest.
 */
package com.pridevio.activity;

import static com.pridevio.activity.AccountEntryTest.currentUser;
import static com.pridevio.activity.AccountEntryTest.uniqueName;
import static com.pridevio.activity.AccountEntryTest.uniquePhone;
import static com.pridevio.activity.HomeAndSubjectsTest.cells;
import static com.pridevio.activity.HomeAndSubjectsTest.loaded;
import static com.pridevio.activity.HomeAndSubjectsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.StandIn;
import com.pridevio.common.SettingsContract.TopicColumns;
import com.pridevio.cuotiben.R;
import com.pridevio.model.Constants;
import com.pridevio.model.DataManager;
import com.pridevio.model.Draft;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.LoadRequest;
import com.pridevio.net.request.LoginRequest;
import com.pridevio.net.request.RegisterRequest;
import com.pridevio.net.request.SmsCodeRequest;
import com.pridevio.promosaic.ProMosaic;
import com.pridevio.service.AppService;
import com.pridevio.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import server.StandInServer;

/**
 * Capturing mistaken questions against the stand-in: the create tab, the mosaic, the type and
 * answer, the knowledge tree, saving with and without a network, drafts, the voice note, and the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTopicTest {
	/**
	 * Used to read back SMS codes, uploaded files, stored topics and topic counts.
	 */
	private StandInServer server;
	private Context context;
	/**
	 * Tests save changes to the user through it before opening the capture, so the capture reads
	 * the changed account or grade.
	 */
	private AppService store;
	private UserInfo user;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		context = RuntimeEnvironment.getApplication();
		store = ClientApplication.getInstance().getAppService();
		user = newPupil();
		// The photo is written after newPupil because newPupil deletes the temporary image folder;
		// with temp.jpg present the mosaic editor edits it instead of opening the camera.
		picture("temp.jpg");
	}

	/** A new pupil, signed in with the subjects loaded, and no temporary images. */
	static UserInfo newPupil() {
		Context context = RuntimeEnvironment.getApplication();
		// Both temporary folders are emptied so images left by an earlier test can't reach this
		// one.
		FileUtils.deleteDir(Constants.IMAGE_TEMP_DIR);
		FileUtils.deleteDir(Constants.TOPIC_TEMP_DIR);
		String name = uniqueName("kid"), phone = uniquePhone();
		// The code must be requested before registering; the server's code for this phone and
		// purpose "register" is then read back and set on the request.
		new SmsCodeRequest(phone).execute();
		UserInfo info = new UserInfo();
		info.pupilUserName = name;
		info.pupilPhoneNumber = phone;
		info.pupilPassword = "secret12";
		RegisterRequest register = new RegisterRequest(context, info, 1, 100000);
		register.setVerificationCode(StandIn.server().smsCode(phone, "register"));
		register.execute();
		new LoginRequest(context, name, "secret12").execute();
		// Signing in sets the current user, whose id the LoadRequest needs to load the subjects
		// the capture screens use.
		UserInfo user = currentUser();
		new LoadRequest(user.userId, 1, user).execute();
		return user;
	}

	/** A 120 x 90 photo whose colour changes from pixel to pixel. */
	static void picture(String name) throws Exception {
		new File(Constants.IMAGE_TEMP_DIR).mkdirs();
		// Pixel (x, y) gets red 2x, green 2y and blue 128, so neighbouring columns differ by 2 in
		// red; e.g. (1, 1) has red 2 and (6, 1) red 12. The mosaic checks at the end of the first
		// test rely on this gradient.
		Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 120; x++)
			for (int y = 0; y < 90; y++)
				photo.setPixel(x, y, Color.rgb(x * 2, y * 2, 128));
		FileOutputStream out = new FileOutputStream(new File(Constants.IMAGE_TEMP_DIR, name));
		// JPEG is lossy, so decoded values can drift a little from the ones set, which is why
		// those checks compare with margins, not equality.
		photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
	}

	/**
	 * Null removes the active network, so the app sees itself offline; any other value installs a
	 * connected network of that type, such as TYPE_WIFI or TYPE_MOBILE.
	 */
	static void network(Integer type) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs the activity through create, start, resume and visible, so its views exist
		// before the test clicks them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the activity started last for a result, checked for its class and code. */
	static Intent started(Activity from, Class<?> screen, int requestCode) {
		// Each call removes one entry from the shadow's queue, so calls must follow the order in
		// which the activity launched its screens; an empty queue makes next null and the test
		// fail.
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		return next.intent;
	}

	/** Hands the screen's result to the activity that started it, as Android does. */
	static void answer(Activity from, Intent started, Activity screen) {
		// The child's result code and data are read after it called setResult; the main looper is
		// then idled so work the parent posts from onActivityResult runs before the next step.
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action, float x, float y, long downTime, long time) {
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
	}

	/** Strokes the middle of the photo, then "done". */
	static void mosaic(Activity from) {
		// The capture opens ProMosaic with request code 18, also asserted when no photo exists.
		Intent open = started(from, ProMosaic.class, 18);
		ProMosaic editor = start(ProMosaic.class, open);
		ImageView image = (ImageView) editor.findViewById(R.id.mosaic_image);
		long now = SystemClock.uptimeMillis();
		// One ACTION_DOWN at the image centre is the whole stroke; the centre is where the final
		// checks of the first test expect blocks.
		touch(image, MotionEvent.ACTION_DOWN, image.getWidth() / 2f, image.getHeight() / 2f, now, now);
		editor.findViewById(R.id.mosaic_done).performClick();
		answer(from, open, editor);
	}

	/** Ticks the options given, or, for "otherOption", types the answer. */
	static void type(Activity from, String... answer) {
		Intent open = started(from, TopicTypeSelectActivity.class, 260);
		TopicTypeSelectActivity select = start(TopicTypeSelectActivity.class, open);
		// A first argument "otherOption" takes the free-text path with answer[1] as the text.
		// Otherwise each letter picks a checkbox by index: "A" ticks child 0, "C" child 2.
		if (answer[0].equals("otherOption")) {
			select.findViewById(R.id.type_other).performClick();
			((TextView) select.findViewById(R.id.type_text_answer)).setText(answer[1]);
		} else
			for (String option : answer)
				((CheckBox) ((ViewGroup) select.findViewById(R.id.type_options))
						.getChildAt(option.charAt(0) - 'A')).setChecked(true);
		select.findViewById(R.id.btn_confirm).performClick();
		answer(from, open, select);
	}

	/** The capture of a math topic from its intent: mosaic, type and answer. */
	private CreateTopicActivity capture(String... answer) {
		// Subject 1 of the loaded list is the one the tests expect to be saved as "math".
		CreateTopicActivity capture = start(CreateTopicActivity.class, new Intent(context,
				CreateTopicActivity.class).putExtra("key_subject_info",
						DataManager.getInstance().getSubjects().get(1)));
		mosaic(capture);
		type(capture, answer);
		return capture;
	}

	/** Ticks the picker's items with these names, then confirms. */
	static void pick(Activity from, int requestCode, String... names) {
		Intent open = started(from, OptionSelectActivity.class, requestCode);
		OptionSelectActivity picker = start(OptionSelectActivity.class, open);
		ListView list = (ListView) picker.findViewById(R.id.option_list);
		// Names are matched against the trimmed items of the picker's "items" extra; a name not
		// found ticks nothing and is not reported.
		List<String> items = Arrays.asList(open.getStringArrayExtra("items"));
		for (String name : names)
			for (int i = 0; i < items.size(); i++)
				if (items.get(i).trim().equals(name))
					list.setItemChecked(i, true);
		picker.findViewById(R.id.btn_confirm).performClick();
		answer(from, open, picker);
	}

	private static View row(CreateTopicActivity capture, int position) {
		// Builds the view for a row of topicListView; row 0 is the first topic captured in this
		// activity.
		return capture.getListItemView(position, capture.topicListView);
	}

	static List<Draft> stored() {
		// loaded turns the callback-based loadDrafts, given an empty map, into a list of the
		// stored drafts.
		return loaded(l -> ClientApplication.getInstance().getAppService().loadDrafts(
				RuntimeEnvironment.getApplication(), new HashMap<String, String>(), l));
	}

	/** The stored topic's needUpload, read at once (null when there is none). */
	static String needUpload(String key) {
		// Matches the stored row by its topic URL column; when no row exists yet the result is
		// null, so awaiting "false" keeps polling until the row appears.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(TopicColumns.silentUri,
				new String[] { TopicColumns.needUploadColumn }, TopicColumns.topicUrlColumn + "=?",
				new String[] { key }, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void capturedTopicIsSavedUploadedAndShown() {
		// With the subjects cleared, the create tab loads them again; the grid has ten cells, and
		// the last one, tapped first, starts a screen with no subject extra.
		DataManager.getInstance().setSubjects(null);
		MainActivity home = start(MainActivity.class, new Intent(context, MainActivity.class));
		home.findViewById(R.id.main_tab_create).performClick();
		// Fragment 1 is the create tab, whose root view is the subject grid.
		GridView grid = (GridView) home.getSupportFragmentManager().getFragments().get(1).getView();
		StandIn.await(() -> cells(grid).size() == 10);
		tap(grid, 9);
		assertNull(shadowOf(home).getNextStartedActivity().getSerializableExtra("key_subject_info"));
		tap(grid, 1);
		Intent open = shadowOf(home).getNextStartedActivity();
		CreateTopicActivity capture = start(CreateTopicActivity.class, open);
		mosaic(capture);
		File edited = new File(Constants.IMAGE_TEMP_DIR, "temp_croped_mosaic.jpg");
		assertTrue(edited.exists());
		type(capture, "A", "C");
		// The knowledge tree arrives asynchronously, so it is awaited before its first node is
		// checked and the knowledge picker opened.
		StandIn.await(() -> capture.getKnowledgeTree() != null);
		assertEquals("代数", capture.getKnowledgeTree().get(0).getName());
		row(capture, 0).findViewById(R.id.row_knowledge).performClick();
		// Request code 22 opens the knowledge picker; the two names picked are saved joined by a
		// comma, as asserted below.
		pick(capture, 22, "一元一次方程", "圆");
		network(ConnectivityManager.TYPE_WIFI);
		// On wifi the save uploads without asking, unlike on mobile data.
		capture.findViewById(R.id.btn_save_create).performClick();

		Intent view = shadowOf(capture).getNextStartedActivity();
		Draft shown = (Draft) view.getSerializableExtra("topicInfo");
		// Upload is complete only when the server has the file and the local row reads "false";
		// awaiting both keeps the draft from being read mid-upload.
		StandIn.await(() -> server.file(shown.topUrlKey) != null && "false".equals(needUpload(shown.topUrlKey)));
		Draft saved = stored().get(0);
		// The ticked letters A and C are saved as "AC"; source and error analysis take their
		// default "其他" and accountFlag 0.
		assertEquals(Arrays.asList("math", "AC", "singleOption", "一元一次方程,圆", "其他", "其他", 0),
				Arrays.asList(saved.subjectId, saved.textAnswer, saved.answerType, saved.knowledge,
						saved.topicSource, saved.errorAnalyse, saved.accountFlag));
		assertEquals("一元一次方程,圆", server.topic(user.account, saved.topUrlKey).get("knowledge"));
		// A topic saved directly counts once on the server, whereas a draft later saved as a topic
		// leaves the count at 0.
		assertEquals(1, server.topicCount(user.account));
		assertTrue(new File(Constants.DRAFT_DIR, saved.topUrlKey).exists());
		// The view page is built from the intent the capture started after saving; its title is
		// the subject's display name.
		TopicViewActivity page = start(TopicViewActivity.class, view);
		assertEquals("数学", page.getTitle());
		assertEquals(View.VISIBLE, page.findViewById(R.id.topic_page_image).getVisibility());

		// the mosaic covered the middle of the photo, in blocks, and left the rest
		Bitmap result = BitmapFactory.decodeFile(edited.getPath());

		// Pixels 49 and 54 on row 45 lie in the stroked middle and began with reds of 98 and 108,
		// a gap of 10; a gap under 4 shows they now share a block.
		assertTrue(Math.abs(Color.red(result.getPixel(49, 45)) - Color.red(result.getPixel(54, 45))) < 4);
		// Corner pixels (1, 1) and (6, 1) keep their reds of 2 and 12, so the gap of 10 stays
		// above 8, outside the stroke.
		assertTrue(Math.abs(Color.red(result.getPixel(1, 1)) - Color.red(result.getPixel(6, 1))) > 8);
	}

	@Test
	public void subjectPickerOpensTheCaptureOfThePickedSubjectAndType() {
		DataManager.getInstance().setSubjects(null);
		SelectSubjectAndQuestionTypeActivity picker = start(SelectSubjectAndQuestionTypeActivity.class,
				new Intent(context, SelectSubjectAndQuestionTypeActivity.class));
		GridView grid = (GridView) picker.findViewById(R.id.gv_create_topic);
		StandIn.await(() -> grid.getCount() == 9);
		// scrolled past the first row, the cell a new choice unticks is the one at its position
		grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				grid.getChildAt(0).getHeight() * 2));
		shadowOf(Looper.getMainLooper()).idle();
		grid.setSelection(6);
		shadowOf(Looper.getMainLooper()).idle();
		int first = grid.getFirstVisiblePosition();
		assertEquals(3, first);
		// Children are indexed from the first visible cell, so position 3 is child 0. Clicking 4
		// after 3 must reset cell 3's colour; had child index been taken as position, a different
		// cell would be reset.
		grid.performItemClick(grid.getChildAt(3 - first), 3, 3);
		grid.performItemClick(grid.getChildAt(4 - first), 4, 4);
		assertEquals(context.getResources().getColor(R.color.black),
				((TextView) grid.getChildAt(3 - first)).getCurrentTextColor());
		// This button starts the capture with answer type singleOption; position 4 is the subject
		// saved as "chemistry".
		picker.findViewById(R.id.tv_select_single_option).performClick();
		CreateTopicActivity capture = start(CreateTopicActivity.class, shadowOf(picker).getNextStartedActivity());
		assertEquals("singleOption", capture.currentTopic.answerType);
		mosaic(capture);
		type(capture, "D");
		// Offline, the save is stored locally, and the test reads it right after the click.
		network(null);
		capture.findViewById(R.id.btn_save_create).performClick();
		Draft saved = stored().get(0);
		assertEquals(Arrays.asList("chemistry", "singleOption"), Arrays.asList(saved.subjectId, saved.answerType));
	}

	@Test
	public void withoutNetworkTheTopicWaitsForUpload() {
		CreateTopicActivity capture = capture("otherOption", "x = 2");
		network(null);
		capture.findViewById(R.id.btn_save_create).performClick();
		Draft saved = stored().get(0);
		assertEquals(Arrays.asList("x = 2", "otherOption", "true"),
				Arrays.asList(saved.textAnswer, saved.answerType, saved.needUpload));
		assertNull(server.topic(user.account, saved.topUrlKey));
	}

	@Test
	public void mobileDataAsksFirst() throws Exception {
		// The first pass answers the dialog with "确定", the second with "取消"; each pass starts from
		// a fresh temp.jpg.
		for (boolean yes : new boolean[] { true, false }) {
			FileUtils.deleteDir(Constants.IMAGE_TEMP_DIR);
			picture("temp.jpg");
			CreateTopicActivity capture = capture("B");
			network(ConnectivityManager.TYPE_MOBILE);
			capture.findViewById(R.id.btn_save_create).performClick();
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertTrue(prompt.isShowing());
			String key = capture.currentTopic.topUrlKey;
			findButton(prompt, yes ? "确定" : "取消").performClick();
			// Accepting uploads the topic and sets needUpload to "false"; declining keeps it
			// stored with "true" and absent from the server.
			StandIn.await(() -> (yes ? "false" : "true").equals(needUpload(key)));
			assertEquals(yes, server.topic(user.account, key) != null);
		}
	}

	/** The dialog's button with that text. */
	static View findButton(Dialog dialog, String text) {
		// Searches the dialog's content view by text and returns the first Button; null when none
		// matches, so a caller's click then fails.
		ArrayList<View> found = new ArrayList<View>();
		dialog.findViewById(android.R.id.content).findViewsWithText(found, text,
				View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (view instanceof Button)
				return view;
		return null;
	}

	@Test
	public void resumeSavesTheTopicAndSaveAllReplacesIt() {
		network(null);
		CreateTopicActivity capture = capture("A");
		// Request code 24 picks importance and 21 the question type for row 0.
		row(capture, 0).findViewById(R.id.row_importance).performClick();
		pick(capture, 24, "重要");
		row(capture, 0).findViewById(R.id.row_type).performClick();
		pick(capture, 21, "填空题");
		String first = capture.currentTopic.topUrlKey;
		// Resume stores the current topic, keeps the subject as math and opens the camera with
		// request code 38 for the next topic.
		capture.findViewById(R.id.btn_resume_create).performClick();
		assertEquals(Arrays.asList(first), keys(stored()));
		assertEquals("math", capture.currentTopic.subjectId);
		// the camera's photo goes to the mosaic, as the first one did
		IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(38, camera.requestCode);
		// A camera result with no data is enough for the capture to open the mosaic, so mosaic()
		// finds request 18 next.
		shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null);
		mosaic(capture);
		type(capture, "D");
		capture.findViewById(R.id.btn_save_create).performClick();
		List<Draft> saved = stored();
		// The first draft keeps the importance and type edited before resume; the second holds
		// answer "D".
		assertEquals(2, saved.size());
		assertEquals(Arrays.asList("重要", "填空题", "D"), Arrays.asList(saved.get(0).importance,
				saved.get(0).topicType, saved.get(1).textAnswer));
	}

	@Test
	public void resumeAndBackKeepTheNewestTopicWhenAnEarlierRowWasEdited() {
		network(null);
		CreateTopicActivity capture = capture("A");
		List<String> captured = new ArrayList<String>(Arrays.asList(capture.currentTopic.topUrlKey));
		// Each round starts one more topic and then edits row 0; after two rounds three topics are
		// captured, the newest not yet stored.
		for (int i = 0; i < 2; i++) {
			// the next topic, then an edit of the first row
			capture.findViewById(R.id.btn_resume_create).performClick();
			shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent,
					Activity.RESULT_OK, null);
			mosaic(capture);
			type(capture, "B");
			captured.add(capture.currentTopic.topUrlKey);
			row(capture, 0).findViewById(R.id.row_importance).performClick();
			pick(capture, 24, "重要");
		}
		// Resume stored only the first two; back must also store the newest even though an earlier
		// row was the last one edited.
		assertEquals(captured.subList(0, 2), keys(stored()));
		capture.findViewById(R.id.btn_back).performClick();
		List<Draft> saved = stored();
		assertEquals(captured, keys(saved));
		// The topics resume stored are saved with isDraft 0, and the one back kept has isDraft 1.
		assertEquals(Arrays.asList(0, 0, 1), Arrays.asList(saved.get(0).isDraft, saved.get(1).isDraft,
				saved.get(2).isDraft));
	}

	private static List<String> keys(List<Draft> drafts) {
		List<String> keys = new ArrayList<String>();
		for (Draft draft : drafts)
			keys.add(draft.topUrlKey);
		return keys;
	}

	@Test
	public void backButtonKeepsADraftThatSavesAsATopicLater() {
		// With wifi on, the draft back keeps is uploaded as well.
		network(ConnectivityManager.TYPE_WIFI);
		CreateTopicActivity capture = capture("A");
		String key = capture.currentTopic.topUrlKey;
		capture.findViewById(R.id.btn_back).performClick();
		assertTrue(capture.isFinishing());
		assertFalse(new File(Constants.TOPIC_TEMP_DIR).exists());
		// uploaded from the saved copy, the temporary file being gone
		StandIn.await(() -> "false".equals(needUpload(key)));
		Draft draft = stored().get(0);
		assertEquals(1, draft.isDraft);
		StandIn.await(() -> server.file(draft.topUrlKey) != null);

		// Reopened from the stored draft with "fromDraft"; the visible question image shows the
		// picture loaded from the saved copy.
		CreateTopicActivity reopened = start(CreateTopicActivity.class, new Intent(context,
				CreateTopicActivity.class).putExtra("topicInfo", draft).putExtra("fromDraft", true));
		assertEquals(View.VISIBLE, row(reopened, 0).findViewById(R.id.topic_question_image).getVisibility());
		reopened.findViewById(R.id.btn_save_create).performClick();
		// Saving the draft changes the server's isDraft to "0" without adding a topic: one local
		// row and a topic count of 0.
		StandIn.await(() -> "0".equals(server.topic(user.account, draft.topUrlKey).get("isDraft")));
		assertEquals(1, stored().size());
		assertEquals(0, stored().get(0).isDraft);
		assertEquals(0, server.topicCount(user.account));
	}

	@Test
	public void backKeyAsksThenDiscards() {
		CreateTopicActivity capture = capture("A");
		// The first back press is answered "取消" and the capture stays open; the second, answered
		// "确定", closes it, deletes the image folder and stores nothing.
		capture.onBackPressed();
		findButton(ShadowDialog.getLatestDialog(), "取消").performClick();
		assertFalse(capture.isFinishing());
		capture.onBackPressed();
		findButton(ShadowDialog.getLatestDialog(), "确定").performClick();
		assertTrue(capture.isFinishing());
		assertFalse(new File(Constants.IMAGE_TEMP_DIR).exists());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void refusedUploadLeavesTheTopicToUpload() {
		// With account "nobody" saved, the upload fails and the topic stays marked "true".
		user.account = "nobody";
		store.saveUserInfo(context, user, false);
		CreateTopicActivity capture = capture("A");
		network(ConnectivityManager.TYPE_WIFI);
		capture.findViewById(R.id.btn_save_create).performClick();
		StandIn.await(() -> "true".equals(needUpload(capture.currentTopic.topUrlKey)));
	}

	@Test
	public void mosaicTakesThePhotoWhenThereIsNone() throws Exception {
		// With no temp.jpg, ProMosaic opens the camera itself. On RESULT_OK a photo is written
		// first and the editor stays open; on RESULT_CANCELED the editor finishes, its result
		// reaches the capture, and the capture closes too.
		FileUtils.deleteDir(Constants.IMAGE_TEMP_DIR);
		for (int result : new int[] { Activity.RESULT_OK, Activity.RESULT_CANCELED }) {
			ActivityController<CreateTopicActivity> controller = Robolectric.buildActivity(
					CreateTopicActivity.class, new Intent(context, CreateTopicActivity.class)).setup();
			CreateTopicActivity capture = controller.get();
			Intent open = started(capture, ProMosaic.class, 18);
			ProMosaic editor = start(ProMosaic.class, open);
			IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			if (result == Activity.RESULT_OK)
				picture("temp.jpg");
			shadowOf(editor).receiveResult(camera.intent, result, null);
			assertEquals(result == Activity.RESULT_CANCELED, editor.isFinishing());
			if (result == Activity.RESULT_CANCELED) {
				// no photo, no topic: the capture closes
				answer(capture, open, editor);
				assertTrue(capture.isFinishing());
				controller.destroy();
			}
			// Emptied again so the second pass also starts without a photo.
			FileUtils.deleteDir(Constants.IMAGE_TEMP_DIR);
		}
	}

	@Test
	public void knowledgeTreeFollowsTheSubjectAndTheSchoolLevel() {
		// The grade is saved before the capture opens, so the tree loaded is the one for that
		// school level.
		user.grade = "高二";
		store.saveUserInfo(context, user, false);
		CreateTopicActivity capture = capture("A");
		StandIn.await(() -> capture.getKnowledgeTree() != null);
		assertEquals(Arrays.asList("函数", "数列"), Arrays.asList(capture.getKnowledgeTree().get(0).getName(),
				capture.getKnowledgeTree().get(1).getName()));
		assertEquals(2, capture.getKnowledgeTree().get(0).getChildren().size());
		// history has no knowledge points: the tree empties
		row(capture, 0).findViewById(R.id.row_subject).performClick();
		// Request code 33 opens the subject picker.
		pick(capture, 33, "历史");
		assertEquals("history", capture.currentTopic.subjectId);
		StandIn.await(() -> capture.getKnowledgeTree().isEmpty());
	}

	@Test
	public void holdingTheVoiceButtonRecordsANote() {
		CreateTopicActivity capture = capture("A");
		View voice = row(capture, 0).findViewById(R.id.topic_voice);
		View popup = capture.findViewById(R.id.rcChat_popup);
		// Down shows the popup and after 300 ms the recording hint. Releasing at 500 ms shows the
		// too-short hint; the popup hides 500 ms later and no file is kept.
		long now = SystemClock.uptimeMillis();
		touch(voice, MotionEvent.ACTION_DOWN, 1, 1, now, now);
		assertEquals(View.VISIBLE, popup.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, capture.findViewById(R.id.voice_rcd_hint_rcding).getVisibility());
		touch(voice, MotionEvent.ACTION_UP, 1, 1, now, now + 500);
		assertEquals(View.VISIBLE, capture.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, popup.getVisibility());
		assertNull(capture.currentTopic.voiceFile);
		// let go away from the button: dropped
		touch(voice, MotionEvent.ACTION_DOWN, 1, 1, now, now);
		// Dragging 200 pixels above the button shows the delete area, and releasing there drops
		// the note; a 1500 ms hold released on the button keeps it.
		touch(voice, MotionEvent.ACTION_MOVE, 1, -200, now, now + 800);
		assertEquals(View.VISIBLE, capture.findViewById(R.id.del_re).getVisibility());
		touch(voice, MotionEvent.ACTION_UP, 1, -200, now, now + 1500);
		assertNull(capture.currentTopic.voiceFile);
		touch(voice, MotionEvent.ACTION_DOWN, 1, 1, now, now);
		touch(voice, MotionEvent.ACTION_UP, 1, 1, now, now + 1500);
		assertNotNull(capture.currentTopic.voiceFile);
		assertEquals(View.GONE, popup.getVisibility());
	}

	@Test
	public void volumeIconsGoTwoLevelsEach() {
		CreateTopicActivity capture = capture("A");
		ImageView volume = (ImageView) capture.findViewById(R.id.volume);
		// Each icon covers two units of level: below 2 amp1, [2, 4) amp2, up to [10, 12) amp6, and
		// 12 or more amp7, e.g. 9.9 gives amp5 and 40 gives amp7.
		double[] levels = { 0, 1.9, 2, 5.5, 7, 9.9, 11, 12, 40 };
		int[] icons = { R.drawable.amp1, R.drawable.amp1, R.drawable.amp2, R.drawable.amp3,
				R.drawable.amp4, R.drawable.amp5, R.drawable.amp6, R.drawable.amp7, R.drawable.amp7 };
		for (int i = 0; i < levels.length; i++) {
			CreateTopicActivity.updateVolume(capture, levels[i]);
			assertEquals(icons[i], shadowOf(volume.getDrawable()).getCreatedFromResId());
		}
	}
}

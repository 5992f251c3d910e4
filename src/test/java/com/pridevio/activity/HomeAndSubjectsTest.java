/*
 * Checks the subject grids and the topic store against the server from StandIn. homeAfterLogin
 * registers and logs in a fresh pupil and builds the home from the intent the login started. cells
 * reads a grid's adapter as subject ids, tap clicks a cell, and assertOpened checks the started
 * intent and its subject extra. DataManager's subject list is shared, so setUp clears it and the
 * grid tests wait until the expected number of cells has loaded. loaded turns the store's callback
 * queries into a returned list for the store test.
 */
package com.pridevio.activity;

import static com.pridevio.activity.AccountEntryTest.nextStarted;
import static com.pridevio.activity.AccountEntryTest.type;
import static com.pridevio.activity.AccountEntryTest.uniqueName;
import static com.pridevio.activity.AccountEntryTest.uniquePhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pridevio.StandIn;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MyTopicFragment;
import com.pridevio.model.DataListener;
import com.pridevio.model.DataManager;
import com.pridevio.model.Draft;
import com.pridevio.model.Subject;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.RegisterRequest;
import com.pridevio.net.request.SmsCodeRequest;
import com.pridevio.service.AppService;
import com.pridevio.view.BookLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import server.StandInServer;

/**
 * The home and its subjects: the home's grid for a user and a guest, the topics of a subject in
 * its book and its tab, the subject-grid screens, the subject and type picker, the topic store.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSubjectsTest {
	/**
	 * The nine subject ids in the order a logged-in home lists them, then "+" for the add cell;
	 * position 1 is math and position 9 is the add cell.
	 */
	private static final List<String> ALL = Arrays.asList("chinese", "math", "english", "physics",
			"chemistry", "biology", "history", "politics", "geography", "+");
	private StandInServer server;
	private Context context;
	private AppService store;

	@Before
	public void setUp() {
		server = StandIn.server();
		context = RuntimeEnvironment.getApplication();
		store = ClientApplication.getInstance().getAppService();
		// Clears the shared subject list so that a list loaded by an earlier test cannot fill the
		// grids; screens then start from the default subjects until the user's subjects arrive.
		DataManager.getInstance().setSubjects(null);
	}

	/** Makes an account on the stand-in and logs it in; returns the home the login opens. */
	private MainActivity homeAfterLogin() {
		String name = uniqueName("kid"), phone = uniquePhone();
		// Requests an SMS code first so that server.smsCode has one to return for this phone and
		// the "register" purpose.
		new SmsCodeRequest(phone).execute();
		UserInfo info = new UserInfo();
		info.pupilUserName = name;
		info.pupilPhoneNumber = phone;
		info.pupilPassword = "secret12";
		RegisterRequest register = new RegisterRequest(context, info, 1, 100000);
		register.setVerificationCode(server.smsCode(phone, "register"));
		// The register request must return 103 before the login is tried.
		assertEquals(103, register.execute());
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.user_name, name);
		type(login, R.id.password, "secret12");
		login.findViewById(R.id.login).performClick();
		StandIn.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The home is built from the intent the login started, so it receives whatever extras the
		// login put there.
		return Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
	}

	/** The grid's cells: subject ids, "+" for the "add" cell. */
	static List<String> cells(GridView grid) {
		// Returns an empty list while the grid has no adapter; a null item stands for the add cell
		// and becomes "+".
		List<String> cells = new ArrayList<String>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			Subject subject = (Subject) grid.getAdapter().getItem(i);
			cells.add(subject == null ? "+" : subject.id);
		}
		return cells;
	}

	static void tap(GridView grid, int position) {
		// A fresh cell view is made for the position and passed with the position as its id, as a
		// click on that cell would pass them.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static void assertOpened(Activity from, Class<?> screen, String subjectId) {
		Intent next = nextStarted(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The subject travels as the Serializable extra "subjectInfo"; only its id is compared.
		assertEquals(subjectId, ((Subject) next.getSerializableExtra("subjectInfo")).id);
	}

	/** The subject dialog the "add" cell opens: the nine subjects; choosing one closes it. */
	private static void assertSubjectDialogWorks() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog must list nine subjects, and clicking one must close it.
		assertEquals(9, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(1);
		assertFalse(dialog.isShowing());
	}

	private static Draft topic(String key, String subjectId, long createTime, int userId, String remark) {
		// Builds an unsaved draft with only the fields the tests vary; callers store it
		// themselves.
		Draft draft = new Draft();
		draft.topUrlKey = key;
		draft.subjectId = subjectId;
		draft.createTime = createTime;
		draft.userId = userId;
		draft.remark = remark;
		return draft;
	}

	static List<Draft> loaded(Consumer<DataListener> query) {
		// answers::add serves as the DataListener, so every answer the query gives is collected;
		// the method waits for the first answer and returns it, and later answers are ignored.
		List<List<Draft>> answers = new ArrayList<List<Draft>>();
		query.accept(answers::add);
		StandIn.await(() -> !answers.isEmpty());
		return answers.get(0);
	}

	private static List<String> keys(List<Draft> drafts) {
		List<String> keys = new ArrayList<String>();
		for (Draft draft : drafts)
			keys.add(draft.topUrlKey);
		return keys;
	}

	@Test
	public void homeShowsTheUsersSubjectsAfterLoginAndOpensThem() {
		MainActivity home = homeAfterLogin();
		GridView grid = (GridView) home.findViewById(R.id.home_gridview);
		// The user's subjects come after the login, so the grid is read only once all ten cells
		// have loaded.
		StandIn.await(() -> cells(grid).size() == 10);
		assertEquals(ALL, cells(grid));
		tap(grid, 1);
		assertOpened(home, TopicListActivity.class, "math");
		tap(grid, 9);
		assertSubjectDialogWorks();
	}

	@Test
	public void guestSeesTheDefaultSubjects() {
		MainActivity home = Robolectric.setupActivity(MainActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.home_gridview);
		assertEquals(Arrays.asList("chinese", "math", "english", "+"), cells(grid));
		// a recycled cell of the other kind is not reused
		View subjectCell = grid.getAdapter().getView(0, null, grid);
		assertNotSame(subjectCell, grid.getAdapter().getView(3, subjectCell, grid));
		View addCell = grid.getAdapter().getView(3, null, grid);
		assertNotSame(addCell, grid.getAdapter().getView(0, addCell, grid));
	}

	@Test
	public void storedTopicsShowInTheirSubjectsBookAndTabOnly() {
		MainActivity home = homeAfterLogin();
		// Three topics of user 1 with creation times 1 to 3: math gets m1 and m2, and chinese gets
		// c1.
		store.insertTopic(context, topic("m1", "math", 1, 1, "math one"), false);
		store.insertTopic(context, topic("c1", "chinese", 2, 1, "chinese one"), false);
		store.insertTopic(context, topic("m2", "math", 3, 1, "math two"), false);

		Intent open = new Intent(context, TopicListActivity.class).putExtra("subjectInfo",
				new Subject("math", "数学"));
		TopicListActivity book = Robolectric.buildActivity(TopicListActivity.class, open).setup().get();
		assertEquals("数学", book.getTitle());
		BookLayout pages = (BookLayout) book.findViewById(R.id.book_layout);
		// The book holds one page at a time, and its first page is math one, the earlier math
		// topic.
		StandIn.await(() -> pages.getChildCount() == 1);
		TextView page = (TextView) pages.findViewById(R.id.topic_page_text);
		assertEquals("math one", page.getText().toString());
		long now = SystemClock.uptimeMillis();
		// A tap at the right edge, one pixel in, turns the book to its next page, here the later
		// math topic.
		float right = pages.getWidth() - 1;
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, 1, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, right, 1, 0));
		assertEquals("math two",
				((TextView) pages.findViewById(R.id.topic_page_text)).getText().toString());

		// the topics tab: one radio tab per subject, TOEFL none; math's tab lists math's topics
		StandIn.await(() -> cells((GridView) home.findViewById(R.id.home_gridview)).size() == 10);
		DataManager.getInstance().getSubjects().add(new Subject("toefl", "托福"));
		home.findViewById(R.id.main_tab_topics).performClick();
		// The topics fragment is the second fragment the home's fragment manager holds.
		MyTopicFragment topics = (MyTopicFragment) home.getSupportFragmentManager().getFragments().get(1);
		RadioGroup tabs = (RadioGroup) topics.getView().findViewById(R.id.my_topic_frg_rg);
		assertEquals(9, tabs.getChildCount());
		// The radio tabs use their index as id: 1 is math and 0 is chinese.
		tabs.findViewById(1).performClick();
		StandIn.await(() -> topics.mathFragment != null && topics.mathFragment.isReady());
		// Math's list shows its two topics and chinese's list only c1, so each tab filters by its
		// subject.
		assertEquals(2, ((ListView) topics.mathFragment.operationView).getCount());
		tabs.findViewById(0).performClick();
		StandIn.await(() -> topics.chineseFragment.isReady() && !topics.mathFragment.isVisible());
		ListView chinese = (ListView) topics.chineseFragment.operationView;
		assertEquals(1, chinese.getCount());
		assertEquals("c1", ((Draft) chinese.getAdapter().getItem(0)).topUrlKey);
		// a subject of the topics tab's grid opens its book
		tap((GridView) topics.getView().findViewById(R.id.home_gridview), 1);
		assertOpened(home, TopicListActivity.class, "math");
	}

	@Test
	public void subjectGridScreensFillOnceTheSubjectsLoad() {
		List<Activity> screens = new ArrayList<Activity>();
		for (Class<? extends Activity> screen : Arrays.asList(MyTopicActivity.class,
				CreateTopicTabActivity.class, ExamTabActivity.class)) {
			// Cleared before each screen so that every screen loads the default subjects itself
			// instead of reusing the previous screen's list.
			DataManager.getInstance().setSubjects(null);
			Activity activity = Robolectric.setupActivity(screen);
			GridView grid = (GridView) activity.findViewById(R.id.home_gridview);
			StandIn.await(() -> cells(grid).size() == 4);
			assertEquals(Arrays.asList("chinese", "math", "english", "+"), cells(grid));
			screens.add(activity);
		}
		GridView myTopics = (GridView) screens.get(0).findViewById(R.id.home_gridview);
		// Position 2 of the default grid is english and position 3 is the add cell.
		tap(myTopics, 2);
		assertOpened(screens.get(0), TopicListActivity.class, "english");
		tap(myTopics, 3);
		assertSubjectDialogWorks();
	}

	@Test
	public void subjectPickerTakesOneSubjectAndRefusesNone() {
		// opened cold as a guest: the default subjects
		SelectSubjectAndQuestionTypeActivity picker = Robolectric
				.setupActivity(SelectSubjectAndQuestionTypeActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.gv_create_topic);
		assertEquals(3, grid.getCount());
		// The picker's grid holds subject display names, not Subject objects, and a guest gets
		// three of them.
		assertEquals("英语", grid.getItemAtPosition(2));
		picker.findViewById(R.id.tv_select_single_option).performClick();
		assertEquals("请选择学科", ShadowToast.getTextOfLatestToast());
		// Without a subject, the screen only shows a toast and starts nothing.
		assertNull(nextStarted(picker));
		// a second subject replaces the first
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// With math chosen, the other-option button starts CreateTopicActivity carrying the
		// subject as "key_subject_info" and the type "otherOption".
		picker.findViewById(R.id.tv_select_other_option).performClick();
		Intent next = nextStarted(picker);
		assertEquals(CreateTopicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("math", ((Subject) next.getSerializableExtra("key_subject_info")).id);
		assertEquals("otherOption", next.getStringExtra("topicType"));
		// a tap on the chosen subject leaves none
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// Cleared so that the toast checked next is the one this tap raises, not the earlier toast
		// with the same text.
		ShadowToast.reset();
		picker.findViewById(R.id.tv_select_single_option).performClick();
		assertEquals("请选择学科", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(picker));
		picker.findViewById(R.id.tv_select_back).performClick();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void topicStoreQueries() throws Exception {
		Draft full = topic("a", "math", 900, 7, "remark");
		int n = 1;
		// Fills every public field of full with a distinct value: String fields that are still
		// null take their own name, and numeric fields that are still 0, apart from isDraft, take
		// 1, 2, 3 and so on, as an int or a long by the field's type. Every non-String field must
		// be a number for the cast to work.
		for (Field field : Draft.class.getFields()) {
			if (field.getType() == String.class && field.get(full) == null)
				field.set(full, field.getName());
			else if (field.getType() != String.class && ((Number) field.get(full)).intValue() == 0
					&& !field.getName().equals("isDraft"))
				field.set(full, field.getType() == int.class ? (Object) n++ : (Object) (long) n++);
		}
		// Three records: a (math, user 7, time 900), b (math draft, user 7, time 10000) and c
		// (chinese draft, user 8, time 10000), the last stored through saveDraft.
		store.insertTopic(context, full, false);
		Draft draft = topic("b", "math", 10000, 7, "b");
		draft.isDraft = 1;
		store.insertTopic(context, draft, false);
		draft = topic("c", "chinese", 10000, 8, "c");
		draft.isDraft = 1;
		store.saveDraft(context, draft, false);

		// The first math topic read back must equal full in every public field, so every field
		// survives the store and the read.
		Draft read = loaded(l -> store.loadTopics(context, "math", l)).get(0);
		for (Field field : Draft.class.getFields())
			assertEquals(field.getName(), field.get(full), field.get(read));
		assertTrue(store.isTopicSaved(context, "c"));
		assertFalse(store.isTopicSaved(context, "z"));

		HashMap<String, String> drafts = new HashMap<String, String>();
		drafts.put("isDraft", "1");
		// The same filter map is reused, so the second query asks for drafts that are also
		// chinese, which leaves only c.
		assertEquals(Arrays.asList("b", "c"), keys(loaded(l -> store.loadDrafts(context, drafts, l))));
		drafts.put("subjectType", "chinese");
		assertEquals(Arrays.asList("c"), keys(loaded(l -> store.loadDrafts(context, drafts, l))));
		// times compare as numbers, both ends included, for the one user
		assertEquals(Arrays.asList("a"),
				keys(loaded(l -> store.queryDraftsByTime(context, "800", "5000", "7", l))));
		assertEquals(Arrays.asList("a", "b"),
				keys(loaded(l -> store.queryDraftsByTime(context, "900", "10000", "7", l))));

		draft.remark = "changed";
		// Saving c again under the same key replaces it: chinese still has one topic, now with the
		// changed remark, and deleting that topic leaves none.
		store.saveDraft(context, draft, false);
		List<Draft> chinese = loaded(l -> store.loadTopics(context, "chinese", l));
		assertEquals(1, chinese.size());
		assertEquals("changed", chinese.get(0).remark);
		store.deleteTopic(context, draft, false);
		assertTrue(loaded(l -> store.loadTopics(context, "chinese", l)).isEmpty());
	}
}

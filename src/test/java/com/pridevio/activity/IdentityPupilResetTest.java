/*
 * Drives the identity picker, the pupil register screen and the three-step password reset against
 * the server from StandIn, with the stored identity cleared before each test. pick opens the
 * picker with a next action and an experience flag, then chooses an identity and a grade.
 * registerPupil makes the account that the reset tests then use. stepOne, stepTwo and stepThree
 * walk one reset screen through its steps and must be called in that order; each of the first two
 * waits until the next step shows, while the callers of stepThree await its toast.
 */
package com.pridevio.activity;

import static com.pridevio.activity.AccountEntryTest.awaitCurrentUser;
import static com.pridevio.activity.AccountEntryTest.currentUser;
import static com.pridevio.activity.AccountEntryTest.nextStarted;
import static com.pridevio.activity.AccountEntryTest.submit;
import static com.pridevio.activity.AccountEntryTest.type;
import static com.pridevio.activity.AccountEntryTest.uniqueName;
import static com.pridevio.activity.AccountEntryTest.uniquePhone;
import static com.pridevio.activity.AccountEntryTest.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.StandIn;
import com.pridevio.cuotiben.R;
import com.pridevio.model.DataManager;
import com.pridevio.view.ComboBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The rest of the accounts against the stand-in: the identity pick, the pupil register and the
 * password reset, and their rules.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityPupilResetTest {
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandIn.server();
		// Clears the identity left by an earlier pick, so the experience-mode check reads only
		// this test's choice.
		DataManager.getInstance().setIdentity(null);
	}

	/**
	 * Opens the identity screen and taps an identity, then (grade >= 0) scrolls to a grade, taps it,
	 * scrolls it away and confirms.
	 */
	private static IdentityPickActivity pick(String nextAction, boolean experience, int identity, int grade) {
		// next_action chooses where the confirm leads and is_experience decides whether the grade
		// step is used, as identityRouting shows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentityPickActivity.class)
				.putExtra("next_action", nextAction).putExtra("is_experience", experience);
		IdentityPickActivity activity = Robolectric.buildActivity(IdentityPickActivity.class, intent).setup().get();
		activity.findViewById(identity).performClick();
		// A negative grade skips the grade list and leaves the confirm to the caller.
		if (grade >= 0) {
			ListView grades = (ListView) activity.findViewById(R.id.grade_items);
			// Scrolls the list so the grade's row exists, then idles the looper to lay it out, and
			// clicks the row found at grade minus the first visible position.
			grades.setSelection(grade);
			shadowOf(Looper.getMainLooper()).idle();
			grades.performItemClick(grades.getChildAt(grade - grades.getFirstVisiblePosition()), grade, grade);
			// the chosen row scrolled out of sight, its view showing another grade
			grades.setSelection(grade < 6 ? grades.getCount() - 1 : 0);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(grade < grades.getFirstVisiblePosition() || grade > grades.getLastVisiblePosition());
			activity.findViewById(R.id.btn_common).performClick();
		}
		return activity;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails unless the intent targets the expected activity, then builds and starts that
		// activity with the intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent awaitStarted(Activity activity) {
		StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return nextStarted(activity);
	}

	/** Waits for a toast; the code request's own toast may come before or after it. */
	private static void awaitToast(String text) {
		StandIn.await(() -> ShadowToast.showedToast(text));
	}

	/** Registers a pupil on the pupil screen and waits for the home screen. */
	private static void registerPupil(String name, String phone) {
		PupilRegisterActivity screen = Robolectric.setupActivity(PupilRegisterActivity.class);
		// oldpass1 is the password the reset test later expects to be refused.
		submit(screen, name, phone, "oldpass1", true);
		assertEquals(MainActivity.class.getName(), awaitStarted(screen).getComponent().getClassName());
	}

	/** Step 1 of a reset: the user name, until the phone-and-code step shows. */
	private static void stepOne(RetrievePasswordActivity reset, String name) {
		type(reset, R.id.user_name, name);
		reset.findViewById(R.id.retrieve_next).performClick();
		StandIn.await(() -> reset.findViewById(R.id.retrieve_next_container).isShown());
	}

	/** Step 2: the phone and the code sent to it (a wrong one first if asked), until step 3 shows. */
	private void stepTwo(RetrievePasswordActivity reset, String phone, boolean wrongFirst) {
		// The code held before the request is noted so that the wait below takes only a newly sent
		// code, not one left from an earlier request for the same phone.
		String before = server.smsCode(phone, "retrievePassword");
		type(reset, R.id.phone_number, phone);
		reset.findViewById(R.id.get_verification_code).performClick();
		StandIn.await(() -> server.smsCode(phone, "retrievePassword") != null
				&& !server.smsCode(phone, "retrievePassword").equals(before));
		String code = server.smsCode(phone, "retrievePassword");
		if (wrongFirst) {
			// A code altered by AccountEntryTest.wrong must be refused with the wrong-code toast
			// before the real code is typed.
			type(reset, R.id.verification_code, wrong(code));
			reset.findViewById(R.id.retrieve_next).performClick();
			awaitToast("验证码错误");
		}
		type(reset, R.id.verification_code, code);
		reset.findViewById(R.id.retrieve_next).performClick();
		StandIn.await(() -> reset.findViewById(R.id.retrieve_complete_container).isShown());
	}

	private static void stepThree(RetrievePasswordActivity reset, String password) {
		// Types the same new password twice and submits without waiting, so callers await the
		// result toast.
		type(reset, R.id.new_password, password);
		type(reset, R.id.confirm_password, password);
		reset.findViewById(R.id.retrieve_next).performClick();
	}

	@Test
	public void motherPicksGradeRegistersAsParentAndBindsPupil() {
		// Mother with grade 7 leads to the parent register screen; the account is then stored with
		// userType 2 and the grade text of that row.
		IdentityPickActivity picker = pick("goto_register", false, R.id.mother, 7);
		assertTrue(picker.isFinishing());
		RegisterActivity register = open(RegisterActivity.class, nextStarted(picker));
		String name = uniqueName("mum");
		submit(register, name, uniquePhone(), "secret12", true);
		BindChildActivity bind = open(BindChildActivity.class, awaitStarted(register));
		assertEquals(2, awaitCurrentUser(name).userType);
		assertEquals("初二", currentUser().grade);
		// After not_exist, a new pupil's name and password are entered and bound, and the success
		// toast is awaited.
		bind.findViewById(R.id.not_exist).performClick();
		type(bind, R.id.pupil_username, uniqueName("kid"));
		type(bind, R.id.pupil_password, "kidpass1");
		bind.findViewById(R.id.confirm_bind).performClick();
		awaitToast("用户添加并绑定成功！");
	}

	@Test
	public void toeflPupilRegistersAndOpensHomeOrUsesTheAppFree() {
		PupilRegisterActivity pupil = open(PupilRegisterActivity.class,
				nextStarted(pick("goto_register", false, R.id.toefl, 10)));
		// The agreement link opens the law screen, which shows the register_law_text string.
		pupil.findViewById(R.id.register_law_view).performClick();
		RegisterLawEventActivity law = open(RegisterLawEventActivity.class, nextStarted(pupil));
		assertEquals(law.getString(R.string.register_law_text),
				((TextView) law.findViewById(R.id.register_law_text)).getText().toString());
		String name = uniqueName("kid");
		submit(pupil, name, uniquePhone(), "kidpass1", true);
		assertEquals(MainActivity.class.getName(), awaitStarted(pupil).getComponent().getClassName());
		// A pupil account is stored with userType 1.
		assertEquals(1, awaitCurrentUser(name).userType);
		assertEquals("高二", currentUser().grade);

		PupilRegisterActivity free = Robolectric.setupActivity(PupilRegisterActivity.class);
		// free_use skips registering: it opens the home and finishes the register screen.
		free.findViewById(R.id.free_use).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(free).getComponent().getClassName());
		assertTrue(free.isFinishing());
	}

	@Test
	public void pupilRegisterRefusals() {
		String name = uniqueName("kid"), phone = uniquePhone();
		registerPupil(name, phone);
		// Each case is name, phone, agreement ticked and expected toast: a taken name, a taken
		// phone, the agreement left unticked, and a phone number used as the name.
		String[][] cases = { { name, uniquePhone(), "true", "该用户名已被占用，请尝试其它用户名！" },
				{ uniqueName("kid"), phone, "true", "该手机号已被注册" },
				{ uniqueName("kid"), uniquePhone(), "false", "注册失败" },
				{ uniquePhone(), uniquePhone(), "true", "手机号码不能用做登录名！" } };
		for (String[] c : cases) {
			PupilRegisterActivity screen = Robolectric.setupActivity(PupilRegisterActivity.class);
			// Cleared for each case so that the awaited toast belongs to that case.
			ShadowToast.reset();
			submit(screen, c[0], c[1], "kidpass1", Boolean.parseBoolean(c[2]));
			awaitToast(c[3]);
			// After a refusal the progress dialog is closed and no screen is started.
			assertFalse(screen.progressDialog.isShowing());
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void identityRouting() {
		// The expected screen for each next action and identity, each picked with grade 0; a null
		// next action also leads to the home.
		Object[][] cases = { { "goto_register", R.id.child, PupilRegisterActivity.class },
				{ "goto_register", R.id.ielts, PupilRegisterActivity.class },
				{ "goto_register", R.id.father, RegisterActivity.class },
				{ "goto_home", R.id.toefl, MainActivity.class },
				{ "goto_home", R.id.mother, LoginActivity.class },
				{ null, R.id.father, MainActivity.class } };
		for (Object[] c : cases) {
			Intent next = nextStarted(pick((String) c[0], false, (Integer) c[1], 0));
			assertEquals(((Class<?>) c[2]).getName(), next.getComponent().getClassName());
		}
		// experience mode skips the grade step
		IdentityPickActivity quick = pick("goto_register", true, R.id.mother, -1);
		assertEquals(RegisterActivity.class.getName(), nextStarted(quick).getComponent().getClassName());
		assertEquals("mother", DataManager.getInstance().getIdentity());
		// no grade selected: the screen stays
		IdentityPickActivity none = pick("goto_register", false, R.id.father, -1);
		// Without experience mode and with no grade chosen, the confirm only raises the
		// pick-a-grade toast.
		none.findViewById(R.id.btn_common).performClick();
		assertEquals("请选择年级!", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(none));
	}

	@Test
	public void pupilResetsPasswordInThreeStepsAndLogsInWithTheNewOne() {
		String name = uniqueName("kid"), phone = uniquePhone();
		registerPupil(name, phone);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.forgot_password).performClick();
		RetrievePasswordActivity reset = open(RetrievePasswordActivity.class, nextStarted(login));
		stepOne(reset, name);
		// The reset mode box starts on the phone option and offers two options; choosing the
		// second changes its text, yet the steps below still go through the phone.
		ComboBox mode = (ComboBox) reset.findViewById(R.id.retrieve_mode);
		assertEquals("已验证的手机", mode.getTextView().getText().toString());
		mode.performClick();
		ListPopupWindow dropDown = ShadowListPopupWindow.getLatestListPopupWindow();
		assertEquals(2, dropDown.getListView().getCount());
		dropDown.performItemClick(1);
		assertEquals("已激活的邮箱", mode.getTextView().getText().toString());
		stepTwo(reset, phone, true);
		stepThree(reset, "newpass1");
		awaitToast("修改成功！");
		assertEquals(MainActivity.class.getName(), nextStarted(reset).getComponent().getClassName());

		// Afterwards the old password is refused with the wrong-credentials toast, and the new one
		// reaches the home.
		for (String[] attempt : new String[][] { { "oldpass1", "用户名或密码错误" }, { "newpass1", null } }) {
			LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
			type(again, R.id.user_name, name);
			type(again, R.id.password, attempt[0]);
			// Cleared before each tap so that the awaited toast belongs to this attempt.
			ShadowToast.reset();
			again.findViewById(R.id.login).performClick();
			if (attempt[1] != null)
				awaitToast(attempt[1]);
			else
				assertEquals(MainActivity.class.getName(), awaitStarted(again).getComponent().getClassName());
		}
	}

	@Test
	public void resetStepErrors() {
		String name = uniqueName("kid"), phone = uniquePhone();
		registerPupil(name, phone);
		RetrievePasswordActivity unknown = Robolectric.setupActivity(RetrievePasswordActivity.class);
		type(unknown, R.id.user_name, uniqueName("nobody"));
		unknown.findViewById(R.id.retrieve_next).performClick();
		awaitToast("该用户名不存在");
		// An unknown name keeps the first step showing.
		assertTrue(unknown.findViewById(R.id.retrieve_container).isShown());

		RetrievePasswordActivity mismatch = Robolectric.setupActivity(RetrievePasswordActivity.class);
		stepOne(mismatch, name);
		type(mismatch, R.id.phone_number, uniquePhone());
		// A phone that is not the account's is refused even with a code typed in.
		type(mismatch, R.id.verification_code, "123456");
		mismatch.findViewById(R.id.retrieve_next).performClick();
		awaitToast("该手机号不匹配");

		// two screens pass step 2; the first reset spends the check, so the second one fails
		RetrievePasswordActivity first = Robolectric.setupActivity(RetrievePasswordActivity.class);
		RetrievePasswordActivity second = Robolectric.setupActivity(RetrievePasswordActivity.class);
		stepOne(first, name);
		stepTwo(first, phone, false);
		stepOne(second, name);
		stepTwo(second, phone, false);
		stepThree(first, "newpass1");
		awaitToast("修改成功！");
		stepThree(second, "newpass2");
		awaitToast("请求失败");
		// The refused screen stays open.
		assertFalse(second.isFinishing());
	}
}

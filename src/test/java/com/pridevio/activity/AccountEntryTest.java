/*
 * Drives RegisterActivity, LoginActivity and BindChildActivity under Robolectric against the
 * shared server, and checks the toasts and started activities each outcome gives. The static
 * helpers make unique names and phone numbers, fill forms and wait on the main looper for the
 * server's answers; CreateSecretActivityTest reuses them. Server state lasts the whole run, so
 * every test registers fresh accounts instead of cleaning up.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pridevio.StandIn;
import com.pridevio.cuotiben.R;
import com.pridevio.model.DataManager;
import com.pridevio.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The account entry against the stand-in: register, log in, bind a pupil, and their rules.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountEntryTest {
	/**
	 * Shared by all tests and helpers, so two values made in the same nanosecond still differ.
	 */
	private static int counter;
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandIn.server();
		// Clears any identity a previous test set, since DataManager is one instance for the whole
		// run.
		DataManager.getInstance().setIdentity(null);
	}

	static String uniqueName(String prefix) {
		// With prefix "kid", nanoTime ending 123456789 and counter 4, this gives "kid234567894".
		return prefix + System.nanoTime() % 100000000 + counter++;
	}

	static String uniquePhone() {
		// Microseconds plus the counter, kept to nine digits and zero-padded after "13", give 11
		// digits; 42 gives "13000000042".
		return "13" + String.format("%09d", (System.nanoTime() / 1000 + counter++) % 1000000000L);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static Intent nextStarted(Activity activity) {
		// Takes the intent off the shadow's queue, so a second call sees the next intent or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	static UserInfo currentUser() {
		return ClientApplication.getInstance().getAppService()
				.getUserInfo(RuntimeEnvironment.getApplication());
	}

	/** Waits until the stand-in's answer has made that user the current one. */
	static UserInfo awaitCurrentUser(String name) {
		// Waits for this name, not just any user, so an account left current by an earlier test
		// does not satisfy it.
		StandIn.await(() -> {
			UserInfo user = currentUser();
			return user != null && name.equals(user.userName);
		});
		return currentUser();
	}

	/** Fills a register form, asks for a code, types the code the stand-in logged and registers. */
	static void submit(Activity activity, String name, String phone, String password, boolean rightCode) {
		StandInServer server = StandIn.server();
		type(activity, R.id.user_name, name);
		type(activity, R.id.phone_number, phone);
		type(activity, R.id.password, password);
		activity.findViewById(R.id.get_verification_code).performClick();
		// Waits until the server has logged a code for this phone with the purpose "register".
		StandIn.await(() -> server.smsCode(phone, "register") != null);
		String code = server.smsCode(phone, "register");
		// A wrong code is typed only when the case tests a refusal.
		type(activity, R.id.verification_code, rightCode ? code : wrong(code));
		activity.findViewById(R.id.register).performClick();
	}

	/** A code that is not the given one. */
	static String wrong(String code) {
		// Two fixed codes, so the result never equals the given one.
		return code.equals("000000") ? "111111" : "000000";
	}

	private RegisterActivity register(String name, String phone, String password, boolean rightCode) {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		submit(activity, name, phone, password, rightCode);
		return activity;
	}

	private String registered(String name) {
		register(name, uniquePhone(), "secret12", true);
		return name;
	}

	@Test
	public void parentRegistersLandsOnBindChildAndBindsNewPupil() {
		// The identity chosen before registering decides where registration leads and the user
		// type; here it must be BindChildActivity and type 2.
		DataManager.getInstance().setIdentity("mother");
		String name = uniqueName("mum");
		RegisterActivity activity = register(name, uniquePhone(), "secret12", true);
		// peek leaves the intent in place for nextStarted to read.
		StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(BindChildActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals(2, awaitCurrentUser(name).userType);

		BindChildActivity bind = Robolectric.setupActivity(BindChildActivity.class);
		// not_exist chooses to create a new pupil account under the typed name.
		bind.findViewById(R.id.not_exist).performClick();
		type(bind, R.id.pupil_username, uniqueName("kid"));
		type(bind, R.id.pupil_password, "kidpass1");
		bind.findViewById(R.id.confirm_bind).performClick();
		StandIn.await(() -> ShadowToast.showedToast("用户添加并绑定成功！"));
	}

	@Test
	public void registrationRefusals() {
		String phone = uniquePhone();
		String name = uniqueName("kid");
		RegisterActivity first = register(name, phone, "secret12", true);
		StandIn.await(() -> shadowOf(first).peekNextStartedActivity() != null);
		nextStarted(first);
		// the same phone again, a wrong code, a name that is taken, a phone number as the name:
		// each refusal closes the loading dialog
		String[][] cases = { { uniqueName("kid"), phone, "true", "该手机号已被注册" },
				{ uniqueName("kid"), uniquePhone(), "false", "注册失败" },
				{ name, uniquePhone(), "true", "该用户名已被占用，请尝试其它用户名！" },
				{ uniquePhone(), uniquePhone(), "true", "手机号码不能用做登录名！" } };
		for (String[] c : cases) {
			// c[2] is the rightCode flag as text; only the second case types a wrong code.
			RegisterActivity refused = register(c[0], c[1], "secret12", Boolean.parseBoolean(c[2]));
			StandIn.await(() -> ShadowToast.showedToast(c[3]));
			// Each refusal must have closed the loading dialog and started nothing.
			assertFalse(refused.progressDialog.isShowing());
			assertNull(shadowOf(refused).getNextStartedActivity());
		}
	}

	@Test
	public void formRulesStopBeforeAnyRequest() {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		// In turn: a name with '!', a two-letter name, a seven-digit phone, a five-character
		// password, a 26-character password and a password with a non-ASCII letter.
		String[][] cases = { { "a!", "13800000000", "secret12", "不规则的用户名！" },
				{ "ab", "13800000000", "secret12", "用户名不能少于3位！" },
				{ "abc", "1380000", "secret12", "手机号码格式不正确" },
				{ "abc", "13800000000", "12345", "密码太简单！" },
				{ "abc", "13800000000", "12345678901234567890123456", "密码太长！" },
				{ "abc", "13800000000", "abc\u00e9defg", "密码包含非法字符！" } };
		// Nothing here waits, so each toast must come from the form's own checks before any
		// request. A fixed code is typed because none is fetched.
		for (String[] c : cases) {
			type(activity, R.id.user_name, c[0]);
			type(activity, R.id.phone_number, c[1]);
			type(activity, R.id.verification_code, "123456");
			type(activity, R.id.password, c[2]);
			activity.findViewById(R.id.register).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void loginRefusesWrongPasswordThenOpensHomeAndLocksAfterFiveFailures() {
		String name = uniqueName("kid");
		register(name, uniquePhone(), "secret12", true);
		awaitCurrentUser(name);

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.user_name, name);
		type(login, R.id.password, "wrong123");
		login.findViewById(R.id.login).performClick();
		// A wrong password is refused first, then the right one opens MainActivity.
		StandIn.await(() -> ShadowToast.showedToast("用户名或密码错误"));
		type(login, R.id.password, "secret12");
		login.findViewById(R.id.login).performClick();
		StandIn.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());

		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		type(again, R.id.user_name, name);
		type(again, R.id.password, "wrong123");
		// Five refused attempts. The toast reset and the wait for any new toast make each attempt
		// finish before the next starts.
		for (int i = 0; i < 5; i++) {
			ShadowToast.reset();
			again.findViewById(R.id.login).performClick();
			StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
		}
		type(again, R.id.password, "secret12");
		ShadowToast.reset();
		// After five failures even the right password gets the lock toast.
		again.findViewById(R.id.login).performClick();
		StandIn.await(() -> ShadowToast.showedToast("已达最大尝试次数"));
	}

	@Test
	public void bindErrors() {
		DataManager.getInstance().setIdentity("father");
		String pupil = uniqueName("kid");
		// registered returns the name, so the wait holds until this father is the current user
		// before binding.
		awaitCurrentUser(registered(uniqueName("dad")));
		BindChildActivity bind = Robolectric.setupActivity(BindChildActivity.class);
		// With neither exist nor not_exist chosen the form refuses at once, so the toast is read
		// without waiting.
		bind.findViewById(R.id.confirm_bind).performClick();
		assertEquals("请选择学生用户是否存在!", ShadowToast.getTextOfLatestToast());
		// Creating the pupil succeeds once, creating the same name again fails, and binding it as
		// existing reports it already bound.
		String[][] steps = { { "not_exist", pupil, "用户添加并绑定成功！" },
				{ "not_exist", pupil, "用户不可用或被占用，添加不成功！" },
				{ "exist", pupil, "此用户已经被绑定！" } };
		for (String[] step : steps) {
			// A fresh screen for each step, so no choice or text carries over.
			BindChildActivity screen = Robolectric.setupActivity(BindChildActivity.class);
			screen.findViewById("exist".equals(step[0]) ? R.id.exist : R.id.not_exist).performClick();
			type(screen, R.id.pupil_username, step[1]);
			type(screen, R.id.pupil_password, "kidpass1");
			ShadowToast.reset();
			screen.findViewById(R.id.confirm_bind).performClick();
			StandIn.await(() -> ShadowToast.showedToast(step[2]));
		}
		// a pupil of its own, bound by another parent with the wrong and then the right password
		String own = uniqueName("kid");
		// Registered under the child identity with the password kidpass1, which the bind attempts
		// below test against.
		DataManager.getInstance().setIdentity("child");
		register(own, uniquePhone(), "kidpass1", true);
		awaitCurrentUser(own);
		DataManager.getInstance().setIdentity("father");
		// A new father becomes current, then binds own first with a wrong and then with the right
		// password.
		awaitCurrentUser(registered(uniqueName("dad")));
		for (String[] attempt : new String[][] { { "kidpass9", "绑定失败！" }, { "kidpass1", "绑定成功！" } }) {
			BindChildActivity screen = Robolectric.setupActivity(BindChildActivity.class);
			screen.findViewById(R.id.exist).performClick();
			type(screen, R.id.pupil_username, own);
			type(screen, R.id.pupil_password, attempt[0]);
			ShadowToast.reset();
			screen.findViewById(R.id.confirm_bind).performClick();
			StandIn.await(() -> ShadowToast.showedToast(attempt[1]));
		}
	}
}

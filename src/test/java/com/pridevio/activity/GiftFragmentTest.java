/*
 * Exercises the home's gift tab against the server that StandIn.server() returns, registering a
 * new parent before every test so each one starts logged in as that user. giftTab builds
 * MainActivity and switches to the tab. The tests then read its views, tap its entries and check
 * the intent each tap starts through AccountEntryTest.nextStarted, or poll the server until an
 * upload or a synced topic appears. The sync test stores its drafts and image files before opening
 * the tab and switches the network off and on through CreateTopicTest.network between taps. The
 * logout test ends the session and then logs back in through LoginActivity.
 */
package com.pridevio.activity;

import static com.pridevio.activity.AccountEntryTest.currentUser;
import static com.pridevio.activity.AccountEntryTest.nextStarted;
import static com.pridevio.activity.GiftTabTest.qrText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevio.StandIn;
import com.pridevio.cuotiben.R;
import com.pridevio.model.ApiConstants;
import com.pridevio.model.Constants;
import com.pridevio.model.DataManager;
import com.pridevio.model.Draft;
import com.pridevio.model.UserInfo;
import com.pridevio.printbox.PrintBoxActivity;
import com.pridevio.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.StandInServer;

/**
 * The home's gift tab (GiftFragment): the user and the QR code, the entries, the version check,
 * the sync of the last day's drafts and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftFragmentTest {
	/**
	 * Set afresh in setUp for each test; the tests read uploaded files and synced topics back from
	 * it.
	 */
	private StandInServer server;
	/**
	 * The parent registered in setUp: draft() stamps its userId, and the tests compare its
	 * userName with what the screens show.
	 */
	private UserInfo user;

	@Before
	public void setUp() {
		server = StandIn.server();
		// Registered only after the server is fetched, because registerParent needs it.
		user = MicroCourseTest.registerParent(server);
	}

	/**
	 * Builds a new MainActivity on each call and taps the gift tab, so a test that calls it twice
	 * gets two separate homes.
	 */
	private static MainActivity giftTab() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.main_tab_gift).performClick();
		return main;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsUserAndQrCodeOpensEachEntryAndChecksTheVersion() throws Exception {
		MainActivity main = giftTab();
		assertEquals(user.userName, text(main, R.id.username_text));
		assertEquals(ApiConstants.QR_CODE_CONTENT, qrText(main));
		String key = currentUser().qrCodeUrl;
		// Waits until the server holds a file under the user's qrCodeUrl key before the layout is
		// checked.
		StandIn.await(() -> server.file(key) != null);
		// name, avatar and QR code all show, none covering another
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View[] parts = { main.findViewById(R.id.username_text), main.findViewById(R.id.user_header_pic),
				main.findViewById(R.id.user_qrCode) };
		// Each view must have a non-zero size and must not overlap any view before it; j < i tests
		// every pair once, so three views give the pairs (1,0), (2,0) and (2,1).
		for (int i = 0; i < parts.length; i++) {
			assertTrue(parts[i].getWidth() > 0 && parts[i].getHeight() > 0);
			for (int j = 0; j < i; j++)
				assertFalse(Rect.intersects(bounds(parts[i]), bounds(parts[j])));
		}

		// Parallel to screens: the entry at index i must start the activity at index i, so an
		// entry is added or moved in both arrays together.
		int[] entries = { R.id.user_info_container, R.id.gift_box, R.id.wish_wall, R.id.secret,
				R.id.tv_bind_school, R.id.regulation, R.id.contact_us, R.id.user_settings,
				R.id.printbox, R.id.cth_qq, R.id.draftBox };
		Class<?>[] screens = { PersonalPageActivity.class, GiftRoomActivity.class,
				ContractActivity.class, SecretActivity.class, BindSchoolActivity.class,
				GiftAndWishRuleActivity.class, FeedBackActivity.class, SettingsActivity.class,
				PrintBoxActivity.class, CthQQActivity.class, SynchroActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}

		// With the server at its starting version the check reports that the app is up to date;
		// raising the server's latest version to 2 then makes the same tap announce version 1.1.
		main.findViewById(R.id.update_version_container).performClick();
		StandIn.await(() -> ShadowToast.showedToast("已是最新版本"));
		server.setLatestVersion(2, "1.1");
		try {
			main.findViewById(R.id.update_version_container).performClick();
			StandIn.await(() -> ShadowToast.showedToast("发现新版本：1.1"));
		} finally {
			// Restored in finally so that a failed await does not leave later tests seeing a newer
			// version.
			server.setLatestVersion(1, "1.0");
		}
	}

	/** Stores a draft of the user's that the sync keeps unless it is old or of state 1. */
	private Draft draft(long createTime, int state, String imagePaths, String imageUrls) {
		// Each draft gets a unique key from uniqueName, so the server's topics for different
		// drafts never collide; saveDraft stores it locally before the tab is opened.
		Draft draft = new Draft();
		draft.topUrlKey = AccountEntryTest.uniqueName("sync");
		draft.subjectId = "math";
		draft.userId = user.userId;
		draft.createTime = createTime;
		draft.state = state;
		draft.localPath = Constants.DRAFT_DIR;
		draft.imagePaths = imagePaths;
		draft.imageUrls = imageUrls;
		ClientApplication.getInstance().getAppService().saveDraft(RuntimeEnvironment.getApplication(),
				draft, false);
		return draft;
	}

	@Test
	public void syncsTheLastDaysDraftsAndTheirImagesToTheStandIn() throws Exception {
		// The times below are offsets in milliseconds from now: 3600000 is one hour, 7200000 two
		// hours, 2 * 86400000 two days and 60000 one minute.
		long now = System.currentTimeMillis();
		String local = AccountEntryTest.uniqueName("local"), remote = AccountEntryTest.uniqueName("remote");
		// Two local image files are written under IMAGE_CACHE_DIR and two remote ones are put on
		// the server, each pair named by a base name and the same name plus "b".
		new File(Constants.IMAGE_CACHE_DIR).mkdirs();
		for (String image : new String[] { local, local + "b" })
			Files.write(new File(Constants.IMAGE_CACHE_DIR, image).toPath(), new byte[] { 1, 2, 3 });
		server.putFile(remote, new byte[] { 4, 5 });
		server.putFile(remote + "b", new byte[] { 6 });
		// each image goes under its own name
		Draft withLocal = draft(now - 3600000L, 0, local + "," + local + "b", null);
		Draft withRemote = draft(now - 7200000L, 0, null, remote + "," + remote + "b");
		// The one-hour and two-hour drafts are within the last day and of state 0, so they must be
		// sent; the two-day draft is too old and the one-minute draft has state 1, so both must be
		// left out.
		Draft old = draft(now - 2 * 86400000L, 0, null, null), excluded = draft(now - 60000L, 1, null, null);

		MainActivity main = giftTab();
		// offline nothing is sent, and the next tap may sync
		CreateTopicTest.network(null);
		// The sync asks for confirmation first; pressing the positive button while offline shows
		// the network-check dialog instead of syncing.
		main.findViewById(R.id.tv_synchro_box).performClick();
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请检查您的网络", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.tv_check_network)).getText().toString());
		// Dismissing the dialog and resetting ShadowAlertDialog clears the latest alert dialog, so
		// the next await waits for a new confirmation rather than finding the old one.
		ShadowDialog.getLatestDialog().dismiss();
		ShadowAlertDialog.reset();
		CreateTopicTest.network(ConnectivityManager.TYPE_WIFI);
		main.findViewById(R.id.tv_synchro_box).performClick();
		StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the latest dialog's status text reads the sync-complete message; the null
		// check covers moments when the latest dialog is another one without that view.
		StandIn.await(() -> {
			TextView status = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_network);
			return status != null && "同步完成".equals(status.getText().toString());
		});
		// Once every reply has come, the user may sync again.
		Dialog progress = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.tv_synchro_box).performClick();
		assertFalse(ShadowToast.showedToast("数据正在同步中"));
		StandIn.await(() -> ShadowDialog.getLatestDialog() != progress);

		String account = user.userName;
		// Both kept drafts must reach the server, the two local images must be uploaded under
		// their own names, and the two remote images must be downloaded into the cache under their
		// own names.
		StandIn.await(() -> server.topic(account, withLocal.topUrlKey) != null
				&& server.topic(account, withRemote.topUrlKey) != null && server.file(local) != null
				&& server.file(local + "b") != null && new File(Constants.IMAGE_CACHE_DIR, remote).isFile()
				&& new File(Constants.IMAGE_CACHE_DIR, remote + "b").isFile());
		// The sent topic carries syncType "1" and its comma-separated image list unchanged.
		assertEquals("1", server.topic(account, withLocal.topUrlKey).get("syncType"));
		assertEquals(local + "," + local + "b", server.topic(account, withLocal.topUrlKey).get("imagePaths"));
		// The two-day draft and the state-1 draft never reach the server.
		assertNull(server.topic(account, old.topUrlKey));
		assertNull(server.topic(account, excluded.topUrlKey));
	}

	private static Rect bounds(View view) {
		// Uses the view's layout position, which is relative to its parent.
		return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	@Test
	public void aGuestsLogoutLandsOnLoginAndTheirSyncStartsNothing() {
		// Logged out before the home is built, so the tab is shown to a guest.
		DataManager.getInstance().setLoggedIn(false);
		MainActivity main = giftTab();
		main.findViewById(R.id.tv_synchro_box).performClick();
		// A guest's sync tap opens no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
		main.findViewById(R.id.exit_login).performClick();
		// The exit entry only opens a selector; btn_exit_login inside it confirms the logout.
		main.findViewById(R.id.btn_exit_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void logoutLandsOnLoginWhereTheUserLogsInAgainToTheSameQrCode() throws Exception {
		MainActivity main = giftTab();
		String key = currentUser().qrCodeUrl;
		StandIn.await(() -> server.file(key) != null);
		main.findViewById(R.id.exit_login).performClick();
		assertTrue(main.findViewById(R.id.exit_login_selector).isShown());
		// Back with the selector open hides the selector and keeps the home open instead of
		// finishing it.
		main.onBackPressed();
		assertFalse(main.findViewById(R.id.exit_login_selector).isShown());
		assertFalse(main.isFinishing());
		main.findViewById(R.id.exit_login).performClick();
		main.findViewById(R.id.btn_exit_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// Confirming logs out: the home finishes and there is no current user.
		assertTrue(main.isFinishing());
		assertNull(currentUser());

		// Where the cache lacks the QR code, it is downloaded.
		FileUtils.deleteDir(Constants.IMAGE_CACHE_DIR);
		FileUtils.clearCache(Constants.IMAGE_CACHE_DIR);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The login screen comes up with the logged-out user's name filled in, so only the
		// password is typed.
		assertEquals(user.userName, text(login, R.id.user_name));
		AccountEntryTest.type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		StandIn.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		// The login brings back the same qrCodeUrl key, and the reopened tab shows a code that
		// still decodes to the same content, with no new key made.
		assertEquals(key, currentUser().qrCodeUrl);
		MainActivity again = giftTab();
		StandIn.await(() -> ((ImageView) again.findViewById(R.id.user_qrCode)).getDrawable() != null);
		assertEquals(ApiConstants.QR_CODE_CONTENT, qrText(again));
		assertEquals(key, currentUser().qrCodeUrl);
	}
}

/*
 * Exercises the wish screens and WishUpdateRequest against the StandInServer. setUp empties
 * PictureCache's static lists and counter, so pictures left from an earlier test cannot satisfy
 * the sizes the tests wait for. family registers a parent, binds a pupil to it and logs the pupil
 * in, leaving the pupil as the current user. publish and wishesOf call WishUpdateRequest with
 * operation 1 to publish and 2 to list; the tests use 3 to update. Camera and time pickers are
 * answered by writing a PNG where the capture intent points, or by feeding a result back through
 * Robolectric's shadow. The tests switch users with login so that both parent and pupil act on the
 * same wish.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.StandIn;
import com.pridevio.cuotiben.R;
import com.pridevio.model.UserInfo;
import com.pridevio.model.WishInfo;
import com.pridevio.net.request.BindChildRequest;
import com.pridevio.net.request.LoginRequest;
import com.pridevio.net.request.RegisterRequest;
import com.pridevio.net.request.SmsCodeRequest;
import com.pridevio.net.request.WishUpdateRequest;
import com.pridevio.picture.util.PictureCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import server.StandInServer;

/**
 * Wishes against the stand-in: the wall, writing a wish with its pictures, the wish's screen for
 * parent and pupil, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WishTest {
	/**
	 * 24 × 3600 × 1000 = 86,400,000 milliseconds, held as a long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private final Context context = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandIn.server();
		// PictureCache is static and outlives each activity, so it must be emptied before every
		// test.
		PictureCache.paths.clear();
		PictureCache.bitmaps.clear();
		PictureCache.loadedCount = 0;
	}

	/** A parent and a pupil bound to it; the pupil, logged in, is the current user. */
	private String[] family() {
		// registerParent sets the password "secret1", which the tests later use with
		// login(family[0], "secret1").
		String parent = MicroCourseTest.registerParent(server).userName;
		String pupil = AccountEntryTest.uniqueName("c");
		// The bind runs while the parent is current, so the pupil is bound to that parent.
		assertEquals(125, new BindChildRequest(context, pupil, "pupil1", false).execute());
		login(pupil, "pupil1");
		return new String[] { parent, pupil };
	}

	private UserInfo login(String name, String password) {
		assertEquals(101, new LoginRequest(context, name, password).execute());
		return AccountEntryTest.currentUser();
	}

	private static byte[] picture(int color) {
		// A solid 40 × 30 image of one colour; compress ignores the quality value of 100 because
		// PNG is lossless.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static void write(File file, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	/** Writes a picture where the camera the activity started was told to; returns that intent. */
	private static Intent shoot(Activity activity, int color) throws IOException {
		// Takes the last activity started for a result, which must be a capture; the bytes go to
		// its EXTRA_OUTPUT path, where the activity will look once it receives the result.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
				picture(color));
		return camera;
	}

	/** Taps the come-true time and answers as TimePickerActivity does. */
	private static void pickTime(Activity activity, long time) {
		activity.findViewById(R.id.come_true_time).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TimePickerActivity.class.getName(), picker.getComponent().getClassName());
		// The result carries the chosen moment as a Date under "date" and a label under "time".
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("date", new Date(time)).putExtra("time", "next week"));
	}

	private void chooseCondition(Activity activity, int index) {
		activity.findViewById(R.id.wish_condition).performClick();
		// The condition choices appear in a ListPopupWindow, and index selects one of its rows.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(index);
	}

	private static List<WishInfo> wishesOf(UserInfo user) {
		// A null wish with operation 2 lists the user's wishes; the request must return 146.
		WishUpdateRequest request = new WishUpdateRequest(null, 2, user);
		assertEquals(146, request.execute());
		return request.getWishList();
	}

	/** Publishes a wish of the current user through the request, as PublishedActivity does. */
	private static int publish(String content, long comeTrueTime, String pictures) {
		UserInfo user = AccountEntryTest.currentUser();
		WishInfo wish = new WishInfo();
		wish.content = content;
		// Every wish published this way has condition 2.
		wish.condition = 2;
		wish.comeTrueTime = comeTrueTime;
		wish.createTime = System.currentTimeMillis();
		wish.pictures = pictures;
		wish.account = user.account;
		// The code is returned unchecked: 142 when the wish is accepted, and 143 for a pupil with
		// no bound parent, as the tests show.
		return new WishUpdateRequest(wish, 1, user).execute();
	}

	private static WishDetailActivity detail(WishInfo wish) {
		// Opens the wish's screen directly with the wish in the intent, bypassing the wall.
		return Robolectric.buildActivity(WishDetailActivity.class,
				new Intent().putExtra("wishInfo", wish)).setup().get();
	}

	@Test
	public void wallPhotoStartsAWishThatShowsOnTheWallOnceSaved() throws IOException {
		family();
		ContractActivity wall = Robolectric.setupActivity(ContractActivity.class);
		wall.findViewById(R.id.create_wish_wall).performClick();
		// Tapping create on the wall shows the selector offering camera or gallery.
		assertEquals(View.VISIBLE, wall.findViewById(R.id.create_wish_wall_selector).getVisibility());
		wall.findViewById(R.id.btn_capture).performClick();
		// Returning the photo makes the wall start the editor, and its intent is read next.
		shadowOf(wall).receiveResult(shoot(wall, Color.RED), Activity.RESULT_OK, null);
		Intent editorIntent = shadowOf(wall).getNextStartedActivity();
		ActivityController<PublishedActivity> controller = Robolectric.buildActivity(
				PublishedActivity.class, editorIntent).setup();
		PublishedActivity editor = controller.get();
		// The editor decodes the first photo asynchronously into PictureCache.bitmaps.
		StandIn.await(() -> PictureCache.bitmaps.size() == 1);

		// a second photo from the editor's own camera, which the editor decodes on coming back
		editor.photoGrid.performItemClick(null, 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shoot(editor, Color.BLUE);
		// Pausing and stopping first mirrors the editor being hidden behind the camera; the result
		// arrives before it restarts.
		controller.pause().stop();
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		controller.restart().resume();
		StandIn.await(() -> PictureCache.bitmaps.size() == 2);

		AccountEntryTest.type(editor, R.id.wish_content, "去海洋馆");
		// Choosing index 2 saves condition 3, as the wall later shows: the list index plus one.
		chooseCondition(editor, 2);
		pickTime(editor, System.currentTimeMillis() + 7 * DAY);
		editor.findViewById(R.id.btn_common).performClick();
		StandIn.await(() -> editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// The saved picture names are joined with "/"; the two are uploaded asynchronously, so the
		// test waits for both.
		String[] pictures = editor.wishInfo.pictures.split("/");
		assertEquals(2, pictures.length);
		StandIn.await(() -> server.file(pictures[0]) != null && server.file(pictures[1]) != null);
		controller.destroy();

		// Passing the editor's result back to the wall makes it reload, and the new wish appears
		// with the new-wish state.
		shadowOf(wall).receiveResult(editorIntent, Activity.RESULT_OK, null);
		StandIn.await(() -> wall.adapter.getCount() == 1);
		View row = wall.adapter.getView(0, null, wall.wishList);
		assertEquals("去海洋馆", ((TextView) row.findViewById(R.id.wish_item_content)).getText().toString());
		assertEquals("新愿望", ((TextView) row.findViewById(R.id.wish_item_state)).getText().toString());
		assertEquals(3, wall.contracts.get(0).condition);
	}

	@Test
	public void parentChangesTheTimeAndAgreesThenThePupilCashes() {
		String[] family = family();
		server.putFile("w1.png", picture(Color.GREEN));
		server.putFile("w2.png", picture(Color.YELLOW));
		// The wish refers to the two files already on the server by a "/"-joined string.
		assertEquals(142, publish("一双新球鞋", System.currentTimeMillis() + DAY, "w1.png/w2.png"));

		// The parent logs in to open the same wish from its own wall.
		login(family[0], "secret1");
		ContractActivity wall = Robolectric.setupActivity(ContractActivity.class);
		StandIn.await(() -> wall.adapter.getCount() == 1);
		wall.wishList.performItemClick(null, 0, 0);
		Intent intent = shadowOf(wall).getNextStartedActivity();
		ActivityController<WishDetailActivity> controller = Robolectric.buildActivity(
				WishDetailActivity.class, intent).setup();
		WishDetailActivity detail = controller.get();
		assertEquals("一双新球鞋", ((TextView) detail.findViewById(R.id.wish_content)).getText().toString());
		// The detail grid loads both pictures asynchronously.
		StandIn.await(() -> detail.adapter.getCount() == 2);
		detail.gridView.performItemClick(null, 1, 0);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		View shown = ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		// The gallery shows the very bitmap the cache holds at index 1, the second picture tapped.
		assertEquals(PictureCache.bitmaps.get(1),
				((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap());
		// The new time of ten days ahead replaces the original one day.
		long later = System.currentTimeMillis() + 10 * DAY;
		pickTime(detail, later);
		// Saving the changed time and then agreeing each confirm with a toast, and agreeing sets
		// RESULT_OK.
		detail.findViewById(R.id.wish_modify).performClick();
		StandIn.await(() -> ShadowToast.showedToast("愿望已保存"));
		detail.findViewById(R.id.wish_agree).performClick();
		StandIn.await(() -> ShadowToast.showedToast("已同意这个愿望"));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		controller.destroy();

		WishInfo agreed = wishesOf(login(family[1], "pupil1")).get(0);
		// From the pupil's side the wish now has state 1 and carries the time the parent changed.
		assertEquals(1, agreed.state);
		assertEquals(later, agreed.comeTrueTime);
		// Cashing an agreed wish moves it to state 2.
		detail(agreed).findViewById(R.id.wish_cash).performClick();
		StandIn.await(() -> ShadowToast.showedToast("愿望已兑现"));
		assertEquals(2, wishesOf(AccountEntryTest.currentUser()).get(0).state);
	}

	@Test
	public void wallGalleryPicksAlbumPicturesForANewWish() throws IOException {
		// DCIM/Camera gets two pictures and a text file; the grid must list only the two images.
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera");
		camera.mkdirs();
		write(new File(camera, "a.jpg"), picture(Color.RED));
		write(new File(camera, "b.png"), picture(Color.BLUE));
		write(new File(camera, "notes.txt"), new byte[] { 1 });
		family();
		ContractActivity wall = Robolectric.setupActivity(ContractActivity.class);
		wall.findViewById(R.id.btn_select_gallery).performClick();
		Intent intent = shadowOf(wall).getNextStartedActivityForResult().intent;
		ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
		ListView list = grid.pictureList;
		assertEquals(2, list.getCount());
		// Both pictures are chosen and confirmed, and PictureCache.paths keeps them in the order
		// they were tapped.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 0);
		grid.findViewById(R.id.btn_confirm).performClick();
		assertEquals(2, PictureCache.paths.size());
		assertTrue(PictureCache.paths.get(1).endsWith("Camera/b.png"));
		Intent editor = shadowOf(grid).getNextStartedActivity();
		assertEquals(PublishedActivity.class.getName(), editor.getComponent().getClassName());
		// FLAG_ACTIVITY_FORWARD_RESULT passes the editor's result on to the wall, because the grid
		// finishes at once.
		assertTrue((editor.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		assertTrue(grid.isFinishing());
	}

	@Test
	public void createContractShowsItsTitle() {
		CreateContractActivity screen = Robolectric.setupActivity(CreateContractActivity.class);
		assertEquals("新的约定", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void publishChecksEachFieldBeforeSending() {
		family();
		PublishedActivity editor = Robolectric.setupActivity(PublishedActivity.class);
		View save = editor.findViewById(R.id.btn_common);
		// Each tap stops at the first missing field, in this order: content, condition, time, then
		// a time later than now.
		save.performClick();
		assertEquals("请写下你的愿望", ShadowToast.getTextOfLatestToast());
		AccountEntryTest.type(editor, R.id.wish_content, "一本漫画");
		save.performClick();
		assertEquals("请选择实现愿望的条件", ShadowToast.getTextOfLatestToast());
		chooseCondition(editor, 0);
		save.performClick();
		assertEquals("请选择愿望实现的时间", ShadowToast.getTextOfLatestToast());
		// A time one day in the past passes the earlier checks but fails the last one.
		pickTime(editor, System.currentTimeMillis() - DAY);
		save.performClick();
		assertEquals("实现时间必须晚于现在", ShadowToast.getTextOfLatestToast());
		// Running queued main-thread work shows that no request was sent: the list stays empty and
		// the editor stays open.
		shadowOf(editor.getMainLooper()).idle();
		assertTrue(wishesOf(AccountEntryTest.currentUser()).isEmpty());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void aPupilWithoutParentCannotCreateAWish() {
		UserInfo info = new UserInfo();
		// The pupil registers on its own through the pupil fields with type 1, so it has no bound
		// parent.
		info.pupilUserName = AccountEntryTest.uniqueName("c");
		info.pupilPhoneNumber = AccountEntryTest.uniquePhone();
		info.pupilPassword = "pupil1";
		new SmsCodeRequest(info.pupilPhoneNumber).execute();
		RegisterRequest register = new RegisterRequest(context, info, 1, 10000);
		register.setVerificationCode(server.smsCode(info.pupilPhoneNumber, "register"));
		assertEquals(103, register.execute());
		ContractActivity wall = Robolectric.setupActivity(ContractActivity.class);
		wall.findViewById(R.id.create_wish_wall).performClick();
		assertEquals("未绑定家长信息，不能创建愿望。你可以通知家长注册账号并绑定你的信息后再创建愿望！",
				ShadowToast.getTextOfLatestToast());
		// The selector never opens, so the wall offers no way in.
		assertEquals(View.GONE, wall.findViewById(R.id.create_wish_wall_selector).getVisibility());
		// The server also refuses such a publish with 143 when the screen is bypassed.
		assertEquals(143, publish("一只小狗", System.currentTimeMillis() + DAY, ""));
	}

	@Test
	public void menusFollowTheUserTypeAndTheServerKeepsTheOrder() {
		String[] family = family();
		assertEquals(142, publish("一次旅行", System.currentTimeMillis() + DAY, ""));
		UserInfo pupil = AccountEntryTest.currentUser();
		WishDetailActivity pupilView = detail(wishesOf(pupil).get(0));
		assertEquals(View.VISIBLE, pupilView.findViewById(R.id.pupil_bottom_menu).getVisibility());
		assertEquals(View.GONE, pupilView.findViewById(R.id.parent_bottom_menu).getVisibility());
		assertEquals(pupil.userName, ((TextView) pupilView.findViewById(R.id.username_text)).getText().toString());
		// cashing before the parent agrees is refused
		pupilView.findViewById(R.id.wish_cash).performClick();
		StandIn.await(() -> ShadowToast.showedToast("没有改成，请重试！"));
		// a pupil cannot agree; a stranger can neither change nor delete
		WishInfo wish = wishesOf(pupil).get(0);
		// The update is attempted with state 1, which the pupil and the stranger are both refused
		// with 148; the stranger's delete is refused with 156.
		wish.state = 1;
		assertEquals(148, new WishUpdateRequest(wish, 3, pupil).execute());
		UserInfo stranger = MicroCourseTest.registerParent(server);
		assertEquals(148, new WishUpdateRequest(wish, 3, stranger).execute());
		assertEquals(156, new WishUpdateRequest(wish, 3, stranger).delete().execute());

		UserInfo parent = login(family[0], "secret1");
		WishDetailActivity parentView = detail(wishesOf(parent).get(0));
		assertEquals(View.VISIBLE, parentView.findViewById(R.id.parent_bottom_menu).getVisibility());
		assertEquals(View.GONE, parentView.findViewById(R.id.pupil_bottom_menu).getVisibility());
		parentView.findViewById(R.id.btn_delete_wish).performClick();
		// The dialog's first content child holds its buttons, and child 1 is the confirm button.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("确定", ((TextView) buttons.getChildAt(1)).getText().toString());
		buttons.getChildAt(1).performClick();
		StandIn.await(() -> parentView.isFinishing());
		assertTrue(ShadowToast.showedToast("愿望已删除"));
		// After the confirmed delete, the parent's list is empty.
		assertTrue(wishesOf(parent).isEmpty());
	}
}

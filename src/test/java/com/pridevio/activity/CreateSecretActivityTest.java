/*
 * Runs the secret flow end to end under Robolectric. The list opens the form, and the form gets a
 * cover from a simulated gallery result, a recipient, content and a show time from
 * TimePickerActivity. Sending makes the secret appear in a reopened list, with its cover stored on
 * the server. Results of started activities are fed back by hand with receiveResult, and each test
 * begins with a new parent from MicroCourseTest.registerParent.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.StandIn;
import com.pridevio.cuotiben.R;
import com.pridevio.model.SecretItem;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.SecretListResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Calendar;

import server.StandInServer;

/**
 * Writing a secret against the stand-in, from the secret list: a cover from the gallery crop, the
 * recipient, the content and a show time, then the secret in the list; a refused one.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateSecretActivityTest {
	private StandInServer server;
	private UserInfo user;

	@Before
	public void setUp() {
		server = StandIn.server();
		user = MicroCourseTest.registerParent(server);
	}

	@Test
	public void writesASecretWithACoverAndAShowTimeThenSeesItListed() throws Exception {
		SecretActivity list = Robolectric.setupActivity(SecretActivity.class);
		list.findViewById(R.id.create_secret_container).performClick();
		// Built from the intent the list started, so the form gets whatever extras the list
		// passes.
		CreateSecretActivity form = Robolectric.buildActivity(CreateSecretActivity.class,
				AccountEntryTest.nextStarted(list)).setup().get();

		// The cover: the selector's cancel closes it; the gallery writes its crop where it is told.
		form.findViewById(R.id.set_cover).performClick();
		form.findViewById(R.id.btn_cancel_select).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.set_cover_selector).getVisibility());
		form.findViewById(R.id.set_cover).performClick();
		form.findViewById(R.id.btn_select_gallery).performClick();
		Intent gallery = AccountEntryTest.nextStarted(form);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Bitmap crop = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		crop.eraseColor(Color.RED);
		// Plays the gallery: writes a 40 by 30 red JPEG to the path named in EXTRA_OUTPUT, where
		// the form expects the crop.
		FileOutputStream out = new FileOutputStream(
				((Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result intent is empty, so the form can only get the cover from the file it named.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		assertTrue(form.findViewById(R.id.set_cover).getBackground() instanceof BitmapDrawable);

		form.findViewById(R.id.serect_to_text).performClick();
		// Picks the third recipient, which the list row later names 孩子.
		shadowOf(form.getApplication()).getLatestListPopupWindow().performItemClick(2);
		AccountEntryTest.type(form, R.id.secret_content, "周末一起去爬山");

		// The show time: tomorrow, picked in TimePickerActivity.
		form.findViewById(R.id.secret_show_time).performClick();
		Intent pick = AccountEntryTest.nextStarted(form);
		TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, pick).setup().get();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.btn_confirm).performClick();
		// Hands the picker's own result code and intent back to the form, as the system would when
		// the picker finishes.
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());

		form.findViewById(R.id.send_secret).performClick();
		// Waits for both the toast and the form finishing.
		StandIn.await(() -> ShadowToast.showedToast("发表成功") && form.isFinishing());

		// The list, opened again, shows it; its cover reached the stand-in under coverName.
		SecretActivity again = Robolectric.setupActivity(SecretActivity.class);
		// A fresh parent has no other secrets, so exactly one is expected.
		StandIn.await(() -> again.secrets.size() == 1);
		SecretItem secret = again.secrets.get(0);
		assertTrue(secret.coverName.startsWith(user.userId + "_"));
		// The cover may reach the server after the secret is listed, so it is awaited.
		StandIn.await(() -> server.file(secret.coverName) != null);
		Bitmap stored = BitmapFactory.decodeByteArray(server.file(secret.coverName), 0,
				server.file(secret.coverName).length);
		// Width 40 matches the crop written above.
		assertEquals(40, stored.getWidth());
		// Only the day is compared; tomorrow's date is what the picker was set to.
		assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), dayOf(secret.showTime));

		ListView rows = (ListView) again.findViewById(R.id.all_secret_list);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(user.userName + " 写给 孩子",
				((TextView) row.findViewById(R.id.secret_item_title)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.secret_item_time)).getText().toString()
				.contains("起可见"));
		ImageView cover = (ImageView) row.findViewById(R.id.secret_item_cover);
		StandIn.await(() -> cover.getDrawable() instanceof BitmapDrawable);
		// Compared with the stored image rather than Color.RED because JPEG compression may change
		// pixel values; (20, 15) is the centre of the 40 by 30 image.
		assertEquals(stored.getPixel(20, 15),
				((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(20, 15));
	}

	/**
	 * Day of the month in the default time zone, the same zone the Calendar above used.
	 */
	private static int dayOf(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Test
	public void refusedSecretKeepsTheFormAndIsNotListed() {
		CreateSecretActivity form = Robolectric.setupActivity(CreateSecretActivity.class);
		// A single space is the only content.
		AccountEntryTest.type(form, R.id.secret_content, " ");
		form.findViewById(R.id.send_secret).performClick();
		StandIn.await(() -> ShadowToast.showedToast("发表失败"));
		assertFalse(form.isFinishing());
		assertEquals(" ", ((TextView) form.findViewById(R.id.secret_content)).getText().toString());
		SecretListResponse listed = new SecretListResponse(user);
		// The list request is made directly; it must give 111 and no secrets, so nothing was
		// stored.
		assertEquals(111, listed.execute());
		assertEquals(0, listed.getSecrets().size());
	}
}

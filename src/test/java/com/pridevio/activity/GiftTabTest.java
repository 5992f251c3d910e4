/*
 * Checks GiftTabActivity on its own. The screen shows the registered parent's name, draws a QR
 * code of ApiConstants.QR_CODE_CONTENT and uploads that image under the user's qrCodeUrl, and on a
 * second opening it shows a code under the same key. qrText decodes the shown image and is shared
 * with GiftFragmentTest.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pridevio.StandIn;
import com.pridevio.cuotiben.R;
import com.pridevio.model.ApiConstants;
import com.pridevio.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import server.StandInServer;

/**
 * The gift tab: the user's name, the QR code made once (saved, uploaded) and shown again, and
 * the entries.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftTabTest {

	/** The text of the QR code an image view shows. */
	static String qrText(Activity screen) throws Exception {
		// Reads the bitmap of user_qrCode, copies its pixels row by row (stride w) into an int
		// array and passes them to ZXing's QRCodeReader through a luminance source and a
		// binarizer; decode throws if no QR code is found, which fails the calling test.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.user_qrCode))
				.getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	@Test
	public void showsNameAndQrCodeMadeOnceUploadedAndOpensEntries() throws Exception {
		StandInServer server = StandIn.server();
		UserInfo user = MicroCourseTest.registerParent(server);
		GiftTabActivity tab = Robolectric.setupActivity(GiftTabActivity.class);
		assertEquals(user.userName, ((TextView) tab.findViewById(R.id.username_text)).getText().toString());
		assertEquals(ApiConstants.QR_CODE_CONTENT, qrText(tab));
		String key = AccountEntryTest.currentUser().qrCodeUrl;
		// The key must be non-empty, or the wait below could match no real upload.
		assertFalse(key.isEmpty());
		StandIn.await(() -> server.file(key) != null);
		Bitmap shown = ((BitmapDrawable) ((ImageView) tab.findViewById(R.id.user_qrCode)).getDrawable()).getBitmap();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so encoding the shown bitmap here must give exactly the bytes the
		// server stored, if the upload is that same bitmap encoded as PNG.
		shown.compress(Bitmap.CompressFormat.PNG, 100, png);
		assertArrayEquals(png.toByteArray(), server.file(key));

		// Opened again, it shows the code it saved and makes no other.
		GiftTabActivity again = Robolectric.setupActivity(GiftTabActivity.class);
		assertEquals(ApiConstants.QR_CODE_CONTENT, qrText(again));
		assertEquals(key, AccountEntryTest.currentUser().qrCodeUrl);

		// Here gift_box opens GiftBoxActivity, whereas the same id on the home's gift tab opens
		// GiftRoomActivity.
		int[] entries = { R.id.user_info_container, R.id.gift_box, R.id.wish_wall, R.id.secret };
		Class<?>[] screens = { PersonalPageActivity.class, GiftBoxActivity.class,
				ContractActivity.class, SecretActivity.class };
		for (int i = 0; i < entries.length; i++) {
			again.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity its own click started.
			assertEquals(screens[i].getName(),
					shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		}
	}
}

/*
 * Checks the gift counts the server holds for a user: they arrive with the login and show in
 * GiftRoomActivity and GiftBoxActivity, and a new account starts at zero. The rules screen's
 * gallery is tapped item by item. runFrames steps the main looper one frame at a time, because the
 * gallery's scroll keeps posting work and the looper never goes idle on its own.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pridevio.StandIn;
import com.pridevio.cuotiben.R;
import com.pridevio.view.ThemeGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The gifts: the counts the stand-in holds for the user, shown in the gift box and the gift room,
 * and the rules gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void countsComeWithTheUserAtLoginAndShowInBoxAndRoom() {
		StandInServer server = StandIn.server();
		String name = MicroCourseTest.registerParent(server).userName;
		// Five distinct counts, in the order milk, juice, biscuit, chocolate and mystical that the
		// asserts below read them, so any two fields swapped on screen would show.
		server.setGifts(name, 3, 5, 7, 11, 13);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		AccountEntryTest.type(login, R.id.user_name, name);
		AccountEntryTest.type(login, R.id.password, "secret1");
		login.findViewById(R.id.login).performClick();
		// The login has finished once it starts its next activity; the screens below are opened
		// only after that.
		StandIn.await(() -> shadowOf(login).peekNextStartedActivity() != null);

		GiftRoomActivity room = Robolectric.setupActivity(GiftRoomActivity.class);
		assertEquals("3", text(room, R.id.milk_count));
		assertEquals("5", text(room, R.id.juice_count));
		assertEquals("7", text(room, R.id.biscuit_gift_count));
		assertEquals("11", text(room, R.id.chocolate_count));
		assertEquals("13", text(room, R.id.mystical_gift_count));
		// The box shows three of the five counts: milk, biscuit and chocolate.
		GiftBoxActivity box = Robolectric.setupActivity(GiftBoxActivity.class);
		assertEquals("3", text(box, R.id.milk_count));
		assertEquals("7", text(box, R.id.biscuit_count));
		assertEquals("11", text(box, R.id.chocolate_count));

		// Counts are kept per account: a new account brings its own, none yet.
		MicroCourseTest.registerParent(server);
		// After a second account is registered, the room shows zero counts for it.
		room = Robolectric.setupActivity(GiftRoomActivity.class);
		assertEquals("0", text(room, R.id.milk_count));
		assertEquals("0", text(room, R.id.mystical_gift_count));
	}

	@Test
	public void tappingAGiftShowsItsNameHowToGetAndRule() {
		GiftAndWishRuleActivity activity = Robolectric.setupActivity(GiftAndWishRuleActivity.class);
		ThemeGallery gallery = (ThemeGallery) activity.findViewById(R.id.theme_gallery);
		Resources res = activity.getResources();
		String[] names = res.getStringArray(R.array.gift_name);
		String[] ways = res.getStringArray(R.array.how_to_get);
		String[] rules = res.getStringArray(R.array.get_gift_method);
		// Item 0 is selected when the screen opens, so it is checked without a tap; each later
		// item is tapped through its child view, whose index is its position minus the first
		// visible position.
		for (int i = 0; i < gallery.getCount(); i++) {
			if (i > 0)
				tap(gallery, gallery.getChildAt(i - gallery.getFirstVisiblePosition()));
			String name = names[i];
			runFrames(() -> name.equals(text(activity, R.id.gift_name)));
			assertEquals(i, gallery.getSelectedItemPosition());
			assertEquals(ways[i], text(activity, R.id.how_to_get));
			assertEquals(rules[i], text(activity, R.id.gift_rule));
		}
	}

	/** Taps the visible part of a gallery item; the gallery then scrolls it to the middle. */
	private static void tap(View gallery, View item) {
		// x is the middle of the part of the item inside the gallery: an item from 900 to 1200 in
		// a gallery 1080 wide is tapped at (900 + 1080) / 2 = 990.
		float x = (item.getLeft() + Math.min(item.getRight(), gallery.getWidth())) / 2f;
		float y = (item.getTop() + item.getBottom()) / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, form a single tap.
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Runs the main looper a task at a time, the clock moving a frame before each, until the
	 * condition holds and nothing is due (the gallery's scroll posts itself again at once, so
	 * idling would never end).
	 */
	private static void runFrames(BooleanSupplier done) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Stops once the condition holds and the looper has nothing due, or after 1000 steps; each
		// step moves the clock 16 ms, about one frame, so the limit is 16 seconds of simulated
		// time.
		for (int i = 0; i < 1000 && !(done.getAsBoolean() && looper.isIdle()); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			if (!looper.isIdle())
				looper.runOneTask();
		}
		// If the condition is still false after 1000 steps, the test fails here.
		assertTrue("timed out", done.getAsBoolean());
	}
}

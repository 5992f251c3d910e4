/*
 * Starts the shared server, opens UnLoginActivity and checks that its two buttons read 登录 and 注册.
 * On the way it prints the port, the title and both labels.
 */
package com.pridevio;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.pridevio.activity.UnLoginActivity;
import com.pridevio.cuotiben.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the stand-in server runs and the launcher shows its choices. Also the README's
 * start command, which prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOffersLoginAndRegister() {
		// Started before the activity is set up, so the server and its property already exist.
		StandIn.server();
		UnLoginActivity activity = Robolectric.setupActivity(UnLoginActivity.class);
		String login = ((Button) activity.findViewById(R.id.goto_login)).getText().toString();
		String register = ((Button) activity.findViewById(R.id.goto_register)).getText().toString();
		System.out.println("Server stand-in on port " + StandIn.server().port() + "; "
				+ activity.getTitle() + " shows: [" + login + "] [" + register + "]");
		// Asserted after printing, so the line appears even when a label differs.
		assertEquals("登录", login);
		assertEquals("注册", register);
	}
}

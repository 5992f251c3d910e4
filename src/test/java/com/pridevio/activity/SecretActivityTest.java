/*
 * Checks the secret list screen from end to end. A parent is registered and a cover file is put on
 * the server under a name built from that user's id. One secret is then published with that cover
 * through SecretRulesTest.publish, before SecretActivity is set up. The test reads the single
 * row's title and cover, then taps the row and checks that the whole content appears in an alert
 * dialog.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.StandIn;
import com.pridevio.cuotiben.R;
import com.pridevio.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/**
 * The secret list: what the stand-in lets the user see, with covers, and one secret whole (writing
 * one: CreateSecretActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SecretActivityTest {

	@Test
	public void listsTheSecretsAndShowsOneWhole() {
		StandInServer server = StandIn.server();
		UserInfo user = MicroCourseTest.registerParent(server);
		// Tying the file name to the user's id keeps it apart from covers put there for other
		// registered users.
		String coverName = user.userId + "_cover";
		server.putFile(coverName, server.file("cover3.png"));
		// A show time of 0 is already past, so the secret is visible as soon as it is published.
		SecretRulesTest.publish("a secret with a cover", 0, coverName);

		SecretActivity activity = Robolectric.setupActivity(SecretActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.all_secret_list);
		// The list fills asynchronously after setup; the test waits until it holds exactly the one
		// secret.
		StandIn.await(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The title joins the author's name and the recipient that publish always sets.
		assertEquals(user.userName + " 写给 妈妈",
				((TextView) row.findViewById(R.id.secret_item_title)).getText().toString());
		ImageView cover = (ImageView) row.findViewById(R.id.secret_item_cover);
		StandIn.await(() -> cover.getDrawable() instanceof BitmapDrawable);

		list.performItemClick(row, 0, 0);
		// The tap shows the secret in an AlertDialog, which is read back through Robolectric's
		// record of the latest one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("a secret with a cover", shadowOf(dialog).getMessage().toString());
	}
}

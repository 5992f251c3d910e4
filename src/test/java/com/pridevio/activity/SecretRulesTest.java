/*
 * Checks, through requests alone, which secrets each user can list. publish builds a SecretItem
 * authored by whoever is the current user, so each register or login call changes the author of
 * the secrets that follow. contentsSeenBy fetches a user's list and reduces it to the contents,
 * keeping the server's order. The single test builds a parent, a pupil bound to it and an
 * unrelated parent, then compares what each one sees.
 */
package com.pridevio.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pridevio.StandIn;
import com.pridevio.model.ApiConstants;
import com.pridevio.model.SecretItem;
import com.pridevio.model.UserInfo;
import com.pridevio.net.request.BindChildRequest;
import com.pridevio.net.request.LoginRequest;
import com.pridevio.net.request.PublishSecretRequest;
import com.pridevio.net.request.SecretListResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * The rules the secrets rest on, through their requests: who sees which secret and when (a refused
 * publish: CreateSecretActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SecretRulesTest {
	/**
	 * 24 × 3600 × 1000 gives 86,400,000 milliseconds; the L makes the product a long, so it adds
	 * directly to millisecond times.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private final Context context = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandIn.server();
	}

	/** Publishes a secret of the current user, as CreateSecretActivity does; returns the code. */
	static int publish(String content, long showTime, String coverName) {
		UserInfo user = AccountEntryTest.currentUser();
		SecretItem secret = new SecretItem();
		secret.author = user.userName;
		secret.recipient = "妈妈";
		secret.content = content;
		secret.createTime = System.currentTimeMillis();
		secret.showTime = showTime;
		secret.coverName = coverName;
		// The cover URL is the image prefix followed by the cover name.
		secret.coverUrl = ApiConstants.IMAGE_URL_PREFIX + coverName;
		return new PublishSecretRequest(secret).execute();
	}

	private static List<String> contentsSeenBy(UserInfo user) {
		SecretListResponse response = new SecretListResponse(user);
		// The list request must return 111, or the test fails here rather than comparing contents.
		assertEquals(111, response.execute());
		List<String> contents = new ArrayList<String>();
		for (SecretItem secret : response.getSecrets())
			contents.add(secret.content);
		return contents;
	}

	@Test
	public void familySeesASecretOnceItsShowTimeHasCome() {
		UserInfo parent = MicroCourseTest.registerParent(server);
		String pupilName = AccountEntryTest.uniqueName("c");
		// The bind is made while the newly registered parent is the current user.
		assertEquals(125, new BindChildRequest(context, pupilName, "pupil1", false).execute());
		assertEquals(109, publish("parent's", 0, null));
		// Logging in makes the pupil the current user, so the next two publishes are the pupil's.
		assertEquals(101, new LoginRequest(context, pupilName, "pupil1").execute());
		long now = System.currentTimeMillis();
		assertEquals(109, publish("shows tomorrow", now + DAY, null));
		assertEquals(109, publish("showed yesterday", now - DAY, null));
		UserInfo pupil = AccountEntryTest.currentUser();
		// Registering again makes this unrelated parent current, so the following secret is the
		// stranger's.
		UserInfo stranger = MicroCourseTest.registerParent(server);
		assertEquals(109, publish("stranger's", 0, null));

		// The pupil sees both of its own secrets whatever their show time, and the parent's too;
		// the expected order is the reverse of the order they were published in.
		assertEquals(List.of("showed yesterday", "shows tomorrow", "parent's"), contentsSeenBy(pupil));
		// The parent does not see the pupil's secret whose show time is still a day ahead, but
		// does see the one whose time has passed.
		assertEquals(List.of("showed yesterday", "parent's"), contentsSeenBy(parent));
		assertEquals(List.of("stranger's"), contentsSeenBy(stranger));
	}
}

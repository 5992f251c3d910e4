/*
 * Shares one StandInServer for the whole test run and offers a polling wait that drives
 * Robolectric's main looper.
 */
package com.pridevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Test helper: the stand-in server, started once in-process, and a wait for the answers that
 * the app's requests deliver on the main thread.
 */
public final class StandIn {
	private static StandInServer server;

	public static synchronized StandInServer server() {
		if (server == null) {
			// Port 0 asks for any free port; the property records the base URL built from the port
			// actually bound.
			server = StandInServer.start(0);
			System.setProperty("cuotiben.server", "http://localhost:" + server.port() + "/");
		}
		return server;
	}

	/** Runs the main looper until the condition holds, for at most about ten seconds. */
	public static void await(BooleanSupplier done) {
		// 1000 rounds of a 10 ms pause give about ten seconds. Each round idles the main looper,
		// so posted answers run before the condition is checked again.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(10000000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a condition met in the final round still passes.
		assertTrue("timed out", done.getAsBoolean());
	}
}

package com.pridevio.model;

/**
 * Server addresses. The server is a setting: the system property "cuotiben.server", by default
 * the stand-in on this machine.
 */
public class ApiConstants {
	public static final String SERVER_URL = System.getProperty("cuotiben.server",
			"http://localhost:8765/");
}

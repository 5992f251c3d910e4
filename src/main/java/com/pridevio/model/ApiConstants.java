/*
 * Derives every server address from one base that is read once, when the class loads. Setting the
 * property after that changes none of these constants.
 */
package com.pridevio.model;

/**
 * Server addresses. The server is a setting: the system property "cuotiben.server", by default
 * the stand-in on this machine.
 */
public class ApiConstants {
	/**
	 * Each constant below appends to this base, as does every request path, so the base has to end
	 * with a separator.
	 */
	public static final String SERVER_URL = System.getProperty("cuotiben.server",
			"http://localhost:8765/");
	/** POST a file's bytes with ?name= to store it, GET with ?name= to fetch it. */
	public static final String UPLOAD_URL = SERVER_URL + "upload";
	/** Followed by "?file_id=" and a file id, fetches that file. */
	public static final String FILE_DOWNLOAD_URL = UPLOAD_URL;
	/** Followed by a file name, the address of an uploaded picture. */
	public static final String IMAGE_URL_PREFIX = UPLOAD_URL + "?name=";
	/** The text of the user's QR code: the server's address. */
	public static final String QR_CODE_CONTENT = SERVER_URL;
}

/*
 * Plain record of one secret, filled from the server's list or from a screen before it is
 * published.
 */
package com.pridevio.model;

/**
 * A secret: its author writes it to a recipient, with a cover picture and a time from which it
 * shows (0: at once).
 */
public class SecretItem {
	public String author;
	public String recipient;
	public String content;
	public long createTime;
	public long showTime;
	/** The cover's file name (user id and a suffix); null without a cover. */
	public String coverName;
	/**
	 * Sent and read back next to coverName; SecretListResponse sets both to "" when the server
	 * gives none.
	 */
	public String coverUrl;
}

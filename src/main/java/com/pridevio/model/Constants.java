/*
 * Lists the app's working directories, all built from the application's files directory when the
 * class first loads. Each path ends with a separator, so a file name can be appended directly.
 * DRAFT_DIR is the same folder as TOPIC_DIR, so files written under either name share one place
 * and one set of names.
 */
package com.pridevio.model;

import com.pridevio.activity.ClientApplication;

import java.io.File;

/**
 * The app's working directories, under its files directory, each ending with a separator.
 */
public class Constants {
	/**
	 * Read once at class load, so ClientApplication's instance must already exist the first time
	 * any constant here is used; a null instance would make the class fail to load.
	 */
	private static final String FILES_DIR = ClientApplication.getInstance().getFilesDir().getPath()
			+ File.separator;

	/** The images of the stored topics. */
	public static final String TOPIC_DIR = FILES_DIR + "topic" + File.separator;
	/** The pictures of the wish being written. */
	public static final String PHOTO_DIR = FILES_DIR + "photo" + File.separator;
	/** The photos taken on the wish wall. */
	public static final String WISH_IMAGE_DIR = FILES_DIR + "wish" + File.separator;
	/** The downloaded pictures of the wishes shown. */
	public static final String HOME_WORK_IMAGE_DIR = FILES_DIR + "homework" + File.separator;

	/** Where the gallery writes the cropped cover of a secret. */
	public static final String CROP_TEMP_DIR = FILES_DIR + "crop" + File.separator;
	/** The covers of the secrets being written. */
	public static final String SECRET_IMAGE_DIR = FILES_DIR + "secret" + File.separator;
	/** The user's QR code as the gift tab made it. */
	public static final String QR_CODE_DIR = FILES_DIR + "qr_code" + File.separator;
	/** The images and voice notes of saved topics and drafts: those the book shows. */
	public static final String DRAFT_DIR = TOPIC_DIR;
	/** The files of the topics being captured, until they are saved. */
	public static final String TOPIC_TEMP_DIR = FILES_DIR + "topic_temp" + File.separator;
	/** The photos being taken and edited with mosaic. */
	public static final String IMAGE_TEMP_DIR = FILES_DIR + "image_temp" + File.separator;
	/** The images kept after they were shown or downloaded. */
	public static final String IMAGE_CACHE_DIR = FILES_DIR + "image_cache" + File.separator;
	/**
	 * 8192 is 8 × 1024, so a buffer of this size holds 8 KiB.
	 */
	public static final int BUFFER_SIZE = 8192;
}

/*
 * Plain serializable record of one topic, with public fields that other classes read and write one
 * by one; it has no behavior of its own.
 */
package com.pridevio.model;

import java.io.Serializable;

/**
 * A stored wrong-question topic (a draft while isDraft is 1); the gift sync keeps its image
 * fields in it too. AppService keeps it in the settings provider's topic table.
 */
public class Draft implements Serializable {
	/**
	 * Fixed, so Java's serialization accepts earlier serialized drafts as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 1 keeps the topic out of the gift sync; new topics get 1. */
	public int state;
	/** The key of its subject (Subject.id). */
	public String subjectId;
	public long createTime;
	public long updateTime;
	/** The question image's key; it also names the topic in the store. */
	public String topUrlKey;
	public String answerUrlKey;
	/** "true" while the topic still has to reach the server, else "false". */
	public String needUpload;
	/** 0 a pupil's topic, 1 a parent's. */
	public int accountFlag;
	public int userId;
	public String textAnswer;
	public String answerType;
	public String topicType;
	public String topicSource;
	public int isDraft;
	/** Knowledge points, joined with commas. */
	public String knowledge;
	public String errorAnalyse;
	public String importance;
	public String remark;
	public String customTag;
	/** The voice note's file name. */
	public String voiceFile;
	public String localPath;
	/** Local image files, joined with commas. */
	public String imagePaths;
	/** The images' names on the server, joined with commas. */
	public String imageUrls;
	/**
	 * Upload and download statuses for three image slots, numbered 0 to 2; the class sets no
	 * values, so each starts at 0.
	 */
	public int uploadStatus0, uploadStatus1, uploadStatus2;
	public int downloadStatus0, downloadStatus1, downloadStatus2;
}

/*
 * Holds one course as read from the server's list; the fields are set directly and carry no
 * checks.
 */
package com.pridevio.data;

/**
 * A micro course of the server's list.
 */
public class CourseInfo {
	public int id;
	/** The file id of the cover picture, as the server names it; empty without a cover. */
	public String headUrlId;
	public String title;
	public String teacherName;
	/** The subject's name as shown (语文, 数学, ...). */
	public String subjectName;
	public long createTime;
	public String coverFileId;
}

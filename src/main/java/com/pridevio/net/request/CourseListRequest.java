/*
 * Asks for one page of courses for a user and turns the answer's array into CourseInfo objects
 * that the listener reads through getCourses after a 205.
 */
package com.pridevio.net.request;

import com.pridevio.data.CourseInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a page of the micro courses (pageSize -1: all of them): 205 with getCourses(), 206 when
 * nothing came.
 */
public class CourseListRequest extends ApiCallback {
	private List<CourseInfo> courses;

	public CourseListRequest(int userId, int page, int pageSize) {
		params.put("userId", String.valueOf(userId));
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
	}

	/** Null until the list has loaded. */
	public List<CourseInfo> getCourses() {
		return courses;
	}

	@Override
	protected String getPath() {
		return "courses";
	}

	@Override
	protected int parseResponse(JSONObject answer) throws JSONException {
		// A refusal answers 206, the same code as a network failure.
		if (!"ok".equals(answer.optString("result")))
			return getFailureCode();
		JSONArray array = answer.getJSONArray("courses");
		// Assigned before the loop, so a JSONException on a later item leaves the courses read so
		// far in getCourses while execute reports 206.
		courses = new ArrayList<CourseInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			CourseInfo course = new CourseInfo();
			// The id is required: getInt throws when it is missing or not a number, and the
			// request then answers 206. The other fields default to "" or 0.
			course.id = json.getInt("id");
			course.title = json.optString("title");
			course.teacherName = json.optString("teacherName");
			course.subjectName = json.optString("subjectName");
			course.createTime = json.optLong("createTime");
			course.coverFileId = json.optString("coverFileId");
			// headUrlId is given the same value as the cover's file id.
			course.headUrlId = course.coverFileId;
			courses.add(course);
		}
		return 205;
	}

	@Override
	protected int getFailureCode() {
		return 206;
	}
}

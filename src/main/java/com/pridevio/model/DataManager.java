package com.pridevio.model;

import java.util.List;

/**
 * Keeps what the app loaded for the current session: the user's subjects, and the identity
 * ("father", "child", "mother", "toefl", "ielts") and grade picked before registering.
 */
public class DataManager {
	private static final DataManager instance = new DataManager();

	private List<Subject> subjects;
	private String identity;
	private String grade;

	public static DataManager getInstance() {
		return instance;
	}

	/** Null until a LoadRequest has filled it. */
	public List<Subject> getSubjects() {
		return subjects;
	}

	public void setSubjects(List<Subject> subjects) {
		this.subjects = subjects;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	/** The grade's display name. */
	public void setGrade(String grade) {
		this.grade = grade;
	}
}

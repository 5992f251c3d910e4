/*
 * Pairs a subject's key with its display name; it is serializable with a fixed version id, so it
 * can travel in serialized form.
 */
package com.pridevio.model;

import java.io.Serializable;

/**
 * A subject of the user's book: its key ("chinese", "math", ...) is the id, the name is shown.
 */
public class Subject implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;

	public Subject(String id, String name) {
		this.id = id;
		this.name = name;
	}
}

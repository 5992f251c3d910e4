/*
 * Adds an id and a parent id to a named node, so a tree can be rebuilt from a flat list by
 * matching parent ids to ids.
 */
package com.pridevio.tree;

/**
 * A node given as a flat list entry: its id and its parent's id ("0" for a root).
 */
public class IdNode extends BaseNode {
	private final String id;
	private final String parentId;

	public IdNode(String id, String parentId, String name) {
		super(name);
		this.id = id;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}
}

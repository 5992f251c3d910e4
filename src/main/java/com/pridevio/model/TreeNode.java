/*
 * Node of the knowledge tree. setParent and addChild are separate calls, so code that builds the
 * tree must call both to link a child in both directions.
 */
package com.pridevio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A knowledge point in the tree the knowledge picker shows: its name, its id, its parent (null
 * for a root) and its children.
 */
public class TreeNode {
	private final String name;
	private final String id;
	private TreeNode parent;
	/**
	 * Final and created up front, so getChildren never returns null; it returns the live list, so
	 * changes made to it change the node.
	 */
	private final List<TreeNode> children = new ArrayList<TreeNode>();

	public TreeNode(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public void setParent(TreeNode parent) {
		this.parent = parent;
	}

	public void addChild(TreeNode child) {
		children.add(child);
	}

	public String getName() {
		return name;
	}

	public List<TreeNode> getChildren() {
		return children;
	}
}

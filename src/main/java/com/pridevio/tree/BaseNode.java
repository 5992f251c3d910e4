/*
 * An immutable tree node that holds only a display name fixed at construction.
 */
package com.pridevio.tree;

/**
 * A node of a tree, known by its name.
 */
public class BaseNode {
	private final String name;

	public BaseNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

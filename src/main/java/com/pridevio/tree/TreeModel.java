/*
 * Holds a list of nodes. setNodes keeps the caller's list itself rather than a copy, so later
 * changes to that list show through getNodes.
 */
package com.pridevio.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the nodes a tree is built from.
 */
public class TreeModel {
	private List<BaseNode> nodes = new ArrayList<BaseNode>();

	public void setNodes(List<BaseNode> nodes) {
		this.nodes = nodes;
	}

	public List<BaseNode> getNodes() {
		return nodes;
	}
}

/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing.
 */
package org.j3d.aviatrix3d;

import java.util.ArrayList;

/**
 * A node with children. A child added to a live group becomes live, a removed child does not.
 */
public class Group extends Node {

	private static final long serialVersionUID = 1L;
	private final ArrayList<Node> children = new ArrayList<Node>();

	public void addChild(Node child) {
		children.add(child);
		child.setLive(manager);
	}

	public void removeChild(Node child) {
		if (children.remove(child))
			child.setLive(null);
	}

	public void removeAllChildren() {
		for (Node child : children)
			child.setLive(null);
		children.clear();
	}

	public Node[] getAllChildren() {
		return children.toArray(new Node[children.size()]);
	}

	public int numChildren() {
		return children.size();
	}

	public Node getChild(int index) {
		return children.get(index);
	}

	@Override
	void setLive(SingleThreadRenderManager manager) {
		super.setLive(manager);
		for (Node child : children)
			child.setLive(manager);
	}
}

/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing.
 */
package org.j3d.aviatrix3d;

/**
 * A node of the scene graph.
 */
public abstract class Node extends SceneGraphObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Asks for listener.updateNodeBoundsChanges(this) at the end of the current frame.
	 */
	public void boundsChanged(NodeUpdateListener listener) {
		request(listener, true);
	}
}

/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing.
 */
package org.j3d.aviatrix3d;

/**
 * Makes the changes asked for by boundsChanged and dataChanged. Called on the frame loop thread,
 * after ApplicationUpdateObserver.updateSceneGraph(), with the object that asked.
 */
public interface NodeUpdateListener {

	void updateNodeBoundsChanges(Object src);

	void updateNodeDataChanges(Object src);
}

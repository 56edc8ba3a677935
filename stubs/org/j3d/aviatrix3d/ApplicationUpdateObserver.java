/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing.
 */
package org.j3d.aviatrix3d;

/**
 * The application side of the frame loop.
 */
public interface ApplicationUpdateObserver {

	/** Called at the start of every frame, on the frame loop thread. */
	void updateSceneGraph();

	/** Called once when the render manager shuts down. */
	void appShutdown();
}

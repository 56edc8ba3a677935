/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing,
 * so there are no viewports to resize.
 */
package org.j3d.aviatrix3d.pipeline.graphics;

/**
 * Passes canvas size changes on to the viewports, at the start of a frame.
 */
public class ViewportResizeManager {

	public void sendResizeUpdates() {
	}
}

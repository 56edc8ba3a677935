/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing,
 * so the appearance classes keep nothing.
 */
package org.j3d.aviatrix3d;

/**
 * How points would be drawn.
 */
public class PointAttributes {

	public void setPointSize(float size) {
	}
}

/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing,
 * so the appearance classes keep nothing.
 */
package org.j3d.aviatrix3d;

/**
 * How a shape would be drawn.
 */
public class Appearance {

	public void setMaterial(Material material) {
	}

	public void setPointAttributes(PointAttributes attributes) {
	}
}

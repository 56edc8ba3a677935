/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing.
 */
package org.j3d.aviatrix3d;

/**
 * Geometry of single points.
 */
public class PointArray extends VertexGeometry {

	private static final long serialVersionUID = 1L;
}

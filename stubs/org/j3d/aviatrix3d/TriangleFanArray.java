/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing.
 */
package org.j3d.aviatrix3d;

/**
 * Geometry of one triangle fan: the first vertex is the centre.
 */
public class TriangleFanArray extends VertexGeometry {

	private static final long serialVersionUID = 1L;
}

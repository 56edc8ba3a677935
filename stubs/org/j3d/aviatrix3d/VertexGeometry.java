/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing.
 */
package org.j3d.aviatrix3d;

/**
 * Geometry made of vertices and one colour for all of them.
 */
public abstract class VertexGeometry extends SceneGraphObject {

	private static final long serialVersionUID = 1L;
	/** Vertex type: three floats (x, y, z) per vertex. */
	public static final int COORDINATE_3 = 3;
	private float[] vertices = new float[0];
	private float[] colour;

	/**
	 * @param type only COORDINATE_3 is used
	 * @param vertices x, y, z of each vertex, kept by reference
	 * @param numValid the number of vertices
	 */
	public void setVertices(int type, float[] vertices, int numValid) {
		this.vertices = vertices;
	}

	/**
	 * @param hasAlpha whether colour holds a fourth (alpha) value
	 * @param colour red, green, blue (and alpha) from 0 to 1, kept by reference
	 */
	public void setSingleColor(boolean hasAlpha, float[] colour) {
		this.colour = colour;
	}
}

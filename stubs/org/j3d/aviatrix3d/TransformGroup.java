/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing.
 */
package org.j3d.aviatrix3d;

import javax.vecmath.Matrix4d;

/**
 * A group placed by a transform matrix, the identity at first.
 */
public class TransformGroup extends Group {

	private static final long serialVersionUID = 1L;
	private final Matrix4d transform = new Matrix4d();

	public TransformGroup() {
		transform.setIdentity();
	}

	public void setTransform(Matrix4d matrix) {
		transform.set(matrix);
	}

	public void getTransform(Matrix4d matrix) {
		matrix.set(transform);
	}
}

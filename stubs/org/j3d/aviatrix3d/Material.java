/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing,
 * so the appearance classes keep nothing.
 */
package org.j3d.aviatrix3d;

/**
 * The material part of an appearance.
 */
public class Material {

	public void setEmissiveColor(float[] colour) {
	}
}

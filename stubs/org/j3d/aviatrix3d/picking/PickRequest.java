/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing
 * and does no picking.
 */
package org.j3d.aviatrix3d.picking;

/**
 * The settings of a pick.
 */
public class PickRequest {

	public int pickGeometryType;
	public int pickSortType;
	public int pickType;
	public boolean generateVWorldMatrix;
}

/*
 * Stand-in for the Aviatrix3D scene-graph renderer, which no registry serves. It renders nothing.
 */
package org.j3d.aviatrix3d;

/**
 * A leaf holding a geometry, which is live while the shape is.
 */
public class Shape3D extends Node {

	private static final long serialVersionUID = 1L;
	private VertexGeometry geometry;

	public void setGeometry(VertexGeometry geometry) {
		if (this.geometry != null)
			this.geometry.setLive(null);
		this.geometry = geometry;
		if (geometry != null)
			geometry.setLive(manager);
	}

	public VertexGeometry getGeometry() {
		return geometry;
	}

	/** Nothing is drawn, so the appearance is not kept. */
	public void setAppearance(Appearance appearance) {
	}

	/** Picking is not supported, so the mask is ignored. */
	public void setPickMask(int mask) {
	}

	@Override
	void setLive(SingleThreadRenderManager manager) {
		super.setLive(manager);
		if (geometry != null)
			geometry.setLive(manager);
	}
}

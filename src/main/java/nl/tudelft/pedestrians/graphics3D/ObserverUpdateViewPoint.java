/*
 * Sets the viewpoint TransformGroup to the engine's viewpointMatrix, read at each bounds update on
 * that node; data updates do nothing.
 */
package nl.tudelft.pedestrians.graphics3D;

import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.TransformGroup;

/**
 * Gives the viewpoint node the engine's camera matrix.
 */
public class ObserverUpdateViewPoint implements NodeUpdateListener {

	private Aviatrix3d engine;

	public ObserverUpdateViewPoint(Aviatrix3d engine) {
		this.engine = engine;
	}

	public void updateNodeBoundsChanges(Object src) {
		((TransformGroup) src).setTransform(engine.viewpointMatrix);
	}

	public void updateNodeDataChanges(Object src) {
	}
}

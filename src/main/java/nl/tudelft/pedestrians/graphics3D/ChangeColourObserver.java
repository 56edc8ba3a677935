package nl.tudelft.pedestrians.graphics3D;

import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.VertexGeometry;

/**
 * Gives a geometry the colour parked in its user data (see ApplicationObserver).
 */
public class ChangeColourObserver implements NodeUpdateListener {

	public void updateNodeBoundsChanges(Object src) {
	}

	public void updateNodeDataChanges(Object src) {
		VertexGeometry geometry = (VertexGeometry) src;
		geometry.setSingleColor(false, (float[]) geometry.getUserData());
	}
}

package nl.tudelft.pedestrians.graphics3D;

import nl.tudelft.pedestrians.infrastructures.Transform;

import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.Shape3D;
import org.j3d.aviatrix3d.TransformGroup;
import org.j3d.aviatrix3d.VertexGeometry;

/**
 * Shows the orientation of a rotating transform. The transform turns its own coordinates every
 * step (and restores them for a new simulation), so the outline is rebuilt from them.
 */
public class ObserverRotateTransform implements NodeUpdateListener {

	/**
	 * @param engine the engine (the node and its transform hold all that is needed)
	 */
	public ObserverRotateTransform(Aviatrix3d engine) {
	}

	public void updateNodeBoundsChanges(Object src) {
		TransformGroup node = (TransformGroup) src;
		Transform transform = (Transform) node.getUserData();
		float[] vertices = AviatrixGeometryUtils.makeVertices(transform.getCoordinates(), transform.getLevel(), true);
		((VertexGeometry) ((Shape3D) node.getChild(0)).getGeometry()).setVertices(VertexGeometry.COORDINATE_3, vertices, vertices.length / 3);
	}

	public void updateNodeDataChanges(Object src) {
	}
}

package nl.tudelft.pedestrians.graphics3D;

import javax.vecmath.Matrix4d;

import nl.tudelft.pedestrians.infrastructures.Transform;

import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.TransformGroup;

/**
 * Moves the node of a transform by the transform's position, or back to the start when its
 * geometry was reset.
 */
public class ObserverMoveTransform implements NodeUpdateListener {

	public void updateNodeBoundsChanges(Object src) {
		TransformGroup node = (TransformGroup) src;
		Transform transform = (Transform) node.getUserData();
		Matrix4d matrix = new Matrix4d();
		matrix.setIdentity();
		if (!transform.isResetGeometry()) {
			matrix.setTranslation(transform.getPosition());
		}
		node.setTransform(matrix);
	}

	public void updateNodeDataChanges(Object src) {
	}
}

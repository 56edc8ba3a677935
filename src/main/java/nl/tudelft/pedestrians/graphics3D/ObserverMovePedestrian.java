package nl.tudelft.pedestrians.graphics3D;

import com.vividsolutions.jts.geom.Coordinate;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

import nl.tudelft.pedestrians.agents.NomadAgent;

import org.j3d.aviatrix3d.NodeUpdateListener;
import org.j3d.aviatrix3d.TransformGroup;

/**
 * Places a pedestrian node at the 3D position of its agent. An agent that may rotate and moves
 * is turned about z to its walking direction; otherwise it keeps its last direction.
 */
public class ObserverMovePedestrian implements NodeUpdateListener {

	public void updateNodeBoundsChanges(Object src) {
		TransformGroup node = (TransformGroup) src;
		// the node of an agent that left during this frame is no longer shown
		if (!node.isLive()) {
			return;
		}
		NomadAgent agent = (NomadAgent) node.getUserData();
		Matrix4d matrix = new Matrix4d();
		node.getTransform(matrix);
		if (agent.isRotate()) {
			Vector3d speed = agent.get3DSpeed();
			if (speed.x != 0 || speed.y != 0) {
				matrix.rotZ(Math.atan2(speed.y, speed.x));
			}
		}
		Coordinate position = agent.get3DPosition();
		matrix.setTranslation(new Vector3d(position.x, position.y, Double.isNaN(position.z) ? 0 : position.z));
		node.setTransform(matrix);
	}

	public void updateNodeDataChanges(Object src) {
	}
}

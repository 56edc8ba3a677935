package nl.tudelft.pedestrians.graphics3D;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.main.NomadModel;

import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.NodeUpdateListener;

/**
 * Rebuilds the pedestrian group from the pedestrians in the simulation. The engine's lists of
 * entered and left pedestrians are emptied, as the rebuild already holds them.
 */
public class ObserverSincronizeLists implements NodeUpdateListener {

	private Aviatrix3d engine;

	public ObserverSincronizeLists(Aviatrix3d engine) {
		this.engine = engine;
	}

	public void updateNodeBoundsChanges(Object src) {
		Group group = (Group) src;
		AviatrixGeometryUtils.clearGroup(group);
		engine.newPedestrians.clear();
		engine.removedPedestrians.clear();
		for (Pedestrian pedestrian : NomadModel.model.pedestriansManager.getPedestriansInSimulation()) {
			AviatrixGeometryUtils.addPedestrianNode(group, pedestrian);
		}
	}

	public void updateNodeDataChanges(Object src) {
	}
}

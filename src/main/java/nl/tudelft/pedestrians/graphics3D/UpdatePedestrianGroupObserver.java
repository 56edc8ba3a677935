package nl.tudelft.pedestrians.graphics3D;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.NomadAgent;

import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.NodeUpdateListener;

/**
 * Adds the nodes of the pedestrians that entered and removes those of the pedestrians that left,
 * then empties both lists. Entered ones go first, so an agent that entered and left between two
 * frames is not left behind.
 */
public class UpdatePedestrianGroupObserver implements NodeUpdateListener {

	private ArrayList<NomadAgent> removedPedestrians;
	private ArrayList<NomadAgent> newPedestrians;

	/**
	 * @param removedPedestrians the engine's list of pedestrians that left, kept by reference
	 * @param newPedestrians the engine's list of pedestrians that entered, kept by reference
	 * @param engine the engine (the lists hold all that is needed)
	 */
	public UpdatePedestrianGroupObserver(ArrayList<NomadAgent> removedPedestrians,
			ArrayList<NomadAgent> newPedestrians, Aviatrix3d engine) {
		this.removedPedestrians = removedPedestrians;
		this.newPedestrians = newPedestrians;
	}

	public void updateNodeBoundsChanges(Object src) {
		Group group = (Group) src;
		for (NomadAgent agent : newPedestrians) {
			if (agent.getGraphicLink() == null) {
				AviatrixGeometryUtils.addPedestrianNode(group, agent);
			}
		}
		for (NomadAgent agent : removedPedestrians) {
			if (agent.getGraphicLink() != null) {
				group.removeChild(agent.getGraphicLink());
				agent.setGraphicLink(null);
			}
		}
		newPedestrians.clear();
		removedPedestrians.clear();
	}

	public void updateNodeDataChanges(Object src) {
	}
}

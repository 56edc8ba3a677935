package nl.tudelft.pedestrians.graphics3D;

import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.NodeUpdateListener;

/**
 * Empties a group (pedestrians, infrastructures or background images) and unlinks the agents and
 * transforms it showed. The engine's lists of entered and left pedestrians are kept: they hold
 * the pedestrians of the step made in the same frame, which the group update then adds.
 */
public class ObserverCleanGroups implements NodeUpdateListener {

	/**
	 * @param engine the engine (the group holds all that is needed)
	 */
	public ObserverCleanGroups(Aviatrix3d engine) {
	}

	public void updateNodeBoundsChanges(Object src) {
		AviatrixGeometryUtils.clearGroup((Group) src);
	}

	public void updateNodeDataChanges(Object src) {
	}
}

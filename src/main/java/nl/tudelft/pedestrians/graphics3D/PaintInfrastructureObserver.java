/*
 * Answers a bounds update by emptying the infrastructure group and refilling it with one outline
 * per object through AviatrixGeometryUtils.addInfrastructureNode; each transform gets its own
 * TransformGroup node and is linked to it, so the transform observers can move or reshape it
 * later.
 */
package nl.tudelft.pedestrians.graphics3D;

import nl.tudelft.pedestrians.infrastructures.InfrastructureObject;
import nl.tudelft.pedestrians.infrastructures.NomadLevel;
import nl.tudelft.pedestrians.input.InfrastructureXML;
import nl.tudelft.pedestrians.main.NomadModel;

import org.j3d.aviatrix3d.Group;
import org.j3d.aviatrix3d.NodeUpdateListener;

/**
 * Rebuilds the infrastructure group from the loaded infrastructure: the walkable area of each
 * level, the walkables, obstacles, origins, destinations, transforms and detectors (the same set
 * as the 2D view). The request made on the scene root needs nothing.
 */
public class PaintInfrastructureObserver implements NodeUpdateListener {

	private Aviatrix3d engine;

	public PaintInfrastructureObserver(Aviatrix3d engine) {
		this.engine = engine;
	}

	public void updateNodeBoundsChanges(Object src) {
		// Any src other than the engine's infrastructures group returns here, so the Group cast
		// below only ever sees that group.
		if (src != engine.infrastructuresGroup) {
			return;
		}
		Group group = (Group) src;
		// Clearing comes before the model check, so with no model or no infrastructure the group
		// is left empty instead of showing old outlines, and transforms linked to removed nodes
		// are unlinked.
		AviatrixGeometryUtils.clearGroup(group);
		NomadModel model = NomadModel.model;
		if (model == null || model.infrastructureXML == null) {
			return;
		}
		InfrastructureXML infrastructure = model.infrastructureXML;
		// The walkable areas of the levels are added first, so they come before all other objects
		// among the group's children.
		for (NomadLevel level : infrastructure.getAllLevels()) {
			AviatrixGeometryUtils.addInfrastructureNode(group, level.getWalkable());
		}
		for (InfrastructureObject object : infrastructure.getWalkables()) {
			AviatrixGeometryUtils.addInfrastructureNode(group, object);
		}
		for (InfrastructureObject object : infrastructure.getObstacles()) {
			AviatrixGeometryUtils.addInfrastructureNode(group, object);
		}
		for (InfrastructureObject object : infrastructure.getOrigins()) {
			AviatrixGeometryUtils.addInfrastructureNode(group, object);
		}
		for (InfrastructureObject object : infrastructure.getDestinations()) {
			AviatrixGeometryUtils.addInfrastructureNode(group, object);
		}
		for (InfrastructureObject object : infrastructure.getTransforms()) {
			AviatrixGeometryUtils.addInfrastructureNode(group, object);
		}
		for (InfrastructureObject object : infrastructure.getDetectors()) {
			AviatrixGeometryUtils.addInfrastructureNode(group, object);
		}
	}

	public void updateNodeDataChanges(Object src) {
	}
}

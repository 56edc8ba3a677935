package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.agents.WalkingBehavior;
import nl.tudelft.pedestrians.utils.JTSUtils;

/**
 * Walkable class to define levels in NOMAD. A level is defined as a structure connecting spaces in a BuildingWorld.
 *
 * It extends InfrastructureObject and implements WalkableInterface.
 */
public class NomadWalkable extends InfrastructureObject implements WalkableInterface {

	private static final long serialVersionUID = 7457525400091152870L;

	/** The behaviour strategy for each pedestrian who has this level as current in its itinerary */
	protected WalkingBehavior walkingBehaviour = new WalkingBehavior();
	
	/* **************************** */
	/* ---------CONSTRUCTOR-------- */
	/* **************************** */
	
	public NomadWalkable(String parentName, ArrayList<String> parentValue, String childName, ArrayList<String> childValue, int i) {
		super(parentName, parentValue, childName, childValue, i);
	}

	public NomadWalkable(ArrayList<Coordinate> coordinates, String name, int[] floorSections) {
		super(coordinates, name, floorSections);
	}

	@Override
	public void initialise(int level) {
		super.initialise(level);
	}

	@Override
	public int[] getDefaultColor() {
		// No default colour for plain walkables.
		return null;
	}

	@Override
	public void setupNewSimulation() {

	}

	@Override
	public void step(int timeCounter) {

	}

	@Override
	public void initialiseGeometry() {
		geometry = JTSUtils.createJTSPolygonWithoutHoles(coordinates);
	}

	/*
	 * OBJECT INTERFACE METHODS
	 */
	@Override
	public boolean isPedestrianToBeMoved(Pedestrian agent) {
		// Plain walkables never request a move on their own.
		return false;
	}

	@Override
	public void movePedestrian(Pedestrian agentToMove, double timeCount, int floor) {
		// The desired speed is refreshed toward the current destination before the behaviour moves
		// the pedestrian.
		Pedestrian.updateDesiredSpeed(agentToMove, floor, agentToMove.getCurrentDestinationIndex());
		walkingBehaviour.movePedestrian(agentToMove,timeCount);
	}


	@Override
	public boolean exiting(Pedestrian agent) {
		// Leaving a plain walkable is never blocked.
		return true;
	}

	public void setWalkingBehaviour(WalkingBehavior walkingBehaviour) {
		// One strategy instance serves every pedestrian on this walkable, so replacing it affects
		// all of them.
		this.walkingBehaviour = walkingBehaviour;
	}

	public WalkingBehavior getWalkingBehaviour() {
		return walkingBehaviour;
	}


}

/*
 * Inclined level whose pedestrian movement is handed entirely to a WalkingBehaviourEscalators
 * bound to this level; construction and stepping are left to WalkableLevelInclined.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.agents.WalkingBehaviourEscalators;

/**
 * <b>WalkableLevelEscalator</b> - An inclined level on which pedestrians are
 * moved by the walking behaviour of escalators.
 */
public class WalkableLevelEscalator extends WalkableLevelInclined{

	private static final long serialVersionUID = -6176184362767603199L;
	
	/**
	 * The walking behaviour associated with escalators.
	 */
	private WalkingBehaviourEscalators walkingBehaviour = new WalkingBehaviourEscalators(this);

	/**
	 * The walking behaviour field is initialised only after the superclass constructor returns, so
	 * it is still null while super runs.
	 */
	public WalkableLevelEscalator(String name, ArrayList<String> nameValues,
			String typeName, ArrayList<String> typeValues, int index) {
		super(name, nameValues, typeName, typeValues, index);
	}
	
	public WalkableLevelEscalator(ArrayList<Coordinate> COORDINATES, String name,
			int[] index, int currentLevel) {
		super(COORDINATES, name, index, currentLevel);
	}
	
	@Override
	public void step(int simTime) {
		super.step(simTime);
	}

	@Override
	public void movePedestrian(Pedestrian pedestrian, double theta,
			int simulationTime) {
		// Only the pedestrian and theta reach the behaviour; simulationTime is not passed on.
		this.walkingBehaviour.movePedestrian(pedestrian, theta);
	}

}

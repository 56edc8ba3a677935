/*
 * Stair level that moves pedestrians through a WalkingBehaviorStairs instance created in each
 * constructor. Each movement step first sets the pedestrian's desired speed from the inclined
 * level's desired direction for its current destination, then hands the step to that behaviour.
 */
package nl.tudelft.pedestrians.infrastructures;

import com.vividsolutions.jts.geom.Coordinate;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;
import nl.tudelft.pedestrians.agents.WalkingBehaviorStairs;

public class WalkableLevelStair extends WalkableLevelInclined {

	private static final long serialVersionUID = -6548087921014419270L;
	/**
	 * Created in both constructors, so it is set for every instance before movePedestrian can run.
	 */
	private WalkingBehaviorStairs walkingBehaviour;

	public WalkableLevelStair(String name, ArrayList<String> nameValues, String typeName, ArrayList<String> typeValues,
			int index) {
		super(name, nameValues, typeName, typeValues, index);
		this.walkingBehaviour = new WalkingBehaviorStairs();
	}

	public WalkableLevelStair(ArrayList<Coordinate> coordinates, String name, int[] index, int currentLevel) {
		super(coordinates, name, index, currentLevel);
		this.walkingBehaviour = new WalkingBehaviorStairs();
	}

	@Override
	public void movePedestrian(Pedestrian ped, double deltaT, int simulationTime) {
		// The pedestrian's level is cast to LevelInclined, so a pedestrian on any other level type
		// throws ClassCastException here; setting the value first means the delegated step runs
		// with the direction for the current destination index.
		ped.setDesiredSpeed(
				((LevelInclined) ped.getLevel()).getDesiredDirection(ped.getCurrentDestinationIndex()));
		this.walkingBehaviour.movePedestrian(ped, deltaT);
	}

}

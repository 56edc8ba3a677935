/*
 * Gives pedestrians on an inclined level their stair behaviour. Each move is handed to the
 * parent's forward movement. updateStairBehaviour then overwrites the pedestrian's tau,
 * interaction strengths and minimum clearance with fixed values, sets V0 from the up or down stair
 * speed, and caps the current speed at that V0.
 */
package nl.tudelft.pedestrians.agents;

import java.util.ArrayList;

import nl.tudelft.pedestrians.collection.InfluenceAreaReturnObsData;
import nl.tudelft.pedestrians.collection.InfluenceAreaReturnPedData;
import nl.tudelft.pedestrians.infrastructures.LevelInclined;
import nl.tudelft.pedestrians.utils.GeometryUtils;

public class WalkingBehaviorStairs extends WalkingBehavior  {
	
	private static final long serialVersionUID = -7923907775723282982L;
	public static final double SPEED_UP = 0.61, SPEED_DOWN = 0.69;
	
	public WalkingBehaviorStairs() {}

	@Override
	public void movePedestrian(Pedestrian pedestrian, double timeStep, boolean forward, ArrayList<InfluenceAreaReturnPedData> influencePedestrians,
			ArrayList<InfluenceAreaReturnObsData> influenceObstacles) {
		super.movePedestrianForward(pedestrian, timeStep, forward, influencePedestrians, influenceObstacles);
	}
	
	/**
	 * Expects the pedestrian's level to be a LevelInclined, since the cast below fails otherwise.
	 * The up/down flag is looked up by the current destination index.
	 */
	public static void updateStairBehaviour(Pedestrian pedestrian, double timeStep) {
		//Set the target tau
		pedestrian.setTau(0.1);
		
		//Set target interaction strengths
		pedestrian.setIeb(0.3);
		pedestrian.setIef(1.0);
		
		//Set target minimum clearance
		pedestrian.setC0min(1.0);
		
		//Update V0
		pedestrian.setV0(getStairSpeed(pedestrian, ((LevelInclined)pedestrian.getLevel()).getIsUpDestinations().get(pedestrian.getCurrentDestinationIndex()), timeStep));
		
		// A speed already at or below V0 is left as it is; only a faster one is rescaled.
		if(pedestrian.getSpeed().length()>pedestrian.getV0()) {
			GeometryUtils.normalizexy(pedestrian.getSpeed());
			pedestrian.getSpeed().scale(pedestrian.getV0());
		}
	}
	
	public static double getStairSpeed(Pedestrian pedestrian, boolean isUp, double timeStep) {
		// Scales the default desired speed by the stair constant over 1.34. With a default of 1.34
		// this gives 0.61 up and 0.69 down; with a default of 2.68 it gives 1.22 up.
		if (isUp) {
			return SPEED_UP * pedestrian.getV0Default() / 1.34;
		} else {
			return SPEED_DOWN * pedestrian.getV0Default() / 1.34;
		}
	}
}

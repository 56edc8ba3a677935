package nl.tudelft.pedestrians.event;

import java.util.ArrayList;

import nl.tudelft.pedestrians.agents.Pedestrian;

/**
 * Both methods have empty bodies, so calling them has no effect.
 */
public class CollisionEventManager {

	
	public void setupNewSimulation() {
		
	}

	
	/**
	 * 
	 * @param pedestriansInSimulation the pedestrians currently in the simulation
	 * @param step Current step during simulation 
	 */
	public void step(ArrayList<Pedestrian> pedestriansInSimulation, int step) {
		
	}

}

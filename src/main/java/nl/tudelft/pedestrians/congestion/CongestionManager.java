package nl.tudelft.pedestrians.congestion;

/**
 * This is an abstract class so that we can define new ways of doing the 
 * congestion adaptation procedure.
 */
public abstract class CongestionManager {
	
	/**
	 * To be called whenever a new simulation is set up.
	 */
	public abstract void setupNewSimulation();
	
	/**
	 * To be called at each step of the simulation.
	 */
	public abstract void step();
	
	/**
	 * Factory for the congestion manager in use; every call returns a new RepellingPotential.
	 */
	public static CongestionManager makeManager () {
		return new RepellingPotential();
	}

}

package nl.tudelft.pedestrians.congestion;

/**
 * Congestion manager based on a repelling potential.
 */
public class RepellingPotential extends CongestionManager {

	/**
	 * Both overrides have empty bodies, so calls leave all state unchanged.
	 */
	@Override
	public void setupNewSimulation() {
	}

	@Override
	public void step() {
	}
}

package nl.tudelft.pedestrians.infrastructures;

/**
 * Used to define a connector between two levels (bridge, stair, escalator, travolator, etc...)
 *
 */
public interface NomadConnector {
	/**
	 * the lower of the two connected levels
	 */
	public NomadLevel getLevelLower();
	/**
	 * The upper of the two connected levels.
	 */
	public NomadLevel getLevelUpper();
}

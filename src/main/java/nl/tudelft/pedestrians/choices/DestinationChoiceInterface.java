package nl.tudelft.pedestrians.choices;

import java.io.Serializable;

import nl.tudelft.pedestrians.agents.Pedestrian;

/**
 * Implementations are Serializable; each call returns one destination index.
 */
public interface DestinationChoiceInterface extends Serializable {

	/**
	 * Choose the next destination to go to
	 * @param p The pedestrian doing the destination choice
	 * @return The index of the next destination of p (Integer.MIN_VALUE if none)
	 */
	public int chooseNextDestinationIndex(Pedestrian p);	
	
}

package nl.tudelft.pedestrians.infrastructures;

import nl.tudelft.pedestrians.agents.Pedestrian;

/**
 * <b>WalkableInterface</b> - This interface defines the local interactions
 * between pedestrians and pieces of infrastructure they walk on.
 * 
 */
public interface WalkableInterface {

	/**
	 * This moves the pedestrian into a different position.
	 * 
	 * @param pedestrian
	 *            The {@link Pedestrian} who is being moved.
	 * @param theta
	 *            The step value used for moving the pedestrian
	 * @param cTime
	 *            The time of the current step within the simulation
	 */
	public void movePedestrian(Pedestrian pedestrian, double theta, int cTime);

	/**
	 * Decides whether this walkable moves the given pedestrian. SwitchWalkable and WalkableLevel
	 * always accept, while Turnstile accepts only its listed destinations.
	 */
	public boolean isPedestrianToBeMoved(Pedestrian nagent);

	/**
	 * This method defines if the agent is currently exiting the node.
	 * 
	 * @param pedestrian
	 *            {@link Pedestrian}
	 * 
	 * @return Whether the pedestrian is exiting the node.
	 */
	public boolean exiting(Pedestrian pedestrian);

}

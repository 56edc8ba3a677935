package nl.tudelft.pedestrians.activities;

import nl.tudelft.pedestrians.agents.Pedestrian;

/**
 * Defines the public API of the activity classes.
 */
public interface ActivityInterface {
	/**
	 * Used for one-time setups of the activity.
	 */
	public void initialise();

	public void finalise(Pedestrian pedestrian, int time);

	/**
	 * Performs the activity for the given pedestrian during one time step.
	 */
	public void serve(Pedestrian pedestrian, double timeStep, int time);

	/**
	 * ActivitiesManager.step calls this once per time step for every activity, separately from
	 * serving pedestrians.
	 */
	public void step(int time);

	/**
	 * Returns true when the activity has finished.
	 */
	boolean isFinished(Pedestrian pedestrian, int time);

	/**
	 * Returns true when the pedestrian has reached the activity area.
	 */
	boolean reachedArea(Pedestrian pedestrian);

	/**
	 * Estimates the time spent in the activity.
	 */
	double calcPedestrianExpectedTimeInActivity(int destinationIndex);

	/**
	 * The activities shown pass a colour from NOMAD.defaults.COLOURS to the two-argument base
	 * method.
	 */
	void changePedestrianColour(Pedestrian pedestrian);

}

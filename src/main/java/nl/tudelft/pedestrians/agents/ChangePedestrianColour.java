/*
 * Callback contract for code that changes the colour of a given pedestrian.
 */
package nl.tudelft.pedestrians.agents;

public interface ChangePedestrianColour {
	public void changePedestrianColour(Pedestrian ped);
}

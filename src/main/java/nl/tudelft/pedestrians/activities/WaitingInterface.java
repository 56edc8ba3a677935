package nl.tudelft.pedestrians.activities;

/**
 * Marker interface.
 * 
 * @description A pedestrian that waits for a certain amount of time at a destination.
 */
public interface WaitingInterface {

}

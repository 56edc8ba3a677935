package nl.tudelft.pedestrians.activities;

/**
 * Marker interface.
 * 
 * @description A pedestrian that arrives at a destination.
 */
public interface SimpleActivityInterface {

}
